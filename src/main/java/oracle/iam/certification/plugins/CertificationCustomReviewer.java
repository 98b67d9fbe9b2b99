package oracle.iam.certification.plugins;

/** A plug-in that names the reviewers of a certification's items; it is shown by its display name. */
public interface CertificationCustomReviewer {

    String getDisplayName();
}
