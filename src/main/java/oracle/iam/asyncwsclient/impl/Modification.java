package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * One change at path, applied according to mode. Values go into the typed lists, which are
 * marshalled in propOrder sequence: binary, dateTime, number, string, uri.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Modification", propOrder = {
    "binary",
    "dateTime",
    "number",
    "string",
    "uri"
})
public class Modification
    implements Serializable {

    // Each list stays null until its getter is first called. A null list and an empty list both
    // marshal to no elements.
    protected List<byte[]> binary;
    // Marshalled as xs:dateTime.
    @XmlSchemaType(name = "dateTime")
    protected List<XMLGregorianCalendar> dateTime;
    // Numbers are kept as strings, so their text is sent exactly as given. Nothing here parses or
    // checks them.
    protected List<String> number;
    protected List<LocalizedString> string;
    // Marshalled as xs:anyURI. The values stay plain strings, and this class does no URI parsing.
    @XmlSchemaType(name = "anyURI")
    protected List<String> uri;
    // path and mode are required attributes, but their setters accept null and nothing in this
    // class checks them.
    @XmlAttribute(name = "path", required = true)
    protected String path;
    @XmlAttribute(name = "mode", required = true)
    protected Mode mode;

    /**
     * Gets the value of the binary property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the binary property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBinary().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * byte[]
     * </p>
     * 
     * 
     * @return
     *     The value of the binary property.
     */
    public List<byte[]> getBinary() {
        // Calling the getter has a side effect: it replaces null with an empty list. Callers add
        // values through the returned list.
        if (binary == null) {
            binary = new ArrayList<byte[]>();
        }
        return this.binary;
    }

    /**
     * Gets the value of the dateTime property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dateTime property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDateTime().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link XMLGregorianCalendar }
     * </p>
     * 
     * 
     * @return
     *     The value of the dateTime property.
     */
    public List<XMLGregorianCalendar> getDateTime() {
        // Same lazy creation as getBinary. The returned list is live.
        if (dateTime == null) {
            dateTime = new ArrayList<XMLGregorianCalendar>();
        }
        return this.dateTime;
    }

    /**
     * Gets the value of the number property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the number property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNumber().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * </p>
     * 
     * 
     * @return
     *     The value of the number property.
     */
    public List<String> getNumber() {
        // Same lazy creation as getBinary. Entries are strings, not numeric types.
        if (number == null) {
            number = new ArrayList<String>();
        }
        return this.number;
    }

    /**
     * Gets the value of the string property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the string property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getString().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LocalizedString }
     * </p>
     * 
     * 
     * @return
     *     The value of the string property.
     */
    public List<LocalizedString> getString() {
        // Same lazy creation as getBinary. Entries are LocalizedString values.
        if (string == null) {
            string = new ArrayList<LocalizedString>();
        }
        return this.string;
    }

    /**
     * Gets the value of the uri property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the uri property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUri().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * </p>
     * 
     * 
     * @return
     *     The value of the uri property.
     */
    public List<String> getUri() {
        // Same lazy creation as getBinary. The returned list is live.
        if (uri == null) {
            uri = new ArrayList<String>();
        }
        return this.uri;
    }

    /**
     * Gets the value of the path property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPath(String value) {
        this.path = value;
    }

    /**
     * Gets the value of the mode property.
     * 
     * @return
     *     possible object is
     *     {@link Mode }
     *     
     */
    public Mode getMode() {
        return mode;
    }

    /**
     * Sets the value of the mode property.
     * 
     * @param value
     *     allowed object is
     *     {@link Mode }
     *     
     */
    public void setMode(Mode value) {
        this.mode = value;
    }

}
