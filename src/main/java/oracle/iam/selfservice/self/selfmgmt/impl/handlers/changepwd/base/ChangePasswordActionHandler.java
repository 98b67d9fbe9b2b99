package oracle.iam.selfservice.self.selfmgmt.impl.handlers.changepwd.base;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.passwordmgmt.domain.PasswordManager;
import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.passwordmgmt.domain.determination.PasswordPolicyDeterminer;
import oracle.iam.passwordmgmt.domain.repository.DBUserRepository;
import oracle.iam.passwordmgmt.domain.repository.UserRepository;
import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResetPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.ResetPasswordable;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.selfservice.exception.AuthSelfServiceException;

/**
 * Orchestration handler to implement the change password API.
 * <p>
 * This handler resets the password through the entity's reset password capability
 * and records password history where the password policy requires it.
 */

public class ChangePasswordActionHandler implements ActionHandler {

    /**
     * Any {@link Exception} is raised as {@link EventFailedException}.
     *
     * @see ActionHandler#execute(long, long, Orchestration)
     */
    @Override
    public ContextAware execute(final long processId, final long eventId, final Orchestration orchestration) {
        // Declared outside the try so its status can be checked after both catch blocks. A FAILURE
        // status from the data provider becomes an EventFailedException only when no exception was
        // thrown.
        DataProviderResetPasswordResult result = null;
        try {
            OrchestrationTarget target = orchestration.getTarget();
            String entityType = target.getType();
            String usrKey = target.getEntityId();
            // get entity manager
            EntityManager entityMgr = Platform.getService(EntityManager.class);
            // convert the orchestration parameters into entity parameters
            Map<String, Object> params = new HashMap<String, Object>();
            // Orchestration parameter names are translated to entity attribute names, and any
            // parameter without a mapping is dropped. ContextAware values are unwrapped to their
            // object value before they are stored.
            HashMap<String, Serializable> contextParams = orchestration.getParameters();
            if (contextParams != null) {
                // The mapping is resolved once for the whole key set rather than once per
                // parameter.
                Map<String, String> attrMap = entityMgr.mapEntityAttributes(entityType, contextParams.keySet());
                for (String name : contextParams.keySet()) {
                    Object value = contextParams.get(name);
                    if (value instanceof ContextAware) {
                        value = ((ContextAware) (value)).getObjectValue();
                    }
                    if (attrMap.get(name) != null) {
                        params.put(attrMap.get(name), value);
                    }
                }
            }
            // This inner catch wraps any reset or history failure in AuthSelfServiceException. The
            // outer catch wraps that again, so callers see the self-service exception as the
            // cause.
            try {
                // resolve the reset password from the orchestration parameters
                String password = retrievePasswordFromParams(params);
                ResetPasswordable resetPassword = (ResetPasswordable) entityMgr.getEntityCapability(entityType,
                        ResetPasswordable.class);
                // Synchronous mode, so the history steps below run only after the reset call has
                // returned.
                result = resetPassword.resetPassword(usrKey, password, DataProvider.OperationMode.SYNCHRONUS,
                        (HashMap<String, Object>) params);
                // Add the latest Identity to the inter event data
                UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
                // A new repository and policy determiner are created on every call.
                UserRepository userRepository = new DBUserRepository();
                PasswordPolicyDeterminer passwordPolicySelector = new PasswordPolicyDeterminer();
                PasswordPolicy passwordPolicy = null;
					/*
					 * In case of create user, the system default policy is used for the
					 * history data
					 */
                if (UserManagerConstants.Operations.CREATE.toString().equals(orchestration.getOperation())) {
                    passwordPolicy = passwordPolicySelector.determineSystemDefaultPolicy();
                } else {
                    // For every operation other than create, the policy is determined from the
                    // user's stored attributes.
                    UserInfo userInfo = userRepository.getUserInfo(usrKey, false);
                    passwordPolicy = passwordPolicySelector.determine(userInfo.getAttributes());
                }
                // History is written only when a policy was found and it has a history rule. The
                // password is read from the raw orchestration parameters under the PASSWORD
                // attribute id, not from the mapped params. A subclass removing it from params
                // therefore does not affect this lookup.
                if (passwordPolicy != null && passwordPolicy.containsHistoryRule()) { // we want to store a password
                    // history
                    Object encryptedPassword = contextParams.get(UserManagerConstants.AttributeName.PASSWORD.getId());
                    // Null when the parameter is absent or cannot be decrypted. In that case no
                    // history entry is written, but the reset has already happened.
                    String decryptedPassword = getDecryptedPassword(encryptedPassword, usrKey);
                    if (decryptedPassword != null) {
                        Timestamp createDate = new Timestamp(System.currentTimeMillis());
                        updatePasswordHistory(usrKey, decryptedPassword, passwordPolicy, createDate);
                    }
                }
            } catch (Exception e) {
                throw new AuthSelfServiceException(e.getMessage(), e);
            }
        } catch (Exception e) {
            // raise a EventFailedException to indicate to the orchestration framework that the operation has failed
            throw new EventFailedException(e.getMessage(), e);
        }
        // Reached only when neither catch block threw.
        if (result != null && result.getStatus().equals(DataProviderResult.Status.FAILURE))
            throw new EventFailedException(result.getError());
        return null;
    }

