/*
 * Stand-in for the legacy engine's error list: keeps the rejects and tells its receivers of each.
 */
package com.thortech.xl.dataobj;

import java.util.ArrayList;
import java.util.List;

import com.thortech.xl.orb.dataaccess.tcError;

public class tcErrorList {

    private final List<tcError> rejects = new ArrayList<tcError>();
    private final List<tcErrorReceiver> receivers = new ArrayList<tcErrorReceiver>();

    public void clear() {
        rejects.clear();
    }

    public void addReject(tcError reject) {
        rejects.add(reject);
        for (tcErrorReceiver receiver : receivers) {
            receiver.receive(reject);
        }
    }

    public void addErrorReceiver(tcErrorReceiver receiver) {
        receivers.add(receiver);
    }

    public void removeErrorReceiver(tcErrorReceiver receiver) {
        receivers.remove(receiver);
    }
}
