package oracle.iam.request.dataset.vo;

import java.io.Serializable;

/**
 * The plug-in that gives an attribute its first value, by its class name.
 */
public class PrePopAdapter implements Serializable {

    private String classname;

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }
}
