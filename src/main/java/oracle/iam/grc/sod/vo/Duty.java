package oracle.iam.grc.sod.vo;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An entitlement held or asked for (a role, a profile, a responsibility): its attributes, its type
 * and the registration id of the source datastore context it comes from.
 */
public class Duty implements Serializable {

    private Attribute[] attributes;
    private DutyType dutyType;
    private long sourceDatastoreContextRegID;

    public Attribute[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }

    public DutyType getDutyType() {
        return dutyType;
    }

    public void setDutyType(DutyType dutyType) {
        this.dutyType = dutyType;
    }

    public long getSourceDatastoreContextRegID() {
        return sourceDatastoreContextRegID;
    }

    public void setSourceDatastoreContextRegID(long sourceDatastoreContextRegID) {
        this.sourceDatastoreContextRegID = sourceDatastoreContextRegID;
    }

    public String toString() {
        return Arrays.toString(attributes);
    }
}
