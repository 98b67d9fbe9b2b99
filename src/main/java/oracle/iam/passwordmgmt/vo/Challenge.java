package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;

/**
 * A challenge question (its id is the question's bundle key) with its display text and the answer.
 */
public class Challenge implements Serializable {

    private String id;
    private String displayValue;
    private String response;

    public Challenge(String id, String response) {
        this.id = id;
        this.response = response;
    }

    public String getId() {
        return id;
    }

    public String getResourceBundleKey() {
        return id;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getResponse() {
        return response;
    }
}
