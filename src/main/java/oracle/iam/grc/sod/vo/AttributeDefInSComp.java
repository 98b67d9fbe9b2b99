package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * An attribute that a service component defines: its name for the SoD engine, whether it is a
 * user or a duty attribute, and the identity manager's attributes it comes from.
 */
public class AttributeDefInSComp implements Serializable {

    private String name;
    private boolean userType;
    private boolean dutyType;
    private Attribute[] sourceIdMAttributes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isUserType() {
        return userType;
    }

    public void setUserType(boolean userType) {
        this.userType = userType;
    }

    public boolean isDutyType() {
        return dutyType;
    }

    public void setDutyType(boolean dutyType) {
        this.dutyType = dutyType;
    }

    public Attribute[] getSourceIdMAttributes() {
        return sourceIdMAttributes;
    }

    public void setSourceIdMAttributes(Attribute[] sourceIdMAttributes) {
        this.sourceIdMAttributes = sourceIdMAttributes;
    }
}
