/*
 * Stand-in for the legacy engine's error record: its code, action ("E" error, "F"/"R" reject),
 * severity and description.
 */
package com.thortech.xl.orb.dataaccess;

public class tcError {

    public String isCode;
    public String isAction;
    public String isDescription;
    public String isSeverity;

    public tcError(String code, String action) {
        isCode = code;
        isAction = action;
    }

    public tcError(String code, String action, String description) {
        this(code, action);
        isDescription = description;
    }
}
