/*
 * Declares the account provisioning operations on users' accounts in application instances:
 * enabling, disabling, provisioning, modifying and revoking accounts, granting, revoking and
 * updating entitlements singly or in bulk, and changing or confirming account passwords.
 * Single-item methods declare specific errors such as account, user or entitlement not found,
 * access denied or improper account state, with GenericProvisioningException for the rest. Bulk
 * methods instead declare only BulkProvisioningException.
 */
package oracle.iam.provisioning.api;

import java.util.HashMap;
import java.util.List;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.exception.*;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.Account.ACCOUNT_TYPE;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;

/**
 * Account provisioning: accounts of users in application instances, their entitlements and passwords.
 */
public interface ProvisioningService {

    /**
     * Declares ImproperAccountStateException as well as not-found and access-denied errors; enable
     * declares the same set.
     */
    void disable(long accountId) throws AccountNotFoundException, ImproperAccountStateException, AccessDeniedException, GenericProvisioningException;

    void enable(long accountId) throws AccountNotFoundException, ImproperAccountStateException, AccessDeniedException, GenericProvisioningException;

    Account getAccountDetails(long accountId) throws AccountNotFoundException, AccessDeniedException, GenericProvisioningException;

    /**
     * Unlike the single-id overload, this declares neither AccountNotFoundException nor
     * AccessDeniedException.
     */
    List<Account> getAccountDetails(long[] accountIds) throws GenericProvisioningException;

    List<Account> getAccountsProvisionedToUser(String userId) throws UserNotFoundException, GenericProvisioningException;

    /**
     * The fullest overload: it adds search criteria, configuration parameters as a HashMap and a
     * flag for populating account data.
     */
    List<Account> getAccountsProvisionedToUser(String userId, SearchCriteria criteria, HashMap<String, Object> configParams, boolean populateAccountData) throws UserNotFoundException, GenericProvisioningException;

    List<EntitlementInstance> getEntitlementsForUser(String userId) throws UserNotFoundException, GenericProvisioningException;

    /**
     * Same as the one-argument form but filtered by criteria and configuration parameters.
     */
    List<EntitlementInstance> getEntitlementsForUser(String userId, SearchCriteria criteria, HashMap<String, Object> configParams) throws UserNotFoundException, GenericProvisioningException;

    /**
     * Declares ApplicationInstanceNotFoundException for the application instance key in addition
     * to UserNotFoundException.
     */
    List<Account> getUserAccountDetailsInApplicationInstance(String userId, long appInstanceKey) throws AccessDeniedException, ApplicationInstanceNotFoundException, UserNotFoundException, GenericProvisioningException;

    List<Account> getUserAccountDetailsInApplicationInstance(String userId, long appInstanceKey, boolean populateAccountData) throws AccessDeniedException, ApplicationInstanceNotFoundException, UserNotFoundException, GenericProvisioningException;

    boolean isApplicationInstanceProvisionedToUser(String userId, ApplicationInstance appInstance) throws UserNotFoundException, ApplicationInstanceNotFoundException, GenericProvisioningException, AccessDeniedException;

    boolean isEntitlementProvisionedToUser(String userId, Entitlement entitlement) throws UserNotFoundException, EntitlementNotFoundException, GenericProvisioningException, AccessDeniedException;

    void modify(Account account) throws AccountNotFoundException, AccessDeniedException, GenericProvisioningException;

    /**
     * Returns a long and declares user and application instance not-found errors.
     */
    long provision(String userId, Account objAccount) throws UserNotFoundException, ApplicationInstanceNotFoundException, AccessDeniedException, GenericProvisioningException;

    void revoke(long accountId) throws AccountNotFoundException, AccessDeniedException, GenericProvisioningException;

    /**
     * Declares EntitlementAlreadyProvisionedException for a grant that already exists, as does the
     * overload taking an account id and entitlement.
     */
    void grantEntitlement(EntitlementInstance entitlementInstance) throws AccountNotFoundException, ImproperAccountStateException, EntitlementNotFoundException, EntitlementAlreadyProvisionedException, AccessDeniedException, GenericProvisioningException;

    void grantEntitlement(long accountId, Entitlement entitlement) throws AccountNotFoundException, EntitlementNotFoundException, EntitlementAlreadyProvisionedException, AccessDeniedException, ImproperAccountStateException, GenericProvisioningException;

    /**
     * Declares EntitlementNotProvisionedException, the counterpart of the already-provisioned
     * error on grants.
     */
    void revokeEntitlement(EntitlementInstance entitlementInstance) throws AccountNotFoundException, AccessDeniedException, EntitlementNotProvisionedException, GenericProvisioningException;

    void updateEntitlement(EntitlementInstance entitlementInstance) throws EntitlementNotFoundException, AccessDeniedException, GenericProvisioningException;

    /**
     * The bulk methods declare only BulkProvisioningException, which gathers the errors of the
     * items that failed rather than stopping at one.
     */
    void grantEntitlements(long accountId, List<Entitlement> entitlements) throws BulkProvisioningException;

    void grantEntitlements(List<EntitlementInstance> entitlementInstances) throws BulkProvisioningException;

    void revokeEntitlements(List<EntitlementInstance> entitlementInstances) throws BulkProvisioningException;

    void updateEntitlements(List<EntitlementInstance> entitlementInstances) throws BulkProvisioningException;

    /**
     * Takes the new password as a char array rather than a String.
     */
    void changeAccountPassword(long accountId, char[] newPassword) throws AccessDeniedException, AccountNotFoundException, GenericProvisioningException;

    List<Account> getPasswordResettableAccountsForUser(String userId) throws UserNotFoundException, GenericProvisioningException;

    /**
     * Takes the new type as Account.ACCOUNT_TYPE.
     */
    void changeAccountType(long accountId, ACCOUNT_TYPE accountType) throws AccessDeniedException, AccountNotFoundException, GenericProvisioningException;

    /**
     * Overloads by argument count: this one takes an entitlement instance key, the one below an
     * account id with an entitlement key.
     */
    EntitlementInstance getEntitlementInstance(long entitlementInstanceKey) throws AccessDeniedException, EntitlementInstanceNotFoundException, GenericProvisioningException;

    List<EntitlementInstance> getEntitlementInstances(long[] entitlementInstanceKeys) throws GenericProvisioningException;

    /**
     * Same as the one-argument form, with the populate-account-data flag.
     */
    List<Account> getAccountsProvisionedToUser(String userId, boolean populateAccountData) throws UserNotFoundException, GenericProvisioningException;

    /**
     * Declares the same errors as getAccountDetails for a single id.
     */
    Account getMinimalAccountDetails(long accountId) throws AccountNotFoundException, AccessDeniedException, GenericProvisioningException;

    EntitlementInstance getEntitlementInstance(long accountId, long entitlementKey) throws AccessDeniedException, EntitlementInstanceNotFoundException, GenericProvisioningException;

    /**
     * Identifies the application instance by a String, unlike the long keys used elsewhere.
     */
    List<Account> getProvisionedAccountsForAppInstance(String appInstance, SearchCriteria crit, HashMap<String, Object> configParams) throws GenericProvisioningException, AccessDeniedException;

    /**
     * Returns a boolean for a supplied existing password, passed as a char array.
     */
    boolean confirmAccountPassword(long accountId, char[] existingAccountPassword) throws AccessDeniedException, AccountNotFoundException, GenericProvisioningException;
}
