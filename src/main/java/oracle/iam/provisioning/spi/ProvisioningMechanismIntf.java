/*
 * Declares the operations a provisioning mechanism offers: creating, changing, disabling, enabling
 * and revoking accounts; granting, updating and revoking entitlements; and looking up a user's
 * accounts and grants. Failures come back as checked exceptions, with GenericProvisioningException
 * for any case no specific exception covers.
 */
package oracle.iam.provisioning.spi;

import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.exception.AccountNotFoundException;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.EntitlementAlreadyProvisionedException;
import oracle.iam.provisioning.exception.EntitlementNotProvisionedException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.exception.ImproperAccountStateException;
import oracle.iam.provisioning.exception.UserNotFoundException;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.Account.ACCOUNT_TYPE;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.EntitlementInstance;

/**
 * How the accounts and entitlements of one type of application instance are provisioned.
 */
public interface ProvisioningMechanismIntf {

    /**
     * Returns the key of the new account.
     */
    long provision(String userId, Account account)
        throws UserNotFoundException, ApplicationInstanceNotFoundException, GenericProvisioningException;

    void modify(Account account) throws AccountNotFoundException, GenericProvisioningException;

    /**
     * The default mechanism rejects these state changes with ImproperAccountStateException when
     * the account's current status doesn't allow them.
     */
    void disable(Account account) throws ImproperAccountStateException, GenericProvisioningException;

    void enable(Account account) throws ImproperAccountStateException, GenericProvisioningException;

    void revoke(Account account) throws ImproperAccountStateException, GenericProvisioningException;

    void changeAccountType(long accountId, ACCOUNT_TYPE accountType) throws GenericProvisioningException;

    /**
     * In the default mechanism, a grant with status Future_Grant is stored without reaching the
     * target.
     */
    void grantEntitlement(EntitlementInstance instance)
        throws EntitlementAlreadyProvisionedException, GenericProvisioningException;

    /**
     * Sends a stored future grant to the target once it is due; the default mechanism throws
     * EntitlementAlreadyProvisionedException unless the grant is still Future_Grant.
     */
    void grantEntitlementToTarget(EntitlementInstance instance)
        throws EntitlementAlreadyProvisionedException, GenericProvisioningException;

    void updateEntitlement(EntitlementInstance instance) throws GenericProvisioningException;

    /**
     * In the default mechanism, revoking a future grant deletes it without contacting the target;
     * no grant at all raises EntitlementNotProvisionedException.
     */
    void revokeEntitlement(EntitlementInstance instance)
        throws EntitlementNotProvisionedException, GenericProvisioningException;

    List<Account> getUserAccountDetailsInApplicationInstance(String userId, ApplicationInstance appInstance,
        boolean populateAccountData) throws UserNotFoundException, GenericProvisioningException;

    /**
     * The default mechanism counts only accounts with a non-null status other than Revoked.
     */
    boolean isApplicationInstanceProvisionedToUser(String userId, long appInstanceKey)
        throws UserNotFoundException, GenericProvisioningException;

    List<Account> getAccountsProvisionedToUser(String userId, SearchCriteria criteria,
        HashMap<String, Object> configParams, boolean populateAccountData)
        throws UserNotFoundException, GenericProvisioningException;

    /**
     * In the default mechanism, null criteria or a "*" value returns all the user's grants;
     * otherwise the value is an entitlement key.
     */
    List<EntitlementInstance> getEntitlementsForUser(String userId, SearchCriteria criteria,
        HashMap<String, Object> configParams) throws UserNotFoundException, GenericProvisioningException;

    List<Account> getPasswordResettableAccountsForUser(String userId, boolean populateAccountData)
        throws UserNotFoundException, GenericProvisioningException;
}
