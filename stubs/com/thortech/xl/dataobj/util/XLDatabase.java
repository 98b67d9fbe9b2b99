/*
 * Stand-in for the legacy engine's database singleton.
 */
package com.thortech.xl.dataobj.util;

import com.thortech.xl.dataobj.tcDataBase;

public class XLDatabase extends tcDataBase {

    private static final XLDatabase INSTANCE = new XLDatabase();

    public static XLDatabase getInstance() {
        return INSTANCE;
    }

    public tcDataBase getDataBase() {
        return this;
    }
}
