/*
 * Request to look up the username policy, optionally for one identity. The only content it adds is
 * an identityPSOID child element, which is left out when null.
 */
package oracle.iam.wsschema.model.spmlv2custom.username;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LookupUsernamePolicyRequestType", propOrder = { "identityPSOID" })
public class LookupUsernamePolicyRequestType extends RequestType
  implements Serializable
{
  // Placed after any elements inherited from RequestType, since JAXB writes superclass properties
  // first.
  protected PSOIdentifierType identityPSOID;

  public PSOIdentifierType getIdentityPSOID()
  {
    return this.identityPSOID;
  }

  public void setIdentityPSOID(PSOIdentifierType value)
  {
    this.identityPSOID = value;
  }
}