    /**
     * Records the current password in the password history of each user in the
     * bulk request whose password policy contains a history rule.
     *
     * @see ActionHandler#execute(long, long, BulkOrchestration)
     */
    @Override
    public BulkResult execute(final long processId, final long eventId, final BulkOrchestration orchestration) {
        // Each parameter map is handled on its own. A map without USER_LOGIN leaves userID null
        // for the lookup.
        HashMap<String, Serializable>[]  parameters = orchestration.getBulkParameters();
        if(parameters != null && parameters.length > 0) {
            String userKey = null;
            String userID = null;
            String newPassword = null;
            PasswordPolicyDeterminer passwordPolicySelector = new PasswordPolicyDeterminer();

            for (int i = 0; i< parameters.length; i++) {
                HashMap<String, Serializable> orchParam= parameters[i];

                Object username = orchParam.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
                userKey = null;
                userID = null;
                if (username != null) {
                    userID = username.toString();
                }
                newPassword = null;
                UserRepository userRepository = new DBUserRepository();
                UserInfo userInfo = userRepository.getUserInfo(userID);
                // Users that cannot be found are skipped without any error.
                if (userInfo != null) {
                    userKey = userInfo.getUserKey();
                    PasswordPolicy passwordPolicy = passwordPolicySelector.determine(userInfo.getAttributes());
                    Timestamp createDate = new Timestamp(System.currentTimeMillis());
                    if (passwordPolicy != null && passwordPolicy.containsHistoryRule() ) {
                        // In bulk mode the password is read from the database by user login, not
                        // taken from the parameters.
                        newPassword =  new PasswordManager().getUserPasswordFromDB(userID, true);
                        updatePasswordHistory(userKey, newPassword, passwordPolicy, createDate);
                    }
                }
            }
        }

        // Always an empty BulkResult, whatever number of history entries were recorded.
        BulkResult result =  new BulkResult();
        return result;
    }

    /**
     * Compensation logic is not provided.
     *
     * @see ActionHandler#compensate(long, long, AbstractGenericOrchestration)
     */
    @Override
    public void compensate(final long processId, final long eventId, final AbstractGenericOrchestration orchestration) {
        // Deliberately empty
    }

    /**
     * Cancelation logic is not provided.
     *
     * @see ActionHandler#cancel(long, long, AbstractGenericOrchestration)
     */
    @Override
    public boolean cancel(final long processId, final long eventId, final AbstractGenericOrchestration orchestration) {
        // Cancellation is never accepted.
        return false;
    }

    /**
     * No configuration is read.
     */
    @Override
    public void initialize(final HashMap<String, String> arg0) {
        // Deliberately empty
    }

    /**
     * Return the decrypted password that is retrieved from orchestration param
     * @param passwdOrchParam the encrypted password parameter
     * @param entityId the key of the entity the password belongs to
     * @return the decrypted password, or null if there is none or it cannot be decrypted
     */
    private String getDecryptedPassword(Object passwdOrchParam, final String entityId) {
        // ContextAware values are unwrapped before decryption. Returns null when there is no
        // parameter or decryption throws CryptoException, and the caller then skips the history
        // entry.
        String password = null;
        char[] decryptPassword = null;
        if (passwdOrchParam != null) {
            if (passwdOrchParam instanceof ContextAware) {
                password = ((ContextAware) (passwdOrchParam)).getObjectValue().toString();
            }
            else {
                password = passwdOrchParam.toString();
            }
            try {
                decryptPassword = CryptoUtil.getDecryptedPassword(password,null);
            }
            catch (CryptoException e) {
                LRB.DEFAULT.getString("IAM-3030005", new Object[] { entityId });
                return null;
            }
            return new String(decryptPassword);
        }
        LRB.DEFAULT.getString("IAM-3030006", new Object[] { entityId });
        return null;
    }

    /**
     * Retrieve password from orchestration parameters.
     * @param params containing modification attributes
     * @return password from orchestration parameters
     */
    protected String retrievePasswordFromParams(final Map<String, Object> params) {
        // The database store takes the password as the parameters hold it (encrypted).
        return (String) params.get(UserManagerConstants.AttributeName.PASSWORD.getId());
    }

    /**
     * Add current password to password history
     *
     * @param userKey        the identity key of the user that is updated
     * @param newPassword    user's new password
     * @param passwordPolicy password policy that applies to user
     * @param createDate     date and time for the entry
     */
    protected void updatePasswordHistory(final String userKey, final String newPassword, final PasswordPolicy passwordPolicy, final Timestamp createDate) {
        // Deliberately empty
    }


}
