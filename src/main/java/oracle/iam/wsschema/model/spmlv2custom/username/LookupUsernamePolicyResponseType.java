/*
 * Response to a username policy lookup, adding one optional description child element to the
 * ResponseType base; a null description writes no element.
 */
package oracle.iam.wsschema.model.spmlv2custom.username;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LookupUsernamePolicyResponseType", propOrder = { "description" })
public class LookupUsernamePolicyResponseType extends ResponseType
  implements Serializable
{
  protected String description;

  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String value)
  {
    this.description = value;
  }
}
