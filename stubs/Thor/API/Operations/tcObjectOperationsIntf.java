/*
 * Stand-in for the legacy engine's resource-object API, as far as the organization services, the SoD
 * transformation and the allow-listed legacy call of provisioning call it.
 */
package Thor.API.Operations;

import java.util.Map;

import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcBulkException;
import Thor.API.Exceptions.tcObjectNotFoundException;
import Thor.API.Exceptions.tcOrganizationNotFoundException;

public interface tcObjectOperationsIntf {

    /** The resource objects whose attributes ("Objects.Key", "Objects.Name") have the values of the filter. */
    tcResultSet findObjects(Map filter) throws tcAPIException;

    /** For each i, revokes the resource resourceKeys[i] of the organization orgKeys[i]. */
    void revokeAppsForOrganizations(long[] resourceKeys, long[] orgKeys)
        throws tcAPIException, tcObjectNotFoundException, tcOrganizationNotFoundException, tcBulkException;

    void enableAppsForOrganizations(long[] resourceKeys, long[] orgKeys)
        throws tcAPIException, tcObjectNotFoundException, tcOrganizationNotFoundException, tcBulkException;

    void disableAppsForOrganizations(long[] resourceKeys, long[] orgKeys)
        throws tcAPIException, tcObjectNotFoundException, tcOrganizationNotFoundException, tcBulkException;
}
