/*
 * Pairs a policy's full description with the description of the rules a password broke, and
 * derives validity from the second. Both parts are fixed at construction.
 */
package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;

/**
 * The outcome of checking a password against a policy: the policy and the rules broken.
 */
public class ValidationResult implements Serializable {

    private final PasswordPolicyDescription passwordPolicyDescription;
    private final PasswordPolicyViolationsDescription policyViolationsDescription;

    public ValidationResult(PasswordPolicyDescription passwordPolicyDescription,
            PasswordPolicyViolationsDescription policyViolationsDescription) {
        this.passwordPolicyDescription = passwordPolicyDescription;
        this.policyViolationsDescription = policyViolationsDescription;
    }

    /**
     * Valid exactly when the violations list is empty; a null violations description makes this
     * throw NullPointerException.
     */
    public boolean isPasswordValid() {
        return policyViolationsDescription.getPasswordRulesDescription().isEmpty();
    }

    public PasswordPolicyDescription getPasswordPolicyDescription() {
        return passwordPolicyDescription;
    }

    public PasswordPolicyViolationsDescription getPolicyViolationsDescription() {
        return policyViolationsDescription;
    }
}
