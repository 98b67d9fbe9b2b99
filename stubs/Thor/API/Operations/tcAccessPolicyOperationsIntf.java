/*
 * Stand-in for the legacy engine's access policy API, as far as the role services call it
 * (an interface only: no job calls it yet).
 */
package Thor.API.Operations;

import java.util.Map;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.tcResultSet;

public interface tcAccessPolicyOperationsIntf {

    /** The access policies whose attributes (by name) have the given values. */
    tcResultSet findAccessPolicies(Map attributes) throws tcAPIException;
}
