package oracle.iam.wsschema.model.common.pso;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The data of an identity (user) PSO.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Identity")
public class Identity extends ProvisioningObjectType implements Serializable {
}
