/*
 * Stand-in for the legacy engine's error receiver, told of each reject that an error list keeps.
 */
package com.thortech.xl.dataobj;

import com.thortech.xl.orb.dataaccess.tcError;

public interface tcErrorReceiver {

    void receive(tcError error);
}
