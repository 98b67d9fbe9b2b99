/*
 * Stand-in for the legacy engine's data object of a user (table USR, key USR_KEY), taking its
 * values from a user's attributes.
 */
package com.thortech.xl.dataobj;

import java.util.LinkedHashMap;
import java.util.Map;

import com.thortech.xl.dataaccess.tcDataSetException;

import oracle.iam.identity.vo.Identity;

public class tcUSR extends tcTableDataObj {

    public tcUSR(tcDataBase database, String userKey, byte[] rowVersion) {
        super(database, "USR", "USR_KEY", userKey, null, null);
    }

    public void setCurrentData(Identity user, boolean replace) throws tcDataSetException {
        setCurrentData(texts(user), replace);
    }

    public void setData(Identity user, boolean replace) throws tcDataSetException {
        setData(texts(user), replace);
    }

    private static Map<String, String> texts(Identity user) {
        Map<String, String> texts = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Object> a : user.getAttributes().entrySet()) {
            texts.put(a.getKey(), a.getValue() == null ? null : a.getValue().toString());
        }
        return texts;
    }
}
