package oracle.iam.certification.impl.authorization;

public class CertificationAuthorizationUtil {
}
