package oracle.iam.wsschema.model.spmlv2.batch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * BatchResponse Type, contain a list of responses.
 * <pre>
 * &lt;complexType name="BatchResponseType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ResponseType">
 *       &lt;sequence>
 *         &lt;choice maxOccurs="unbounded" minOccurs="0">
 *           &lt;element ref="{urn:oasis:names:tc:SPML:2:0:batch}addResponse"/>
 *           &lt;element ref="{urn:oasis:names:tc:SPML:2:0:batch}modifyResponse"/>
 *           &lt;element ref="{urn:oasis:names:tc:SPML:2:0:batch}deleteResponse"/>
 *         &lt;/choice>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BatchResponseType", propOrder = {
    "addResponseAndModifyResponseAndDeleteResponse"
})
public class BatchResponseType extends ResponseType implements Serializable {

    // Element refs are used instead of a class-to-name mapping because deleteResponse and
    // resetPasswordResponse both carry plain ResponseType. The class alone cannot pick the element
    // name, so each item is a JAXBElement holding its own QName. Build items with the
    // BatchResponseType-scoped ObjectFactory methods so their names match these refs.
    @XmlElementRefs({
        @XmlElementRef(name = "resetPasswordResponse", namespace = "urn:oasis:names:tc:SPML:2:0:batch", type = JAXBElement.class),
        @XmlElementRef(name = "addResponse", namespace = "urn:oasis:names:tc:SPML:2:0:batch", type = JAXBElement.class),
        @XmlElementRef(name = "deleteResponse", namespace = "urn:oasis:names:tc:SPML:2:0:batch", type = JAXBElement.class),
        @XmlElementRef(name = "modifyResponse", namespace = "urn:oasis:names:tc:SPML:2:0:batch", type = JAXBElement.class)
    })
    protected List<JAXBElement<? extends ResponseType>> addResponseAndModifyResponseAndDeleteResponse;

    /**
     * Gets the value of the addResponseAndModifyResponseAndDeleteResponse property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the addResponseAndModifyResponseAndDeleteResponse property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAddResponseAndModifyResponseAndDeleteResponse().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code <}{@link AddResponseType }{@code >}
     * {@link JAXBElement }{@code <}{@link ModifyResponseType }{@code >}
     * {@link JAXBElement }{@code <}{@link ResponseType }{@code >}
     * {@link JAXBElement }{@code <}{@link ResponseType }{@code >}
     * 
     * 
     * @return
     *     The value of the addResponseAndModifyResponseAndDeleteResponse property.
     */
    public List<JAXBElement<? extends ResponseType>> getAddResponseAndModifyResponseAndDeleteResponse() {
        // Created on first access; the getter never returns null, and list order is the order
        // written on marshal.
        if (addResponseAndModifyResponseAndDeleteResponse == null) {
            addResponseAndModifyResponseAndDeleteResponse = new ArrayList<JAXBElement<? extends ResponseType>>();
        }
        return this.addResponseAndModifyResponseAndDeleteResponse;
    }

}
