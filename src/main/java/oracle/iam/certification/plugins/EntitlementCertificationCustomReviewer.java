package oracle.iam.certification.plugins;

/** The custom reviewer plug-in point of entitlement certifications. */
public interface EntitlementCertificationCustomReviewer extends CertificationCustomReviewer {
}
