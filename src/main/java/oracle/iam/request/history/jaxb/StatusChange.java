/*
 * Old and new status and stage of a request, all kept as text; only the new status and the new
 * stage can be read back, and XML binding goes through the fields.
 */
package oracle.iam.request.history.jaxb;

/**
 * A change of a request's status and stage.
 */
public class StatusChange {

    private String oldStatus;
    private String newStatus;
    private String oldStage;
    private String newStage;

    public void setOldStatus(String oldStatus) {
        this.oldStatus = oldStatus;
    }

    public String getNewStatus() {
        return newStatus;
    }

    public void setNewStatus(String newStatus) {
        this.newStatus = newStatus;
    }

    public void setOldStage(String oldStage) {
        this.oldStage = oldStage;
    }

    public String getNewStage() {
        return newStage;
    }

    public void setNewStage(String newStage) {
        this.newStage = newStage;
    }
}
