/*
 * Stand-in for the legacy engine's resource-object API as a service (the SoD transformation takes
 * it from the platform): it keeps no organizations' resource objects.
 */
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;

public class tcObjectOperations implements tcObjectOperationsIntf {

    public void revokeAppsForOrganizations(long[] resourceKeys, long[] orgKeys) throws tcAPIException {
        throw new tcAPIException("This stand-in keeps no organizations' objects", "revokeAppsForOrganizations");
    }

    public void enableAppsForOrganizations(long[] resourceKeys, long[] orgKeys) throws tcAPIException {
        throw new tcAPIException("This stand-in keeps no organizations' objects", "enableAppsForOrganizations");
    }

    public void disableAppsForOrganizations(long[] resourceKeys, long[] orgKeys) throws tcAPIException {
        throw new tcAPIException("This stand-in keeps no organizations' objects", "disableAppsForOrganizations");
    }
}
