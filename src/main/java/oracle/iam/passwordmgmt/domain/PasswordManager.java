/*
 * Resets a user's password. It looks the user up by login, generates a password for the user's
 * key, and runs the User RESET_PASSWORD orchestration with that password encrypted as a parameter.
 * The run happens inside a pushed ADMIN context that marks the change as Admin-initiated, and that
 * context is popped whether the run succeeds or fails. Failures reach the caller as
 * SuperRuntimeException. A separate read fetches USR_PASSWORD by login, ignoring case, and can
 * decrypt it.
 */
package oracle.iam.passwordmgmt.domain;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.domain.repository.DBUserRepository;
import oracle.iam.passwordmgmt.internal.api.RandomPasswordGenerator;
import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.crypto.CryptoUtil;

/**
 * Resets a user's password to a generated one that meets the user's policy, through the User
 * RESET_PASSWORD orchestration, whose handlers date it by that policy, and reads the stored password
 * (kept encrypted under the platform cipher's DBSecretKey).
 */
public class PasswordManager implements oracle.iam.passwordmgmt.internal.api.PasswordManager {

    @Override
    public void resetPassword(String userLoginID) {
        resetPassword(userLoginID, new HashMap<String, Object>());
    }

    @Override
    public void resetPassword(String userLoginID, Map<String, Object> controls) {
        UserInfo user = new DBUserRepository().getUserInfo(userLoginID);
        if (user == null) {
            // An unknown login fails before any password is generated. The login goes into the
            // message, and IAM-3053001 is set as the error code.
            SuperRuntimeException e = new SuperRuntimeException(LRB.DEFAULT.getString("IAM-3053001", new Object[] { userLoginID }));
            e.setErrorCode("IAM-3053001");
            throw e;
        }
        char[] password = Platform.getBean(RandomPasswordGenerator.class).generatePassword(new User(user.getUserKey()));
        // the User RESET_PASSWORD orchestration, an administrator's change: its handlers set the policy's
        // password fields, store the password (and, in LDAP mode, the directory entry's) and trigger the accounts
        Orchestration reset = new Orchestration(UserManagerConstants.Operations.RESET_PASSWORD.toString(), true,
                new EntityOrchestration("User", user.getUserKey()));
        reset.setTargetUserIds(new String[] { user.getUserKey() });
        // Null controls add nothing. Each value is cast to Serializable outside the try, so a
        // control that can't be serialized throws ClassCastException before the context is pushed.
        if (controls != null) {
            for (Map.Entry<String, Object> control : controls.entrySet()) {
                reset.addParameter(control.getKey(), (Serializable) control.getValue());
            }
        }
        OrchestrationEngine kernel = Platform.getService(OrchestrationEngine.class);
        ContextManager.pushContext(null, ContextManager.ContextTypes.ADMIN, null);
        try {
            ContextManager.setValue("passwordchangeinitiator", new ContextAwareString("Admin"));
            // The encryption happens inside the try, so a failure here is wrapped as
            // SuperRuntimeException and the context is still popped.
            reset.addParameter(UserManagerConstants.AttributeName.PASSWORD.getId(),
                    CryptoUtil.encrypt(new String(password), "DBSecretKey", "UTF-8"));
            OrchestrationResult result = kernel.orchestrate(reset);
            // A FAILED status becomes an exception carrying the engine's recorded failure reason.
            // When no reason is recorded, both the message and the cause are null.
            if (result.getProcessStatus() == OrchestrationEngine.ProcessStatus.FAILED) {
                Throwable reason = kernel.getFailureReason(result.getProcessId());
                throw new SuperRuntimeException(reason == null ? null : reason.getMessage(), reason);
            }
        } catch (SuperRuntimeException e) {
            // Rethrown as it is, so the general catch below doesn't wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        } finally {
            ContextManager.popContext();
        }
    }

    /** The user's stored password, decrypted when decrypt is set. */
    public String getUserPasswordFromDB(String userLoginID, boolean decrypt) {
        // Any exception here, a decryption failure included, is rethrown as SuperRuntimeException
        // once the connection and statement are closed.
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT USR_PASSWORD FROM USR WHERE UPPER(USR_LOGIN) = UPPER(?)")) {
            ps.setString(1, userLoginID);
            try (ResultSet rs = ps.executeQuery()) {
                String stored = rs.next() ? rs.getString(1) : null;
                // No matching row, or a null column, gives null. With decrypt false, the encrypted
                // text is returned as stored. Only the first matching row is read.
                return stored == null || !decrypt ? stored : new String(CryptoUtil.getDecryptedPassword(stored, null));
            }
        } catch (Exception e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }
}
