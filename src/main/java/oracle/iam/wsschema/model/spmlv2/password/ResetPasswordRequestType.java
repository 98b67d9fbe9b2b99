/*
 * Maps a password-reset request: the content inherited from RequestType plus one psoID element
 * that names the object whose password is to be reset.
 */
package oracle.iam.wsschema.model.spmlv2.password;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * Asks for a new password for the PSO that psoID names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResetPasswordRequestType", propOrder = { "psoID" })
public class ResetPasswordRequestType extends RequestType implements Serializable {

    // Written as <psoID>, qualified in the SPML password namespace that this package's XmlSchema
    // sets, and marked required in the schema.
    @XmlElement(required = true)
    protected PSOIdentifierType psoID;

    public PSOIdentifierType getPsoID() {
        return psoID;
    }

    public void setPsoID(PSOIdentifierType value) {
        this.psoID = value;
    }
}
