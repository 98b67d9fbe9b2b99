/*
 * Holds an account's key, owner's user key, instance, status, type, and a map of form data. The
 * constructors copy the given data into the account's own map, so later changes to the caller's
 * map do not reach it. getAccountData returns that internal map, so callers change the form data
 * in place.
 */
package oracle.iam.provisioning.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An account of a user in an application instance (an OIU row) and its form data (columns of the
 * instance's process form).
 */
public class Account implements Serializable {

    public enum ACCOUNT_TYPE {
        Primary, Secondary, ServiceAccount
    }

    private String accountID;
    private String userKey;
    private ApplicationInstance appInstance;
    private String accountStatus;
    /**
     * Starts as Primary until setAccountType changes it.
     */
    private ACCOUNT_TYPE accountType = ACCOUNT_TYPE.Primary;
    private Map<String, Object> accountData = new HashMap<String, Object>();

    /**
     * A null map leaves the form data empty; accountID stays null with this constructor.
     */
    public Account(ApplicationInstance appInstance, Map<String, Object> accountData) {
        this.appInstance = appInstance;
        if (accountData != null) {
            // The copy is shallow: the keys and values themselves are shared.
            this.accountData.putAll(accountData);
        }
    }

    public Account(String accountID, ApplicationInstance appInstance, Map<String, Object> accountData) {
        this(appInstance, accountData);
        this.accountID = accountID;
    }

    public String getAccountID() {
        return accountID;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public ApplicationInstance getAppInstance() {
        return appInstance;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public ACCOUNT_TYPE getAccountType() {
        return accountType;
    }

    public void setAccountType(ACCOUNT_TYPE accountType) {
        this.accountType = accountType;
    }

    /** Form data: column name to value. */
    public Map<String, Object> getAccountData() {
        // Returns the internal map, not a copy; changes to it show in the account.
        return accountData;
    }
}
