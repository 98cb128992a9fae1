package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * UserInfo model; filled in by the screens that read it.
 */
public class UserInfo implements Serializable {
}
