/*
 * Stand-in for the legacy engine's access policy API, as far as the role and access policy
 * services call it (served by tcAccessPolicyOperations).
 */
package Thor.API.Operations;

import java.util.Map;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.tcResultSet;

import com.thortech.xl.vo.AccessPolicyResourceData;

public interface tcAccessPolicyOperationsIntf {

    /** The access policies whose attributes (by name) have the given values. */
    tcResultSet findAccessPolicies(Map attributes) throws tcAPIException;

    /** The form data that the policy gives the object's form (of that key). */
    AccessPolicyResourceData getDataSpecifiedForObject(long policyKey, long objectKey, long formKey) throws tcAPIException;
}
