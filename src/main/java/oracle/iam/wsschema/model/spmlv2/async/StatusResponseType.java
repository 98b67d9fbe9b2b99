package oracle.iam.wsschema.model.spmlv2.async;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.AddResponseType;
import oracle.iam.wsschema.model.spmlv2.core.ModifyResponseType;
import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * StatusResponse data type.
 * 
 * <p>
 * <pre>
&lt;complexType name="StatusResponseType">
  &lt;complexContent>
    &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ResponseType">
      &lt;sequence>
        &lt;element ref="{urn:oasis:names:tc:SPML:2:0}addResponse" maxOccurs="unbounded" minOccurs="0"/>
        &lt;element ref="{urn:oasis:names:tc:SPML:2:0}modifyResponse" maxOccurs="unbounded" minOccurs="0"/>
        &lt;element ref="{urn:oasis:names:tc:SPML:2:0}deleteResponse" maxOccurs="unbounded" minOccurs="0"/>
      &lt;/sequence>
      &lt;attribute name="asyncRequestStatus" type="{http://www.w3.org/2001/XMLSchema}string" />
      &lt;attribute name="asyncRequestID" type="{http://www.w3.org/2001/XMLSchema}string" />
    &lt;/extension>
  &lt;/complexContent>
&lt;/complexType>
 * </pre>
 * <p>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatusResponseType", propOrder = {
    "addResponse",
    "modifyResponse",
    "deleteResponse"
})
public class StatusResponseType extends ResponseType implements Serializable {

    // These lists stay null until a getter runs, and nothing is written for a null or empty list.
    // Elements marshal in propOrder sequence: every addResponse, then every modifyResponse, then
    // every deleteResponse, whatever order items were added across the three lists.
    protected List<AddResponseType> addResponse;
    protected List<ModifyResponseType> modifyResponse;
    // Typed as the base ResponseType, so any ResponseType subclass can be added here.
    protected List<ResponseType> deleteResponse;
    // Plain string; no set of allowed status values is checked in this class.
    @XmlAttribute
    protected String asyncRequestStatus;
    // Not required, unlike the cancel types; null leaves the attribute out.
    @XmlAttribute
    protected String asyncRequestID;

    /**
     * Gets the value of the addResponse property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the addResponse property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAddResponse().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AddResponseType }
     * 
     * 
     * @return
     *     The value of the addResponse property.
     */
    public List<AddResponseType> getAddResponse() {
        // Created on first access so this getter never returns null; with no setter, callers
        // change the content by editing the returned list.
        if (addResponse == null) {
            addResponse = new ArrayList<AddResponseType>();
        }
        return this.addResponse;
    }

    /**
     * Gets the value of the modifyResponse property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the modifyResponse property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getModifyResponse().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ModifyResponseType }
     * 
     * 
     * @return
     *     The value of the modifyResponse property.
     */
    public List<ModifyResponseType> getModifyResponse() {
        // Same lazy creation as addResponse; the returned list is the stored one.
        if (modifyResponse == null) {
            modifyResponse = new ArrayList<ModifyResponseType>();
        }
        return this.modifyResponse;
    }

    /**
     * Gets the value of the deleteResponse property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the deleteResponse property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDeleteResponse().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ResponseType }
     * 
     * 
     * @return
     *     The value of the deleteResponse property.
     */
    public List<ResponseType> getDeleteResponse() {
        // Same lazy creation; items put here always marshal after all add and modify responses.
        if (deleteResponse == null) {
            deleteResponse = new ArrayList<ResponseType>();
        }
        return this.deleteResponse;
    }

    /**
     * Gets the value of the asyncRequestStatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAsyncRequestStatus() {
        return asyncRequestStatus;
    }

    /**
     * Sets the value of the asyncRequestStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAsyncRequestStatus(String value) {
        this.asyncRequestStatus = value;
    }

    /**
     * Gets the value of the asyncRequestID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAsyncRequestID() {
        return asyncRequestID;
    }

    /**
     * Sets the value of the asyncRequestID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAsyncRequestID(String value) {
        this.asyncRequestID = value;
    }

}
