/*
 * Holds a city's traffic page: its name, title, ad settings and the ordered list of TrafficItem
 * reports. The list is created once and never replaced. Callers add, remove and reorder reports
 * through getItems, and getTrafficItem reads from that same list by position.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The traffic reports of the station's city.
 */
public class TrafficMaster implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pageName;
    private String pageTitle;
    private String city;
    /**
     * Final and created empty, so getItems never returns null.
     */
    private final List<TrafficItem> items = new ArrayList<>();
    private AdRequestProperties adProperties;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /** The reports in the user's order; the list itself, so reordering it reorders the reports. */
    public List<TrafficItem> getItems() {
        return items;
    }

    public AdRequestProperties getAdProperties() {
        return adProperties;
    }

    public void setAdProperties(AdRequestProperties adProperties) {
        this.adProperties = adProperties;
    }

    /**
     * Returns null instead of throwing for a position outside the list. For example, with 3
     * reports, positions 0 to 2 give reports, while 3 or -1 give null.
     */
    public TrafficItem getTrafficItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }
}
