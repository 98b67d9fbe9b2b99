package oracle.iam.wsschema.model.spmlv2.suspend;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.QueryClauseType;

/**
 * query if the pso is active
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IsActiveType")
public class IsActiveType
    extends QueryClauseType
    implements Serializable
{


}
