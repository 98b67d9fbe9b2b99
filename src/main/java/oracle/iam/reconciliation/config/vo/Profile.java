package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

/**
 * A reconciliation profile: the form of the target's attributes.
 */
public class Profile implements Serializable {

    private Form form;

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }
}
