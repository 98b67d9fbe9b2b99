/*
 * Orchestration handler that changes an account's password. It reads the account key and encrypted
 * password from the orchestration parameters, decrypts the password with CryptoUtil and hands both
 * to the default provisioning mechanism cast to DOBProvisioningMechanism. Any failure inside the
 * try becomes an EventFailedException with the account key as data.
 */
package oracle.iam.provisioning.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.provisioning.spi.DOBProvisioningMechanism;
import oracle.iam.provisioning.spi.ProvisioningMechanismFactory;

/**
 * ApplicationInstance CHANGEACCOUNTPASSWORD: the account (AccountKey) gets the password that
 * AccountPassword holds encrypted, in its form's password field.
 */
public class ChangeAccountPasswordActionHandler implements ActionHandler {

    /**
     * No configuration is read; the parameters are ignored.
     */
    public void initialize(HashMap<String, String> parameters) {
    }

    public Serializable execute(long processId, long eventId, Orchestration orchestration) {
        // Read outside the try, so a non-String value throws ClassCastException directly instead
        // of being wrapped.
        String accountKey = (String) orchestration.getParameters().get("AccountKey");
        try {
            // Decryption, the cast to DOBProvisioningMechanism and Long.parseLong all sit inside
            // the try, so a key like "abc" ends as an EventFailedException, not a
            // NumberFormatException.
            char[] password = CryptoUtil.getDecryptedPassword((String) orchestration.getParameters().get("AccountPassword"), null);
            ((DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism())
                .changeAccountPassword(Long.parseLong(accountKey), password);
        } catch (Exception e) {
            // The account key goes into the error data so the failure names the account.
            throw new EventFailedException("IAM-4065014", new Object[] { accountKey }, e);
        }
        // The account key string, unchanged, is the handler's result.
        return accountKey;
    }

    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        return null;
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    /**
     * Always reports that the event was not cancelled.
     */
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }
}
