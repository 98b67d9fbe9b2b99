package oracle.iam.request.vo;

/**
 * The approval policies' answers: AUTO_APPROVAL names no approval process, the request is
 * approved at once.
 */
public final class ApprovalPolicy {

    public static final String AUTO_APPROVAL = "AUTO_APPROVAL";

    private ApprovalPolicy() {
    }
}
