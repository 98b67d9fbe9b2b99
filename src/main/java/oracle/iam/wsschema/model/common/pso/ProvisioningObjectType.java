package oracle.iam.wsschema.model.common.pso;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ExtensibleType;

/**
 * The data of a provisioned object. Its content is the inherited any elements and attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProvisioningObjectType")
@XmlSeeAlso({ Identity.class })
public class ProvisioningObjectType extends ExtensibleType implements Serializable {
}
