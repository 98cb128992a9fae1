package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * Targeting properties of an ad request: the page's ad parameters ("key=value&key2=v1,v2") and
 * how often its banner is refreshed, in seconds (0 = never).
 */
public class AdRequestProperties implements Serializable {

    /**
     * Both stay at their defaults until set: null parameters and 0, so no refresh.
     */
    private String adParameters;
    private int adPoll;

    public String getAdParameters() {
        return adParameters;
    }

    public void setAdParameters(String adParameters) {
        this.adParameters = adParameters;
    }

    public int getAdPoll() {
        return adPoll;
    }

    public void setAdPoll(int adPoll) {
        this.adPoll = adPoll;
    }
}
