/*
 * JAXB binding of an error detail. The element's text is the message. Its attributes name the
 * failing service, give the error code and, optionally, the text's locale. Getters and setters are
 * plain, so nothing enforces the required attributes when an object is built.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorMessage", propOrder = { "value" })
public class ErrorMessage
  implements Serializable
{

  // Bound to the element's text content rather than to a child element.
  @XmlValue
  protected String value;

  // This attribute and code are required in the schema, yet the setters accept null.
  @XmlAttribute(required = true)
  protected String serviceName;

  @XmlAttribute(required = true)
  protected String code;

  // xs:language attribute; on reading, the adapter trims and collapses its whitespace.
  @XmlAttribute
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "language")
  protected String locale;

  public String getValue()
  {
    return this.value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public String getServiceName()
  {
    return this.serviceName;
  }

  public void setServiceName(String value)
  {
    this.serviceName = value;
  }

  public String getCode()
  {
    return this.code;
  }

  public void setCode(String value)
  {
    this.code = value;
  }

  public String getLocale()
  {
    return this.locale;
  }

  public void setLocale(String value)
  {
    this.locale = value;
  }
}
