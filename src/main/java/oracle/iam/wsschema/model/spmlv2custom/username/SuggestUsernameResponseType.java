/*
 * Response to a username suggestion, holding the suggested name as one optional username child
 * element after any ResponseType content.
 */
package oracle.iam.wsschema.model.spmlv2custom.username;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SuggestUsernameResponseType", propOrder = { "username" })
public class SuggestUsernameResponseType extends ResponseType
  implements Serializable
{
  // Null when no suggestion was set, in which case no element is written.
  protected String username;

  public String getUsername()
  {
    return this.username;
  }

  public void setUsername(String value)
  {
    this.username = value;
  }
}
