/*
 * Declares provisioning calls meant for the server's own services: pushing an entitlement to the
 * target, updating an account's application instance and type, look-ups by keys, a legacy call by
 * interface and method name, and checks for pending account requests. Most declare only
 * GenericProvisioningException.
 */
package oracle.iam.provisioning.api;

import java.util.HashMap;
import java.util.List;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.request.vo.Request;

/**
 * Provisioning calls of the server's own services: propagation to the target, look-ups without authorization, the allow-listed legacy calls and pending account requests.
 */
public interface ProvisioningServiceInternal {

    /**
     * Declares no not-found or access-denied errors, unlike the public entitlement methods.
     */
    void propagateEntitlementToTarget(EntitlementInstance entitlementInstance) throws GenericProvisioningException;

    void updateAccountWithAppInstanceAndType(long accountID) throws GenericProvisioningException;

    List<EntitlementInstance> findEntitlementInstances(List<String> entitlementKeys) throws GenericProvisioningException;

    Account findProvisionedAccount(long accountID) throws GenericProvisioningException;

    /**
     * Takes application instance keys as Strings plus configuration parameters in a HashMap.
     */
    List<Account> findProvisionedAccounts(List<String> appInstanceKeys, HashMap<String, Object> configParams) throws GenericProvisioningException;

    /**
     * Names the target interface and method as Strings and passes arguments as an Object array;
     * the result is returned untyped, and it alone here also declares AccessDeniedException.
     */
    Object invokeLegacyAPI(String interfaceName, String methodName, Object[] params) throws GenericProvisioningException, AccessDeniedException;

    /**
     * Both pending-request methods take the beneficiary and application instance keys as Strings;
     * the second returns the Request itself.
     */
    boolean isAccountRequestPending(String beneficiaryKey, String appInstanceKey) throws GenericProvisioningException;

    Request getPendingAccountRequest(String beneficiaryKey, String appInstanceKey) throws GenericProvisioningException;
}
