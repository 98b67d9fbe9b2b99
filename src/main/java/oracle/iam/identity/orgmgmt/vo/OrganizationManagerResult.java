package oracle.iam.identity.orgmgmt.vo;

import java.io.Serializable;

/**
 * The outcome of an organization operation for one organization: its key, status and error code.
 */
public class OrganizationManagerResult implements Serializable {

    private final String entityId;
    private final String status;
    private final String errorCode;

    public OrganizationManagerResult(String entityId, String status, String errorCode) {
        this.entityId = entityId;
        this.status = status;
        this.errorCode = errorCode;
    }
}
