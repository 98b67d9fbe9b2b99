/*
 * Stand-in for the legacy engine's organization API, as far as the organization services call it.
 */
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcOrganizationNotFoundException;
import Thor.API.tcResultSet;

public interface tcOrganizationOperationsIntf {

    /** The resource objects provisioned to the organization. */
    tcResultSet getObjects(long orgKey) throws tcAPIException, tcOrganizationNotFoundException;

    /** The groups that administer the organization. */
    tcResultSet getAdministrators(long orgKey) throws tcAPIException, tcOrganizationNotFoundException;
}
