package oracle.iam.certification.impl.authorization;

public class AccessDeniedResult {
}
