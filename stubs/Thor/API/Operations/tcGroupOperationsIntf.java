/*
 * Stand-in for the legacy engine's role (group) API, as far as the user services call it.
 */
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcGroupNotFoundException;
import Thor.API.Exceptions.tcUserNotFoundException;

public interface tcGroupOperationsIntf {

    void removeMemberUser(long groupKey, long userKey)
        throws tcAPIException, tcUserNotFoundException, tcGroupNotFoundException;

    boolean isUserGroupMember(long groupKey, long userKey) throws tcAPIException, tcGroupNotFoundException;

    /** The access policies that the role is assigned to. */
    tcResultSet getAssignedProvisionPolicies(long groupKey) throws tcAPIException, tcGroupNotFoundException;
}
