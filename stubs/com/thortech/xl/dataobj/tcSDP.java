/*
 * Stand-in for the legacy engine's data object of a form field property, a row of table SDP
 * (key sdp_key) under its field, an SDC row.
 */
package com.thortech.xl.dataobj;

public class tcSDP extends tcTableRow {

    public tcSDP(tcDataBase database, String sdpKey, String sdcKey, byte[] rowVersion) {
        super(database, "SDP", "sdp_key", sdpKey, "sdc_key", sdcKey);
    }
}
