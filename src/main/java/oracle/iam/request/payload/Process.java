package oracle.iam.request.payload;

/**
 * The payload of an approval workflow: the request, its model and target, the people and the
 * object concerned, further details, and the address that takes the workflow's outcome.
 */
public class Process {

    private String requestID;
    private String requestModel;
    private String requestTarget;
    private UserDetails requesterDetails;
    private UserDetails beneficiaryDetails;
    private ObjectDetails objectDetails;
    private OtherDetails otherDetails;
    private String url;

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public void setRequestModel(String requestModel) {
        this.requestModel = requestModel;
    }

    public void setRequestTarget(String requestTarget) {
        this.requestTarget = requestTarget;
    }

    public void setRequesterDetails(UserDetails requesterDetails) {
        this.requesterDetails = requesterDetails;
    }

    public void setBeneficiaryDetails(UserDetails beneficiaryDetails) {
        this.beneficiaryDetails = beneficiaryDetails;
    }

    public void setObjectDetails(ObjectDetails objectDetails) {
        this.objectDetails = objectDetails;
    }

    public void setOtherDetails(OtherDetails otherDetails) {
        this.otherDetails = otherDetails;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
