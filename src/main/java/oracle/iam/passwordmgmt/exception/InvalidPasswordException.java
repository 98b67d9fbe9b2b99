/*
 * Carries the details of a failed password check. The two-argument constructor keeps the policy
 * description and the violations description for the getters, and builds an OIMError list for the
 * superclass through setErrors. That list holds a header entry from the violations header text,
 * then one entry for each violated rule. The message-only constructor sets neither description, so
 * both getters then return null.
 */
package oracle.iam.passwordmgmt.exception;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.exception.OIMError;
import oracle.iam.passwordmgmt.vo.PasswordPolicyDescription;
import oracle.iam.passwordmgmt.vo.PasswordPolicyViolationsDescription;
import oracle.iam.passwordmgmt.vo.rules.PasswordRuleDescription;
import oracle.iam.platform.utils.SuperException;

public class InvalidPasswordException extends SuperException {

    private PasswordPolicyDescription passwordPolicyDescription;

    private PasswordPolicyViolationsDescription policyViolationsDescription;

    public InvalidPasswordException(String message) {
        super(message);
    }

    public InvalidPasswordException(
            PasswordPolicyDescription passwordPolicyDescription,
            PasswordPolicyViolationsDescription policyViolationsDescription) {
        this.passwordPolicyDescription = passwordPolicyDescription;
        this.policyViolationsDescription = policyViolationsDescription;

        // The header is added before the rule loop, so it always sits at index 0 with the fixed
        // code IAM-3053067. The rule entries follow in the order the violations description
        // returns them. A null violations description fails here with a NullPointerException.
        List<OIMError> errList = new ArrayList<OIMError>();
        OIMError header = new OIMError(this.policyViolationsDescription
                .getHeaderDisplayValue());
        header.setErrorCode("IAM-3053067");
        errList.add(header);
        List<PasswordRuleDescription> violatedRulesDescription = policyViolationsDescription
                .getPasswordRulesDescription();
        for (PasswordRuleDescription violatedRuleDescription : violatedRulesDescription) {
            // A rule's placeholder value becomes a one-element error data array only when it is
            // non-null. Otherwise the entry gets no error data, and its error code is the rule's
            // resource bundle key.
            String[] errorData = violatedRuleDescription.getPlaceHolderValue() != null ? new String[] { violatedRuleDescription
                    .getPlaceHolderValue() }
                    : null;
            OIMError error = new OIMError(violatedRuleDescription
                    .getDisplayValue());
            error.setErrorCode(violatedRuleDescription.getResourceBundleKey());
            if (errorData != null) {
                error.setErrorData(errorData);
            }
            errList.add(error);
        }

        super.setErrors(errList);
    }

    public PasswordPolicyDescription getPasswordPolicyDescription() {
        return passwordPolicyDescription;
    }

    public PasswordPolicyViolationsDescription getPolicyViolationsDescription() {
        return policyViolationsDescription;
    }

}
