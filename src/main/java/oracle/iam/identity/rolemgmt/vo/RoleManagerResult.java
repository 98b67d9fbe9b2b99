package oracle.iam.identity.rolemgmt.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * The outcome of a role operation: the entity it made or changed and its status, and for bulk
 * operations the keys that succeeded and those that failed with their failures.
 */
public class RoleManagerResult implements Serializable {

    private final String entityId;
    private final String status;
    private Set<String> succeededResults;
    private HashMap<String, String> failedResults;

    public RoleManagerResult(String entityId, String status) {
        this.entityId = entityId;
        this.status = status;
    }


    public String getEntityId() {
        return entityId;
    }

    public String getStatus() {
        return status;
    }

    public Set<String> getSucceededResults() {
        return succeededResults;
    }

    public void setSucceededResults(Set<String> succeededResults) {
        this.succeededResults = succeededResults;
    }

    public void setFailedResults(HashMap<String, String> failedResults) {
        this.failedResults = failedResults;
    }

    public HashMap<String, String> getFailedResults() {
        return failedResults;
    }
}
