package oracle.iam.passwordmgmt.domain;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.domain.repository.DBUserRepository;
import oracle.iam.passwordmgmt.internal.api.RandomPasswordGenerator;
import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResetPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.ResetPasswordable;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.crypto.CryptoUtil;

/**
 * Resets a user's password to a generated one that meets the user's policy and reads the stored
 * password (kept encrypted under the platform cipher's DBSecretKey).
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
            SuperRuntimeException e = new SuperRuntimeException(LRB.DEFAULT.getString("IAM-3053001", new Object[] { userLoginID }));
            e.setErrorCode("IAM-3053001");
            throw e;
        }
        char[] password = Platform.getBean(RandomPasswordGenerator.class).generatePassword(new User(user.getUserKey()));
        try {
            ResetPasswordable provider = (ResetPasswordable) Platform.getService(EntityManager.class)
                    .getEntityCapability("User", ResetPasswordable.class);
            DataProviderResetPasswordResult result = provider.resetPassword(user.getUserKey(),
                    CryptoUtil.encrypt(new String(password), "DBSecretKey", "UTF-8"), DataProvider.OperationMode.SYNCHRONUS,
                    controls == null ? new HashMap<String, Object>() : new HashMap<String, Object>(controls));
            if (result.getStatus() == DataProviderResult.Status.FAILURE) {
                throw new SuperRuntimeException(result.getError());
            }
        } catch (SuperRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }

    /** The user's stored password, decrypted when decrypt is set. */
    public String getUserPasswordFromDB(String userLoginID, boolean decrypt) {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT USR_PASSWORD FROM USR WHERE UPPER(USR_LOGIN) = UPPER(?)")) {
            ps.setString(1, userLoginID);
            try (ResultSet rs = ps.executeQuery()) {
                String stored = rs.next() ? rs.getString(1) : null;
                return stored == null || !decrypt ? stored : new String(CryptoUtil.getDecryptedPassword(stored, null));
            }
        } catch (Exception e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }
}
