package oracle.iam.accesspolicy.vo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The change that a user's policies call for on one account: the account (OIU key), its process
 * instance (ORC key), its resource object and instance, its parent form when the policies give it
 * data, the child forms whose rows change (with their count) and the policies that change it.
 */
public class AccountChange implements Serializable {

    private final String userKey;
    private final String userAccountKey;
    private final String accountKey;
    private final String objectKey;
    private final String objectInstanceKey;
    private String parentFormName;
    private final Map<String, Integer> childFormChanges = new LinkedHashMap<>();
    private final Set<String> updatingPolicyKeys = new LinkedHashSet<>();

    public AccountChange(String userKey, String userAccountKey, String accountKey, String objectKey,
            String objectInstanceKey) {
        this.userKey = userKey;
        this.userAccountKey = userAccountKey;
        this.accountKey = accountKey;
        this.objectKey = objectKey;
        this.objectInstanceKey = objectInstanceKey;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getUserAccountKey() {
        return userAccountKey;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getObjectInstanceKey() {
        return objectInstanceKey;
    }

    public boolean hasUserAccount() {
        return userAccountKey != null;
    }

    public String getParentFormName() {
        return parentFormName;
    }

    public void setParentFormName(String parentFormName) {
        this.parentFormName = parentFormName;
    }

    public boolean hasParentData() {
        return parentFormName != null;
    }

    public void addChildFormChanges(String childFormName, int count) {
        childFormChanges.merge(childFormName, count, Integer::sum);
    }

    public Set<String> getUpdatedChildFormNames() {
        return childFormChanges.keySet();
    }

    public int getSize(String childFormName) {
        return childFormChanges.getOrDefault(childFormName, 0);
    }

    public boolean hasChildDataChanges() {
        return !childFormChanges.isEmpty();
    }

    public void addUpdatingPolicyKey(String policyKey) {
        updatingPolicyKeys.add(policyKey);
    }

    public String getCommaSeparatedUpdatingPolicyKeys() {
        return String.join(",", updatingPolicyKeys);
    }

    @Override
    public String toString() {
        return "account " + userAccountKey + " process " + accountKey + " object " + objectKey + " parent form "
                + parentFormName + " child forms " + childFormChanges + " policies " + updatingPolicyKeys;
    }
}
