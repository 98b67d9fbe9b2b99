package oracle.iam.certification.plugins;

/** The custom reviewer plug-in point of role certifications. */
public interface RoleCertificationCustomReviewer extends CertificationCustomReviewer {
}
