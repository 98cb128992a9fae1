package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * The station's answer to a text message: code "1" when it took the message.
 */
public class TextStation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held as text, so a check must compare with "1"; null until set.
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
