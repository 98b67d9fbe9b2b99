package oracle.iam.wsschema.model.spmlv2.batch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.AddRequestType;
import oracle.iam.wsschema.model.spmlv2.core.DeleteRequestType;
import oracle.iam.wsschema.model.spmlv2.core.ModifyRequestType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;
import oracle.iam.wsschema.model.spmlv2.password.ResetPasswordRequestType;

/**
 * BatchRequest Type, contain a list of request.
 * <pre>
 * &lt;complexType name="BatchRequestType">
 *   &lt;sequence>
 *     &lt;choice maxOccurs="unbounded" minOccurs="0">
 *       &lt;element ref="{urn:oasis:names:tc:SPML:2:0}addRequest"/>
 *       &lt;element ref="{urn:oasis:names:tc:SPML:2:0}modifyRequest"/>
 *       &lt;element ref="{urn:oasis:names:tc:SPML:2:0}deleteRequest"/>
 *     &lt;/choice>
 *   &lt;/sequence>
 *   &lt;attribute name="processing" type="{urn:oasis:names:tc:SPML:2:0:batch}ProcessingType" />
 *   &lt;attribute name="onError" type="{urn:oasis:names:tc:SPML:2:0:batch}OnErrorType" />
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BatchRequestType", propOrder = {
    "addRequestAndModifyRequestAndDeleteRequest"
})
public class BatchRequestType implements Serializable {

    // On unmarshal the element name picks the Java class, and on marshal the object's class picks
    // the element name, so each class may appear only once. The list keeps document order with the
    // kinds mixed. resetPasswordRequest is accepted as well, even though the field name lists only
    // three kinds. add, modify and delete are in the core SPML URN; resetPasswordRequest, with no
    // namespace given, takes the batch URN from package-info.
    @XmlElements({
        @XmlElement(name = "addRequest", namespace = "urn:oasis:names:tc:SPML:2:0", type = AddRequestType.class),
        @XmlElement(name = "resetPasswordRequest", type = ResetPasswordRequestType.class),
        @XmlElement(name = "deleteRequest", namespace = "urn:oasis:names:tc:SPML:2:0", type = DeleteRequestType.class),
        @XmlElement(name = "modifyRequest", namespace = "urn:oasis:names:tc:SPML:2:0", type = ModifyRequestType.class)
    })
    protected List<RequestType> addRequestAndModifyRequestAndDeleteRequest;
    // Null means absent: the getter substitutes PARALLEL but the field stays null, so the
    // attribute is left out on marshal.
    @XmlAttribute
    protected ProcessingType processing;
    // Null means absent; the getter substitutes RESUME, but nothing is written for it.
    @XmlAttribute
    protected OnErrorType onError;

    /**
     * Gets the value of the addRequestAndModifyRequestAndDeleteRequest property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the addRequestAndModifyRequestAndDeleteRequest property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     * getAddRequestAndModifyRequestAndDeleteRequest().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DeleteRequestType }
     * {@link ModifyRequestType }
     * {@link AddRequestType }
     * {@link ResetPasswordRequestType }
     * 
     * 
     * @return
     *     The value of the addRequestAndModifyRequestAndDeleteRequest property.
     */
    public List<RequestType> getAddRequestAndModifyRequestAndDeleteRequest() {
        // Created on first access; never returns null, and there is no setter, so content is
        // changed through this list.
        if (addRequestAndModifyRequestAndDeleteRequest == null) {
            addRequestAndModifyRequestAndDeleteRequest = new ArrayList<RequestType>();
        }
        return this.addRequestAndModifyRequestAndDeleteRequest;
    }

    /**
     * Gets the value of the processing property.
     * If unspecified, default {@code ProcessingType.PARALLEL} is returned.
     * 
     * @return
     *     possible object is
     *     {@link ProcessingType }
     *     
     */
    public ProcessingType getProcessing() {
        // The default applies on read only; setProcessing(null) brings it back.
        if (processing == null) {
            return ProcessingType.PARALLEL;
        } else {
            return processing;
        }
    }

    /**
     * Sets the value of the processing property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProcessingType }
     *     
     */
    public void setProcessing(ProcessingType value) {
        this.processing = value;
    }

    /**
     * Gets the value of the onError property.
     * If unspecified, default {@code OnErrorType.RESUME} is returned.
     * 
     * @return
     *     possible object is
     *     {@link OnErrorType }
     *     
     */
    public OnErrorType getOnError() {
        // The default applies on read only; setOnError(null) brings it back.
        if (onError == null) {
            return OnErrorType.RESUME;
        } else {
            return onError;
        }
    }

    /**
     * Sets the value of the onError property.
     * 
     * @param value
     *     allowed object is
     *     {@link OnErrorType }
     *     
     */
    public void setOnError(OnErrorType value) {
        this.onError = value;
    }

}
