/*
 * Carries the input of a policy-listing request: an optional identityPSOID child element, plus
 * three optional string attributes named targetID, entity and operation. JAXB binds the fields
 * directly, so the getters and setters are plain accessors with no checks. JAXB writes superclass
 * properties first, so any elements of the RequestType base come before identityPSOID.
 */
package oracle.iam.wsschema.model.spmlv2custom.policy;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListPoliciesRequestType", propOrder = { "identityPSOID" })
public class ListPoliciesRequestType extends RequestType
  implements Serializable
{
  // Null means no identityPSOID element is written.
  protected PSOIdentifierType identityPSOID;

  // A null value leaves the attribute out of the XML.
  @XmlAttribute
  protected String targetID;

  @XmlAttribute
  protected String entity;

  @XmlAttribute
  protected String operation;

  public PSOIdentifierType getIdentityPSOID()
  {
    return this.identityPSOID;
  }

  public void setIdentityPSOID(PSOIdentifierType value)
  {
    this.identityPSOID = value;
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
