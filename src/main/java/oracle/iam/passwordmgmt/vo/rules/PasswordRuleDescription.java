package oracle.iam.passwordmgmt.vo.rules;

import java.io.Serializable;

/**
 * One rule of a policy as shown to a user: its bundle key, the value it names and its display text.
 */
public class PasswordRuleDescription implements Serializable {

    private final String resourceBundleKey;
    private final String placeHolderValue;
    private String displayValue;

    public PasswordRuleDescription(String resourceBundleKey, String placeHolderValue) {
        this.resourceBundleKey = resourceBundleKey;
        this.placeHolderValue = placeHolderValue;
        this.displayValue = resourceBundleKey;
    }

    public String getResourceBundleKey() {
        return resourceBundleKey;
    }

    public String getPlaceHolderValue() {
        return placeHolderValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }
}
