/*
 * Common shape of plugin requests: one required requestData child element and the attributes
 * locale, operation, requestID, targetGUID, tenantGUID and targetType. It has no root element of
 * its own, so it is reached through subclasses such as CompletionRequest and NotifyRequestType,
 * which inherit every field. Setters store values without checks, so the required markers only
 * constrain the generated schema and validating parsers.
 */
package oracle.iam.wsschema.model.webservice.plugin;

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

  @XmlElement(required = true)
  protected RequestData requestData;

  // On unmarshalling, the adapter trims leading and trailing whitespace and collapses inner runs
  // to one space, so " en  US " reads as "en US".
  @XmlAttribute
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "language")
  protected String locale;

  @XmlAttribute(required = true)
  protected Operation operation;

  // Required like operation and targetType; nothing here generates or checks its value.
  @XmlAttribute(required = true)
  protected String requestID;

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
