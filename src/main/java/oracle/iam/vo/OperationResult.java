/*
 * Carries an operation's outcome back to its caller as plain bean properties. operationStatus says
 * whether the operation ran or is waiting, and requestID, entityId and orchestrationResult hold
 * whatever the producer set with it.
 */
package oracle.iam.vo;

import java.io.Serializable;

import oracle.iam.platform.kernel.vo.OrchestrationResult;

/**
 * The outcome of an operation: carried out (with the entity and the kernel's result), or pending
 * as the request of the id.
 */
public class OperationResult implements Serializable {

    public enum OperationStatus {
        SUCCESSFUL, PENDING
    }

    /**
     * No setter checks the other fields against the status, so any field not set for a given
     * outcome stays null; callers should branch on operationStatus first.
     */
    private OperationStatus operationStatus;
    private String requestID;
    private String entityId;
    private OrchestrationResult orchestrationResult;

    public OperationStatus getOperationStatus() {
        return operationStatus;
    }

    public void setOperationStatus(OperationStatus operationStatus) {
        this.operationStatus = operationStatus;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public OrchestrationResult getOrchestrationResult() {
        return orchestrationResult;
    }

    public void setOrchestrationResult(OrchestrationResult orchestrationResult) {
        this.orchestrationResult = orchestrationResult;
    }
}
