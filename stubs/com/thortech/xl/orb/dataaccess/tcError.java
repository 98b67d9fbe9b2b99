/*
 * Stand-in for the legacy engine's error record: its code and action ("E" error, "F"/"R" reject).
 */
package com.thortech.xl.orb.dataaccess;

public class tcError {

    public String isCode;
    public String isAction;

    public tcError(String code, String action) {
        isCode = code;
        isAction = action;
    }
}
