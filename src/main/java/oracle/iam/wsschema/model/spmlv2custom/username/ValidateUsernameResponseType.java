/*
 * Response to a username validation, reporting the outcome as an optional valid attribute.
 */
package oracle.iam.wsschema.model.spmlv2custom.username;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidateUsernameResponseType")
public class ValidateUsernameResponseType extends ResponseType
  implements Serializable
{

  /**
   * Boxed so that an absent attribute stays null rather than defaulting.
   */
  @XmlAttribute
  protected Boolean valid;

  /**
   * Reads null as false, so a response without the valid attribute reports invalid, as does one
   * after setValid(null).
   */
  public boolean isValid()
  {
    if (this.valid == null) {
      return false;
    }
    return this.valid.booleanValue();
  }

  public void setValid(Boolean value)
  {
    this.valid = value;
  }
}
