/*
 * Keeps the listener's first name, last name, email and phone, which screens set one at a time. As
 * a JsonStorable it builds JSON from the current fields whenever asked, but ignores any JSON it is
 * given. So loading never fills these fields; only the load-complete flag is kept as set.
 */
package com.mirabex.tunekast3.models;

import android.content.Context;

import com.mirabex.tunekast3.utils.JsonStorable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The listener's details that the sending screens fill in and keep for the next visit.
 */
public class UserInfo implements Serializable, JsonStorable {

    private static final long serialVersionUID = 1L;

    private String firstName;
    private String lastName;
    private String email;
    private String telephone;
    private boolean isLoadComplete;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * The details as stored: built from the fields, since the screens set them one by one.
     */
    @Override
    public String getJsonData(Context context) {
        try {
            // Uses the keys first_name, last_name, email and telephone. JSONObject.put with a null
            // value removes the key, so unset fields are left out; with only the email set, the
            // result is an object with a single key.
            return new JSONObject().put("first_name", firstName).put("last_name", lastName)
                    .put("email", email).put("telephone", telephone).toString();
        } catch (JSONException e) {
            // Returns null on a JSONException, so a caller storing the result must cope with null.
            return null;
        }
    }

    /**
     * Does nothing with data. The fields keep their values, and the next getJsonData is still
     * built from them.
     */
    @Override
    public void setJsonData(String data) {
    }

    /**
     * Reports only what setLoadComplete last set; false on a new instance.
     */
    @Override
    public boolean getLoadComplete() {
        return isLoadComplete;
    }

    @Override
    public void setLoadComplete(boolean isLoadComplete) {
        this.isLoadComplete = isLoadComplete;
    }
}
