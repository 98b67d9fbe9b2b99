package oracle.iam.certification.impl.authorization;

/** The answer of the certification authorization engine: allowed or not, and why not. */
public abstract class CertificationAuthorizationResult {

    public abstract boolean isAllowed();
}
