/*
 * Request for a suggested username, carrying one Identity as its single child element after any
 * RequestType content.
 */
package oracle.iam.wsschema.model.spmlv2custom.username;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.common.pso.Identity;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SuggestUsernameRequestType", propOrder = { "identity" })
public class SuggestUsernameRequestType extends RequestType
  implements Serializable
{

  // Required sets minOccurs to 1 in the schema, but setIdentity does not reject null, so callers
  // must set it themselves.
  @XmlElement(required = true)
  protected Identity identity;

  public Identity getIdentity()
  {
    return this.identity;
  }

  public void setIdentity(Identity value)
  {
    this.identity = value;
  }
}
