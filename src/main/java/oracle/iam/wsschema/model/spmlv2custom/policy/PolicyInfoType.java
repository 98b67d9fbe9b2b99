/*
 * One entry in a policy listing, with every value an XML attribute: policyURI and data are marked
 * required, and targetID, entity and operation are optional. Anything else comes from the
 * ExtensibleType base.
 */
package oracle.iam.wsschema.model.spmlv2custom.policy;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ExtensibleType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PolicyInfoType")
public class PolicyInfoType extends ExtensibleType
  implements Serializable
{

  /**
   * Required only shapes the schema; setPolicyURI accepts null, and then no attribute is written.
   */
  @XmlAttribute(required = true)
  @XmlSchemaType(name = "anyURI")
  protected String policyURI;

  /**
   * As a primitive, data can't be null, so it is always written; an instance that was never set
   * writes data="false".
   */
  @XmlAttribute(required = true)
  protected boolean data;

  @XmlAttribute
  protected String targetID;

  @XmlAttribute
  protected String entity;

  @XmlAttribute
  protected String operation;

  public String getPolicyURI()
  {
    return this.policyURI;
  }

  public void setPolicyURI(String value)
  {
    this.policyURI = value;
  }

  public boolean isData()
  {
    return this.data;
  }

  public void setData(boolean value)
  {
    this.data = value;
  }

  public String getTargetID()
  {
    return this.targetID;
  }

  public void setTargetID(String value)
  {
    this.targetID = value;
  }

  public String getEntity()
  {
    return this.entity;
  }

  public void setEntity(String value)
  {
    this.entity = value;
  }

  public String getOperation()
  {
    return this.operation;
  }

  public void setOperation(String value)
  {
    this.operation = value;
  }
}
