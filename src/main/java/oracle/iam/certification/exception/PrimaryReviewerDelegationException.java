/*
 * Rejects delegation to a primary reviewer, using fixed key IAM-8010056 and the reviewer's display
 * name as the only message argument.
 */
package oracle.iam.certification.exception;

public class PrimaryReviewerDelegationException extends CertificationServiceException {
  private static final long serialVersionUID = -510731136872546886L;

  public PrimaryReviewerDelegationException(String primaryReviewerDisplayName) {
    super("IAM-8010056", new String[]{primaryReviewerDisplayName});
  }
}
