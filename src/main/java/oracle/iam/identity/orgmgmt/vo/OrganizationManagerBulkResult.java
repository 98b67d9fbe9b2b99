/*
 * The status is fixed when the object is built. Both collections start empty and can be filled
 * through the getters or replaced through the setters.
 */
package oracle.iam.identity.orgmgmt.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.kernel.ValidationFailedException;

/**
 * The outcome of a bulk organization operation: its status, the keys it succeeded for and the
 * failure of each of the others.
 */
public class OrganizationManagerBulkResult implements Serializable {

    /**
     * Set only in the constructor; the class has no setter for it.
     */
    private final String status;
    private List<String> succeededResults = new ArrayList<String>();
    private Map<String, ValidationFailedException> failedResults = new HashMap<String, ValidationFailedException>();

    public OrganizationManagerBulkResult(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public List<String> getSucceededResults() {
        return succeededResults;
    }

    /**
     * Replaces the list outright; passing null makes getSucceededResults return null.
     */
    public void setSucceededResults(List<String> succeededResults) {
        this.succeededResults = succeededResults;
    }

    public Map<String, ValidationFailedException> getFailedResults() {
        return failedResults;
    }

    /**
     * Replaces the map outright; passing null makes getFailedResults return null.
     */
    public void setFailedResults(Map<String, ValidationFailedException> failedResults) {
        this.failedResults = failedResults;
    }
}
