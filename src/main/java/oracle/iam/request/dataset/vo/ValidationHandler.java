package oracle.iam.request.dataset.vo;

import java.io.Serializable;

/**
 * The data validator plug-in of a data set, by its class name.
 */
public class ValidationHandler implements Serializable {

    private String classname;

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }
}
