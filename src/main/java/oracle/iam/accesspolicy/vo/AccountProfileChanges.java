/*
 * Collects, for one user, the account changes that policy evaluation decides, in six maps. The
 * policy engine fills them through the getters, which return the maps themselves.
 */
package oracle.iam.accesspolicy.vo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The account changes that a user's policies call for: targets to provision or request, and
 * accounts (by OIU key) to modify, revoke, disable or enable.
 */
public class AccountProfileChanges implements Serializable {

    /**
     * Provision and request targets are keyed by object key with a null instance, and valued by
     * the policy that gives the object.
     */
    private final Map<TargetIdentifier, PolicyObjectDetails> accountsToProvision = new LinkedHashMap<>();
    private final Map<TargetIdentifier, PolicyObjectDetails> accountsToRequest = new LinkedHashMap<>();
    private final Map<String, AccountChange> accountsToModify = new LinkedHashMap<>();
    /**
     * Revoke, disable and enable values are null, so only the account key counts. One account can
     * sit in both the enable and the modify maps.
     */
    private final Map<String, AccountChange> accountsToRevoke = new LinkedHashMap<>();
    private final Map<String, AccountChange> accountsToDisable = new LinkedHashMap<>();
    private final Map<String, AccountChange> accountsToEnable = new LinkedHashMap<>();

    public Map<TargetIdentifier, PolicyObjectDetails> getAccountsToProvision() {
        return accountsToProvision;
    }

    public Map<TargetIdentifier, PolicyObjectDetails> getAccountsToRequest() {
        return accountsToRequest;
    }

    public Map<String, AccountChange> getAccountsToModify() {
        return accountsToModify;
    }

    public Map<String, AccountChange> getAccountsToRevoke() {
        return accountsToRevoke;
    }

    public Map<String, AccountChange> getAccountsToDisable() {
        return accountsToDisable;
    }

    public Map<String, AccountChange> getAccountsToEnable() {
        return accountsToEnable;
    }

    @Override
    public String toString() {
        // Only keys are printed for the four account maps, since their values may be null.
        return "provision " + accountsToProvision + " request " + accountsToRequest + " modify "
                + accountsToModify.keySet() + " revoke " + accountsToRevoke.keySet() + " disable "
                + accountsToDisable.keySet() + " enable " + accountsToEnable.keySet();
    }
}
