/*
 * Stand-in for the legacy engine's data object of an object instance ordered for an organization,
 * a row of table OIO (key OIO_KEY): disabling, enabling and revoking it set its status.
 */
package com.thortech.xl.dataobj;

public class tcOIO extends tcTableRow {

    public tcOIO(tcDataBase database, String oioKey, byte[] rowVersion) {
        super(database, "OIO", "OIO_KEY", oioKey, null, null);
    }

    public boolean disableObjectInstance() {
        return changeStatus("Disabled");
    }

    public boolean enableObjectInstance() {
        return changeStatus("Enabled");
    }

    public boolean revokeObjectInstance() {
        return changeStatus("Revoked");
    }

    private boolean changeStatus(String status) {
        setString("OIO_STATUS", status);
        return save();
    }
}
