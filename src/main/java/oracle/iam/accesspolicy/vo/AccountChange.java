package oracle.iam.accesspolicy.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.utils.ChildTableRecord;

/**
 * The change that a user's policies call for on one account: the account (OIU key), its process
 * instance (ORC key), its resource object and instance, the account's own changed values, its
 * parent form row when the policies change it, the changed child form rows and the policies that
 * change it. The policy engine makes one where a policy's form data differ from the account's.
 */
public class AccountChange implements Serializable {

    private String userKey;
    private String userAccountKey;
    private String accountKey;
    private String objectKey;
    private String objectInstanceKey;
    private final Map<String, Object> userAccountChanges = new HashMap<>();
    private String userAccountChangedByPolicyKey;
    private String parentFormName;
    private Record parent;
    private final Map<String, List<Record>> childFormChanges = new LinkedHashMap<>();
    private final Set<String> updatingPolicyKeys = new LinkedHashSet<>();

    /** A changed form row: its key, the foreign keys that place it, the policy that changes it and the data. */
    private static final class Record implements Serializable {
        String primaryKeyName, primaryKeyValue, policyKey;
        String[] foreignKeyNames, foreignKeyValues;
        Serializable data;
    }

    /** The change that the policy of that key makes to the account (OIU key) of that process instance (ORC key). */
    public AccountChange(String userKey, String userAccountKey, String accountKey, String objectKey, String objectInstanceKey,
            String policyKey) {
        this.userKey = userKey;
        this.userAccountKey = userAccountKey;
        this.accountKey = accountKey;
        this.objectKey = objectKey;
        this.objectInstanceKey = objectInstanceKey;
        this.userAccountChangedByPolicyKey = policyKey;
    }

    /** The parent form row (its key, none for a new row) that the policy's data change. */
    public void setParentDataChanges(String formName, String primaryKeyValue, String policyKey, Map<String, Object> data) {
        parentFormName = formName;
        parent = record(formName, primaryKeyValue, policyKey, new HashMap<String, Object>(data));
    }

    /** A child form row (its key, none for a new row) that the policy changes as the record says. */
    public void addChildRecord(String formName, String primaryKeyValue, String policyKey, ChildTableRecord record) {
        childFormChanges.computeIfAbsent(formName, f -> new ArrayList<Record>()).add(record(formName, primaryKeyValue, policyKey, record));
    }

    /** A row of the form (keyed <form>_KEY, placed by the account's ORC_KEY) that the policy changes. */
    private Record record(String formName, String primaryKeyValue, String policyKey, Serializable data) {
        Record row = new Record();
        row.primaryKeyName = formName + "_KEY";
        row.primaryKeyValue = primaryKeyValue;
        row.foreignKeyNames = new String[] { "ORC_KEY" };
        row.foreignKeyValues = new String[] { accountKey };
        row.policyKey = policyKey;
        row.data = data;
        updatingPolicyKeys.add(policyKey);
        return row;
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

    public Map<String, Object> getUserAccountChanges() {
        return userAccountChanges;
    }

    public String getUserAccountChangedByPolicyKey() {
        return userAccountChangedByPolicyKey;
    }

    public String getParentFormName() {
        return parentFormName;
    }

    public boolean hasParentData() {
        return parent != null;
    }

    public String getParentFormPrimaryKeyName() {
        return parent.primaryKeyName;
    }

    public String getParentFormPrimaryKeyValue() {
        return parent.primaryKeyValue;
    }

    public String[] getParentFormForeignKeyNames() {
        return parent.foreignKeyNames;
    }

    public String[] getParentFormForeignKeyValues() {
        return parent.foreignKeyValues;
    }

    public String getParentDataChangedByPolicyKey() {
        return parent.policyKey;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getParentDataChanges() {
        return (Map<String, Object>) parent.data;
    }

    public Set<String> getUpdatedChildFormNames() {
        return childFormChanges.keySet();
    }

    public int getSize(String childFormName) {
        return childFormChanges.getOrDefault(childFormName, List.of()).size();
    }

    public boolean hasChildDataChanges() {
        return !childFormChanges.isEmpty();
    }

    public String getChildRecordPrimaryKeyName(String formName, int i) {
        return childFormChanges.get(formName).get(i).primaryKeyName;
    }

    public String getChildRecordPrimaryKeyValue(String formName, int i) {
        return childFormChanges.get(formName).get(i).primaryKeyValue;
    }

    public String[] getChildRecordForeignKeyNames(String formName, int i) {
        return childFormChanges.get(formName).get(i).foreignKeyNames;
    }

    public String[] getChildRecordForeignKeyValues(String formName, int i) {
        return childFormChanges.get(formName).get(i).foreignKeyValues;
    }

    public String getChildRecordChangedByPolicyKey(String formName, int i) {
        return childFormChanges.get(formName).get(i).policyKey;
    }

    public ChildTableRecord getChildFormRecord(String formName, int i) {
        return (ChildTableRecord) childFormChanges.get(formName).get(i).data;
    }

    public String getCommaSeparatedUpdatingPolicyKeys() {
        return String.join(",", updatingPolicyKeys);
    }

    @Override
    public String toString() {
        return "account " + userAccountKey + " process " + accountKey + " object " + objectKey + " parent form "
                + parentFormName + " child forms " + childFormChanges.keySet() + " policies " + updatingPolicyKeys;
    }
}
