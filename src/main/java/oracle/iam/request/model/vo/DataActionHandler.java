package oracle.iam.request.model.vo;

import java.io.Serializable;

/**
 * The plug-in, by class name, that acts on a request's data once it is submitted.
 */
public class DataActionHandler implements Serializable {

    private String classname;

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }
}
