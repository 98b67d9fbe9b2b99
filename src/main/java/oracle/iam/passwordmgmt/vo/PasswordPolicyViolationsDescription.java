package oracle.iam.passwordmgmt.vo;

/**
 * The rules of a policy that a password breaks, described as a policy is.
 */
public class PasswordPolicyViolationsDescription extends PasswordPolicyDescription {

    public PasswordPolicyViolationsDescription(String headerKey) {
        super(headerKey);
    }
}
