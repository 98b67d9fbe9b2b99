/*
 * Base of the plugin response messages. The required result attribute gives success or failure,
 * and an optional errorMessage child describes an error. Subclasses add their root element names
 * and payloads.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicResponse", propOrder = { "errorMessage" })
public class BasicResponse
  implements Serializable
{
  // Has no annotation, but field access still makes it the only child element. It is left out
  // while null.
  protected ErrorMessage errorMessage;

  @XmlAttribute(required = true)
  protected Result result;

  // Optional attribute that is not written while null.
  @XmlAttribute
  protected String correlationID;

  public ErrorMessage getErrorMessage()
  {
    return this.errorMessage;
  }

  public void setErrorMessage(ErrorMessage value)
  {
    this.errorMessage = value;
  }

  public Result getResult()
  {
    return this.result;
  }

  public void setResult(Result value)
  {
    this.result = value;
  }

  public String getCorrelationID()
  {
    return this.correlationID;
  }

  public void setCorrelationID(String value)
  {
    this.correlationID = value;
  }
}
