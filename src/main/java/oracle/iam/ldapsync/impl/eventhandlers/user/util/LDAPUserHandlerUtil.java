package oracle.iam.ldapsync.impl.eventhandlers.user.util;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.AccountLockable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderAccountLockResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResetPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.spi.entity.ResetPasswordable;
import oracle.iam.platform.entitymgr.spi.entity.StatusChangeable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Static helpers that take an OIM user key, read its LDAP GUID and apply the operation to the
 * matching LDAPUser entity. Each operation fails with an event-failed exception in three cases,
 * each with its own message code: no user with that key (IAM-3010003), no LDAP GUID on the user
 * (reported with User Login), or no LDAP entry for the GUID (reported with LDAP DN).
 */
public class LDAPUserHandlerUtil {
/**
 * This method is called to enable user in LDAP user store
 * @param entityId The key of the user
 * @return The status change result
 * @throws Exception
 */
public static DataProviderStatusChangeResult enableUser(String entityId) throws Exception {
        // Declare METHOD_NAME
        final String METHOD_NAME = "enableUser";
        // Get the EntityManager Service
        EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);
        // The GUID is read with toString, so any non-null attribute type is accepted. disableUser,
        // lockUser and unlockUser cast to String instead, which throws ClassCastException for any
        // other type.
        LDAPUserLogger.LOGGER.fine("Looking for user with key "+entityId);
        // Get the entity
        Entity userEntity = entityMgr.findEntity("User", entityId);
        // Check if the entity is found or not
        if (userEntity == null) {
            // Print message in logs - "IAM-3010001"
            LDAPUserLogger.LOGGER.logp(Level.SEVERE,
                                               new LDAPUserHandlerUtil().getClass().getName(),
                                               METHOD_NAME,
                                               "IAM-3010001",  entityId);
            // Throw event failed exception "IAM-3010003"
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
        } else {
           // Get the LDAP GUID attribute of the user that needs to enabled
            if (userEntity.getAttribute("LDAP GUID") != null) {
                // Convert the LDAP GUID into String
                String orclguid = userEntity.getAttribute("LDAP GUID").toString();
                // Check if user exists in LDAP or not
                if (doesUserExistInLDAP(orclguid)) {
                    // Log message
                    LDAPUserLogger.LOGGER.fine( "Enabling user in LDAP with GUID "+orclguid);
                    // Get the StatusChangeable interface
                    StatusChangeable statusChange = (StatusChangeable)entityMgr.getEntityCapability("LDAPUser", StatusChangeable.class);
                    // Invoke the enable method
                    return statusChange.enable(orclguid, DataProvider.OperationMode.SYNCHRONUS, null);
                } else {
                    // Get the user's LDAP DN
                    String userDN = (String)userEntity.getAttribute("LDAP DN");
                    // Throw exception "IAM-3010055"
                    throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010055",new Object[] { userDN });
                }
            } else {
                // Get the user ID
                String userID = (String)userEntity.getAttribute("User Login");
                // Throw Exception : "IAM-3010061"
                throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010061",new Object[] { userID });
            }
        }
    }

    /**
     * This method is called to disable user in LDAP user store
     * @param entityId The key of the user
     * @return The status change result
     * @throws Exception
     */
    public static DataProviderStatusChangeResult disableUser(String entityId) throws Exception {
        // Declare METHOD_NAME
        final String METHOD_NAME = "disableUser";
        // Get the EntityManager Service
        EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);
        // Define return set

        Set<String> attrs = new HashSet<String>();
        // Add LDAP GUID attribute
        attrs.add("LDAP GUID");
        attrs.add("LDAP DN");
        attrs.add("User Login");
        // The lookup below asks only for the attributes collected in attrs.
        LDAPUserLogger.LOGGER.fine("Looking for user with key "+entityId);
        // Get the entity
        Entity userEntity = entityMgr.findEntity("User", entityId, attrs);
        // Check if the entity is found or not
        if (userEntity == null) {
            // Print message in logs - "IAM-3010001"
            LDAPUserLogger.LOGGER.logp(Level.SEVERE,
                                               new LDAPUserHandlerUtil().getClass().getName(),
                                               METHOD_NAME,
                                               "IAM-3010001",  entityId);
            // Throw event failed exception "IAM-3010003"
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
        } else {
            // Get the LDAP GUID attribute of the user that needs to disabled
            if (userEntity.getAttribute("LDAP GUID") != null) {
                // Type Cast to String
                String orclguid = (String)userEntity.getAttribute("LDAP GUID");
                // Check if user exists in LDAP or not
                if (doesUserExistInLDAP(orclguid)) {
                    // Log message
                    LDAPUserLogger.LOGGER.fine(
                                               "Disabling user in LDAP with GUID " + orclguid);
                    // Get the StatusChangeable interface
                    StatusChangeable statusChange = (StatusChangeable)entityMgr.getEntityCapability("LDAPUser", StatusChangeable.class);
                    // Reached only when the GUID is set and exactly one LDAPUser matches it. The
                    // provider's status result is returned unchanged.
                    return statusChange.disable(orclguid, DataProvider.OperationMode.SYNCHRONUS, null);
                } else {
                    // Get the user's LDAP DN
                    String userDN = (String)userEntity.getAttribute("LDAP DN");
                    // Throw exception "IAM-3010056"
                    throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010056",new Object[] { userDN });
                }
            } else {
                // Get the user ID
                String userID = (String)userEntity.getAttribute("User Login");
                // Throw Exception : "IAM-3010062"
                throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010062",new Object[] { userID });
            }
        }
    }

    /**
     * This method is called to delete user from LDAP user store
     * @param entityId The key of the user
     * @return The orclGUID of the deleted user as String
     * @throws Exception
     */
    public static String deleteUser(String entityId) throws Exception {
        // Declare METHOD_NAME
        final String METHOD_NAME = "deleteUser";
        // Get the EntityManager Service
        EntityManager mgr = (EntityManager)Platform.getService(EntityManager.class);
        // Get the Entity
        Entity userEntity = mgr.findEntity("User", entityId);
        // Check if the entity is null
        if (userEntity == null) {
            // Print message in logs - "IAM-3010001"
            LDAPUserLogger.LOGGER.logp(Level.SEVERE,
                                               new LDAPUserHandlerUtil().getClass().getName(),
                                               METHOD_NAME,
                                               "IAM-3010001",  entityId);
            // Throw event failed exception "IAM-3010003"
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
        } else {
            // Get LDAP GUID of the LDAP User
            if (userEntity.getAttribute("LDAP GUID") != null) {
                // Convert to String
                String orclguid = userEntity.getAttribute("LDAP GUID").toString();
                // Check if user exists in LDAP or not
                if (doesUserExistInLDAP(orclguid)) {
                    // The LDAP existence check above runs first. A GUID with no LDAP entry is then
                    // reported under IAM-3010054 with the user's DN and is never passed to
                    // deleteEntity.
                    LDAPUserLogger.LOGGER.fine( "Deleting user in LDAP with GUID "+orclguid);
                    // Delete the LDAP user
                    mgr.deleteEntity("LDAPUser", orclguid, true);
                    // Logged only after deleteEntity returns. If it throws, this line and the
                    // return are skipped.
                    LDAPUserLogger.LOGGER.fine(
                                               "Deleted user in LDAP with GUID "+orclguid);
                    // Returns the GUID of the deleted LDAP entry, not the OIM user key that was
                    // passed in.
                    return orclguid;
                } else {
                    // Get the user's LDAP DN
                    String userDN = (String)userEntity.getAttribute("LDAP DN");
                    // Throw exception "IAM-3010054"
                    throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010054",new Object[] { userDN });
                }
            } else {
               // Get the user ID
                String userID = (String)userEntity.getAttribute("User Login");
                // Throw Exception : "IAM-3010060"
                throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010060",new Object[] { userID });
            }
        }

    }

    /**
     * This method is called to reset the password of the LDAP user
     * @param entityId The key of the user
     * @param password The plain text password
     * @param controls The controls passed on to the password reset
     * @return The response in terms respective data provider result
     * @throws Exception
     */
    public static DataProviderResetPasswordResult resetPassword(String entityId, String password,
                                                                     HashMap<String, Object> controls) throws Exception {
        // Declare METHOD_NAME
        final String METHOD_NAME = "resetPassword";
        // Get the EntityManager from OIM Platform
        EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);
        // Only the key and GUID are ever logged here. The plain text password must stay out of
        // every log message in this method.
        LDAPUserLogger.LOGGER.fine("Looking for user with key "+entityId);
        // Invoke the User Entity
        Entity userEntity = entityMgr.findEntity("User", entityId);
        // A missing user is logged as IAM-3010001 at SEVERE, then reported to the caller as
        // IAM-3010003, the same as in the other operations.
        if (userEntity == null) {
            // Print message in logs - "IAM-3010001"
            LDAPUserLogger.LOGGER.logp(Level.SEVERE,
                                               new LDAPUserHandlerUtil().getClass().getName(),
                                               METHOD_NAME,
                                               "IAM-3010001",  entityId);
            // Throw event failed exception "IAM-3010003"
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
        } else {
           // Get the orclguid attribute from the User attributes
            if (userEntity.getAttribute("LDAP GUID") != null) {
                // Convert the orclguid into String attribute
                String orclguid = userEntity.getAttribute("LDAP GUID").toString();
                // Check if the user exists in LDAP
                if (doesUserExistInLDAP(orclguid)) {
                    // Log a message
                    LDAPUserLogger.LOGGER.fine(
                                               "Restting password for user in LDAP with GUID " + orclguid);
                    // Get the ResetPasswordable interface
                    ResetPasswordable resetPassword = (ResetPasswordable)entityMgr.getEntityCapability("LDAPUser", ResetPasswordable.class);
                    // Invoke the Reset Password method
                    return resetPassword.resetPassword(orclguid, password, DataProvider.OperationMode.SYNCHRONUS, controls);
                } else {
                    // Get the user's LDAP DN
                    String userDN = (String)userEntity.getAttribute("LDAP DN");
                    // Throw exception "IAM-3010067"
                    throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010067",new Object[] { userDN });
                }
            } else {
                // Get the user ID
                String userID = (String)userEntity.getAttribute("User Login");
                // Throw Exception : "IAM-3010068"
                throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010068",new Object[] { userID });
            }
        }
    }

    /**
     * This method is called to lock the user's account in LDAP user store
     * @param entityId The key of the user
     * @return The lock status response
     * @throws Exception
     */
    public static DataProviderAccountLockResult lockUser(String entityId) throws Exception {
        // Declare METHOD_NAME
        final String METHOD_NAME = "lockUser";
        // Get the EntityManager Service
        EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);
        // Declare Search Attributes
        Set<String> attrs = new HashSet<String>();
        // Add LDAP GUID attribute
        attrs.add("LDAP GUID");
        attrs.add("LDAP DN");
        attrs.add("User Login");
        // Same lookup pattern as disableUser: only the attributes in attrs are requested, and the
        // GUID is cast to String.
        LDAPUserLogger.LOGGER.fine("Looking for user with key "+entityId);
        // Get the entity
        Entity userEntity = entityMgr.findEntity("User", entityId, attrs);
        // Check if the entity is found or not
        if (userEntity == null) {
            // Print message in logs - "IAM-3010001"
            LDAPUserLogger.LOGGER.logp(Level.SEVERE,
                                               new LDAPUserHandlerUtil().getClass().getName(),
                                               METHOD_NAME,
                                               "IAM-3010001",  entityId);
            // Throw event failed exception "IAM-3010003"
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
        } else {
            // Get the LDAP GUID attribute of the user that needs to be locked
            if (userEntity.getAttribute("LDAP GUID") != null) {
                // Get the orclguid attribute of the LDAP user
                String orclguid = (String)userEntity.getAttribute("LDAP GUID");
                // Check if user exists in LDAP or not
                if (doesUserExistInLDAP(orclguid)) {
                    // Log message in logs
                    LDAPUserLogger.LOGGER.fine(
                                               "Locking user in LDAP with GUID " + orclguid);
                    // Get the AccountLockable interface
                    AccountLockable accntLock = (AccountLockable)entityMgr.getEntityCapability("LDAPUser", AccountLockable.class);
                    // The lock result is returned as is. Reached only when the user, its GUID and
                    // exactly one LDAP entry all exist.
                    return accntLock.lock(orclguid, DataProvider.OperationMode.SYNCHRONUS, null);
                } else {
                    // Get the user's LDAP DN
                    String userDN = (String)userEntity.getAttribute("LDAP DN");
                    // Throw exception "IAM-3010057"
                    throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010057",new Object[] { userDN });
                }
            } else {
                // Get the user ID
                String userID = (String)userEntity.getAttribute("User Login");
                // Throw Exception : "IAM-3010063"
                throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010063",new Object[] { userID });
            }
        }
    }

    /**
     * This method is called to unlock the user's account in LDAP user store
     * @param entityId The key of the user
     * @return The unlock status response
     * @throws Exception
     */
    public static DataProviderAccountLockResult unlockUser(String entityId) throws Exception {
         // Declare METHOD_NAME
         final String METHOD_NAME = "unlockUser";
         // Get the EntityManager Service
         EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);
         // Declare Search Attributes
         Set<String> attrs = new HashSet<String>();
         // Add LDAP GUID attribute
         attrs.add("LDAP GUID");
         attrs.add("LDAP DN");
         attrs.add("User Login");
         // Mirrors lockUser, with its own message codes IAM-3010058 and IAM-3010064.
         LDAPUserLogger.LOGGER.fine("Looking for user with key "+entityId);
         // Get the entity
         Entity userEntity = entityMgr.findEntity("User", entityId, attrs);
         // Check if the entity is found or not
         if (userEntity == null) {
             // Print message in logs - "IAM-3010001"
             LDAPUserLogger.LOGGER.logp(Level.SEVERE,
                                                new LDAPUserHandlerUtil().getClass().getName(),
                                                METHOD_NAME,
                                                "IAM-3010001",  entityId);
             // Throw event failed exception "IAM-3010003"
             throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
         } else {
             // Get the LDAP GUID attribute of the user that needs to be unlocked
             if (userEntity.getAttribute("LDAP GUID") != null) {
                 // Get the orclguid of the LDAP user
                 String orclguid = (String)userEntity.getAttribute("LDAP GUID");
                 // Check if user exists in LDAP or not
                 if (doesUserExistInLDAP(orclguid)) {
                     // Log the message
                     LDAPUserLogger.LOGGER.fine(
                                                "Unlocking user in LDAP with GUID " + orclguid);
                     // Get the AccountLockable interface
                     AccountLockable accntLock = (AccountLockable)entityMgr.getEntityCapability("LDAPUser", AccountLockable.class);
                     // Unlock goes through the same AccountLockable capability that lockUser uses
                     // for locking.
                     return accntLock.unlock(orclguid, DataProvider.OperationMode.SYNCHRONUS, null);
                 } else {
                     // Get the user's LDAP DN
                     String userDN = (String)userEntity.getAttribute("LDAP DN");
                     // Throw exception "IAM-3010058"
                     throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010058",new Object[] { userDN });
                 }
             } else {
                 // Get the user ID
                 String userID = (String)userEntity.getAttribute("User Login");
                 // Throw Exception : "IAM-3010064"
                 throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010064",new Object[] { userID });
             }
         }
    }

    /**
     * Delegates unchanged to Utils. How orchParams and controls are read or changed is defined
     * there.
     */
    public static void updateOrchWithPwdAttr(HashMap<String, Serializable> orchParams, HashMap<String, Object> controls) {
        Utils.updateOrchWithPwdAttr(orchParams, controls) ;
    }

    /**
     * This method is invoked to check if the user is OOTB user or not
     * @param orclUserKey The user key of the user
     * @return If the user is OOTB return TRUE else FALSE
     * @throws Exception
     */
    public static boolean isOOTBUser(String orclUserKey) throws Exception {
        // Return true if the user is OOTB else false
        return UserManagerUtils.isOOTBUser(orclUserKey);
    }

    /**
     * This method is called to check if user exists in LDAP or not
     * @param entityId the orclGUID of the user
     * @return True if user exists else false
     * @throws Exception
     */
    public static boolean doesUserExistInLDAP(String entityId) throws Exception {
         // Yields true only for exactly one match. A null or empty result, or more than one match,
         // all give false.
         boolean retVal = false;
         EntityManager entMgr =
             (EntityManager)Platform.getService(EntityManager.class);
         Set<String> retAttr = new HashSet<String>();
         List<Entity> role;
         retAttr.add("LDAP GUID");
         // Equality match on the GUID. entityId here is an LDAP GUID, not the OIM user key the
         // other methods take.
         SearchCriteria filter =
             new SearchCriteria("LDAP GUID", entityId, SearchCriteria.Operator.EQUAL);
         role = entMgr.findEntities("LDAPUser", filter, retAttr, 1L,
                                    -1L, null, null);
         if (role != null && role.size() == 1) {
             return true;
         } else {
             return retVal;
         }
     }

    /**
     * This method is invoked to compute the enable flag of the user based on the effective start and end dates
     * @param startDate the start date, or null for no start limit
     * @param endDate the end date, or null for no end limit
     * @return "1" if the current time lies between the dates, else "0"
     */
    public static String computeEnableFlag(Date startDate, Date endDate) {
        long startLong, endLong;
        final String ACCOUNT_ENABLED = "1";
        final String ACCOUNT_DISABLED = "0";

        // Get the current date and time
        long currentDateLong = System.currentTimeMillis();

        // A null start date means no lower limit, so 0 (the epoch) is used and any current time
        // passes this bound.
        if (startDate == null) {
            startLong = 0;
        } else {
            startLong = startDate.getTime();
        }

        // A null end date means no upper limit. Long.MAX_VALUE cannot be exceeded by the current
        // time.
        if (endDate == null) {
            endLong = Long.MAX_VALUE;
        } else {
            endLong = endDate.getTime();
        }

        // Both bounds are strict, so the exact start or end instant counts as disabled. Example:
        // start 1000, end 5000 gives "1" at 3000 and "0" at 1000 or 5000. With both dates null the
        // result is "1" for any time after the epoch.
        if (currentDateLong > startLong && currentDateLong < endLong) {
            return ACCOUNT_ENABLED;
        } else {
            return ACCOUNT_DISABLED;
        }
    }
}
