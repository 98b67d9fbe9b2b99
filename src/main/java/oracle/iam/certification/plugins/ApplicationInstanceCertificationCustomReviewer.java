package oracle.iam.certification.plugins;

/** The custom reviewer plug-in point of applicationinstance certifications. */
public interface ApplicationInstanceCertificationCustomReviewer extends CertificationCustomReviewer {
}
