package oracle.iam.certification.plugins;

/** The custom reviewer plug-in point of user certifications. */
public interface UserCertificationCustomReviewer extends CertificationCustomReviewer {
}
