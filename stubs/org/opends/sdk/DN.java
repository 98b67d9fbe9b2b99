/*
 * Stand-in for the directory SDK's distinguished name: its attribute=value parts, compared without
 * regard to case or to spaces around the separators.
 */
package org.opends.sdk;

import java.util.ArrayList;
import java.util.List;

public final class DN {

    private final List<String> rdns;

    private DN(List<String> rdns) {
        this.rdns = rdns;
    }

    public static DN valueOf(String dn) {
        List<String> rdns = new ArrayList<String>();
        if (dn == null) {
            throw new LocalizedIllegalArgumentException("No DN");
        }
        for (String rdn : dn.split(",")) {
            int eq = rdn.indexOf('=');
            if (eq <= 0) {
                throw new LocalizedIllegalArgumentException("Not a DN: " + dn);
            }
            rdns.add(rdn.substring(0, eq).trim().toLowerCase() + "=" + rdn.substring(eq + 1).trim().toLowerCase());
        }
        return new DN(rdns);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DN && rdns.equals(((DN) other).rdns);
    }

    @Override
    public int hashCode() {
        return rdns.hashCode();
    }
}
