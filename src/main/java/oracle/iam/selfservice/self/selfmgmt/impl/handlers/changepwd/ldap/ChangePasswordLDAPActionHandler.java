package oracle.iam.selfservice.self.selfmgmt.impl.handlers.changepwd.ldap;

import java.sql.Timestamp;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.passwordmgmt.domain.PasswordHasher;
import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.passwordmgmt.domain.history.PasswordHistoryEntry;
import oracle.iam.passwordmgmt.domain.repository.PasswordHistoryRepository;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.selfservice.self.selfmgmt.impl.handlers.changepwd.base.ChangePasswordActionHandler;

/**
 * Change password handler for LDAP identity stores. The password is taken from the
 * LDAP user password attribute and the password history is kept in the password
 * history repository.
 *
 */
public class ChangePasswordLDAPActionHandler extends ChangePasswordActionHandler {

    /**
     * Lower-case key, matched exactly against the mapped entity attribute names in params.
     */
    private static final String ATTR_USER_PASSWORD = "userpassword";
    /**
     * {@inheritDoc}
     */
    @Override
    protected String retrievePasswordFromParams(final Map<String, Object> params) {
        Object passwordOrch = null;
        // Removed so the password reaches the data provider only as the reset argument, not also
        // as an attribute in params.
        passwordOrch = params.remove(ATTR_USER_PASSWORD);
        return getDecryptedPassword(passwordOrch);
    }

    /**
     * Return the decrypted password that is retrieved from orchestration param
     * @param passwdOrchParam the encrypted password parameter
     * @return the decrypted password
     */
    protected  String getDecryptedPassword(Object passwdOrchParam) {
        // ContextAware values are unwrapped to their object value before being decrypted.
        String password = null;
        char[] decryptPassword = null;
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
            final String msg = "Encryption of password is not Successful";
            ChangePasswordLDAPLogger.LOGGER.log(Level.WARNING,msg);
            throw new IllegalStateException(msg, e);
        }
        return new String(decryptPassword);
    }

    /**
     * Add current password to password history
     *
     * @param userKey     the identity key of the user that is updated
     * @param newPassword user's new password
     * @param passwordPolicy password policy that applies to user
     * @param createDate  date and time for the entry
     */
    @Override
    protected void updatePasswordHistory(final String userKey, final String newPassword, final PasswordPolicy passwordPolicy, final Timestamp createDate) {
        // Only the hash, computed from the password together with the user key, is stored in the
        // entry, with the given timestamp.
        PasswordHistoryRepository passwordHistoryRepository = Platform.getBean(PasswordHistoryRepository.class);
        passwordHistoryRepository.add(new PasswordHistoryEntry(userKey, new PasswordHasher().hash(newPassword, userKey), createDate));
    }
}
