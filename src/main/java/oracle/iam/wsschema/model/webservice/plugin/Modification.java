/*
 * Describes one change addressed by path: a required mode and path, plus values held in five typed
 * lists. On output the lists are written in a fixed order, all binary elements first, then
 * dateTime, number, string and uri, whatever order they were filled in. Each list getter creates
 * its list on the first call and returns it live. There are no setters, so values are added
 * through the getters.
 */
package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Modification", propOrder = { "binary", "dateTime", "number", "string", "uri" })
public class Modification
  implements Serializable
{
  // Each byte array is written as base64 text, the JAXB default for byte[].
  protected List<byte[]> binary;
  protected List<XMLGregorianCalendar> dateTime;
  // Kept as strings, so the lexical form of each number passes through unchanged.
  protected List<String> number;
  protected List<LocalizedString> string;

  @XmlSchemaType(name = "anyURI")
  protected List<String> uri;

  @XmlAttribute(required = true)
  protected String path;

  @XmlAttribute(required = true)
  protected Mode mode;

  public List<byte[]> getBinary()
  {
    if (this.binary == null) {
      this.binary = new ArrayList();
    }
    return this.binary;
  }

  public List<XMLGregorianCalendar> getDateTime()
  {
    if (this.dateTime == null) {
      this.dateTime = new ArrayList();
    }
    return this.dateTime;
  }

  public List<String> getNumber()
  {
    if (this.number == null) {
      this.number = new ArrayList();
    }
    return this.number;
  }

  public List<LocalizedString> getString()
  {
    if (this.string == null) {
      this.string = new ArrayList();
    }
    return this.string;
  }

  public List<String> getUri()
  {
    if (this.uri == null) {
      this.uri = new ArrayList();
    }
    return this.uri;
  }

  public String getPath()
  {
    return this.path;
  }

  public void setPath(String value)
  {
    this.path = value;
  }

  public Mode getMode()
  {
    return this.mode;
  }

  public void setMode(Mode value)
  {
    this.mode = value;
  }
}
