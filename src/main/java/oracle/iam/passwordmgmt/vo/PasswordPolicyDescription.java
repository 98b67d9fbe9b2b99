package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.vo.rules.PasswordRuleDescription;

/**
 * A policy's rules as shown to a user: a header and one description a rule.
 */
public class PasswordPolicyDescription implements Serializable {

    private final String headerKey;
    private String headerDisplayValue;
    private final List<PasswordRuleDescription> passwordRulesDescription = new ArrayList<PasswordRuleDescription>();

    public PasswordPolicyDescription(String headerKey) {
        this.headerKey = headerKey;
        this.headerDisplayValue = headerKey;
    }

    public String getHeaderDisplayValue() {
        return headerDisplayValue;
    }

    public List<PasswordRuleDescription> getPasswordRulesDescription() {
        return passwordRulesDescription;
    }

    /** Fills the display texts from the bundle for the locale and returns this description. */
    public PasswordPolicyDescription localize(Locale locale) {
        headerDisplayValue = LRB.DEFAULT.getString(headerKey);
        for (PasswordRuleDescription rule : passwordRulesDescription) {
            rule.setDisplayValue(rule.getPlaceHolderValue() == null ? LRB.DEFAULT.getString(rule.getResourceBundleKey())
                    : LRB.DEFAULT.getString(rule.getResourceBundleKey(), new Object[] { rule.getPlaceHolderValue() }));
        }
        return this;
    }
}
