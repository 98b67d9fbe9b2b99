package oracle.iam.provisioning.vo;

import java.io.Serializable;

/**
 * An application instance: the resource object that its accounts are of.
 */
public class ApplicationInstance implements Serializable {

    private String objectName;

    public String getObjectName() {
        return objectName;
    }
}
