/*
 * Stand-in for the legacy engine's data object of a task instance of an account's process (table
 * OSI, key SCH_KEY).
 */
package com.thortech.xl.dataobj;

public class tcSCH extends tcTableDataObj {

    public tcSCH(tcDataBase database, String schKey, byte[] rowVersion) {
        super(database, "OSI", "SCH_KEY", schKey, null, null);
    }
}
