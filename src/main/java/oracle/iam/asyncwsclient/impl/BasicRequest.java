/*
 * Base of the plugin request messages. Under field access, JAXB writes requestData as the one
 * child element and every other field as an attribute of the element. Subclasses add their own
 * root element names and extra fields. The getters and setters only read and write fields and
 * check nothing, so a sender must itself set requestData, operation, requestID and targetType.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicRequest", propOrder = { "requestData" })
public class BasicRequest
  implements Serializable
{

  // Required child element holding the data the request is about.
  @XmlElement(required = true)
  protected RequestData requestData;

  // An xs:language attribute. When reading, the adapter trims the ends and folds inner whitespace,
  // so " en  US " becomes "en US".
  @XmlAttribute
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "language")
  protected String locale;

  // Written as the enum's XML text, such as "modify" for MODIFY.
  @XmlAttribute(required = true)
  protected Operation operation;

  @XmlAttribute(required = true)
  protected String requestID;

  // This attribute and tenantGUID are optional and are left out of the XML while null.
  @XmlAttribute
  protected String targetGUID;

  @XmlAttribute
  protected String tenantGUID;

  @XmlAttribute(required = true)
  protected String targetType;

  public RequestData getRequestData()
  {
    return this.requestData;
  }

  public void setRequestData(RequestData value)
  {
    this.requestData = value;
  }

  public String getLocale()
  {
    return this.locale;
  }

  public void setLocale(String value)
  {
    this.locale = value;
  }

  public Operation getOperation()
  {
    return this.operation;
  }

  public void setOperation(Operation value)
  {
    this.operation = value;
  }

  public String getRequestID()
  {
    return this.requestID;
  }

  public void setRequestID(String value)
  {
    this.requestID = value;
  }

  public String getTargetGUID()
  {
    return this.targetGUID;
  }

  public void setTargetGUID(String value)
  {
    this.targetGUID = value;
  }

  public String getTenantGUID()
  {
    return this.tenantGUID;
  }

  public void setTenantGUID(String value)
  {
    this.tenantGUID = value;
  }

  public String getTargetType()
  {
    return this.targetType;
  }

  public void setTargetType(String value)
  {
    this.targetType = value;
  }
}
