package oracle.iam.provisioning.vo;

import java.io.Serializable;

/**
 * An application instance: the resource object that its accounts are of, and the process form
 * (a table) that holds its accounts' data.
 */
public class ApplicationInstance implements Serializable {

    /** How accounts of an instance are provisioned: through the legacy engine's data objects. */
    public enum TYPE {
        DOB
    }

    private long applicationInstanceKey;
    private String applicationInstanceName;
    private String displayName;
    private String objectName;
    private String formName;
    private TYPE type = TYPE.DOB;

    public ApplicationInstance(long applicationInstanceKey, String applicationInstanceName, String displayName,
            String objectName, String formName) {
        this.applicationInstanceKey = applicationInstanceKey;
        this.applicationInstanceName = applicationInstanceName;
        this.displayName = displayName;
        this.objectName = objectName;
        this.formName = formName;
    }

    public long getApplicationInstanceKey() {
        return applicationInstanceKey;
    }

    public String getApplicationInstanceName() {
        return applicationInstanceName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getObjectName() {
        return objectName;
    }

    /** The process form's table. */
    public String getFormName() {
        return formName;
    }

    public TYPE getType() {
        return type;
    }
}
