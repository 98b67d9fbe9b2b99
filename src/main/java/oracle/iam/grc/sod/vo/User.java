package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * The user an SoD analysis is for: the user's attributes and the duties to analyse.
 */
public class User implements Serializable {

    private Attribute[] attributes;
    private Duty[] dutyList;

    public Attribute[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }

    public Duty[] getDutyList() {
        return dutyList;
    }

    public void setDutyList(Duty[] dutyList) {
        this.dutyList = dutyList;
    }
}
