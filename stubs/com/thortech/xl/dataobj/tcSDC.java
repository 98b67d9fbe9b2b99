/*
 * Stand-in for the legacy engine's data object of a form field definition, a row of table SDC
 * (key sdc_key) under its form, an SDK row.
 */
package com.thortech.xl.dataobj;

public class tcSDC extends tcTableRow {

    public tcSDC(tcDataBase database, String sdcKey, String sdkKey, byte[] rowVersion) {
        super(database, "SDC", "sdc_key", sdcKey, "sdk_key", sdkKey);
    }
}
