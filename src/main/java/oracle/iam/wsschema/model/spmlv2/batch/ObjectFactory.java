package oracle.iam.wsschema.model.spmlv2.batch;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

import oracle.iam.wsschema.model.spmlv2.core.AddResponseType;
import oracle.iam.wsschema.model.spmlv2.core.ModifyResponseType;
import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * This object contains factory methods for each Java content interface
 * and Java element interface generated in the oracle.iam.wsschema.model.spmlv2.batch
 * package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation for XML content.
 * The Java representation of XML content can consist of schema derived
 * interfaces and classes representing the binding of schema type
 * definitions, element declarations and model groups.  Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * These QNames must match the namespace and names in BatchResponseType's element refs exactly,
     * or the refs will not recognise the elements.
     */
    private final static QName _BatchResponseTypeAddResponse_QNAME = new QName("urn:oasis:names:tc:SPML:2:0:batch", "addResponse");
    private final static QName _BatchResponseTypeDeleteResponse_QNAME = new QName("urn:oasis:names:tc:SPML:2:0:batch", "deleteResponse");
    private final static QName _BatchResponseTypeModifyResponse_QNAME = new QName("urn:oasis:names:tc:SPML:2:0:batch", "modifyResponse");
    private final static QName _BatchResponseTypeResetPasswordResponse_QNAME = new QName("urn:oasis:names:tc:SPML:2:0:batch", "resetPasswordResponse");
    private final static QName _BatchResponse_QNAME = new QName("urn:oasis:names:tc:SPML:2:0:batch", "batchResponse");
    private final static QName _BatchRequest_QNAME = new QName("urn:oasis:names:tc:SPML:2:0:batch", "batchRequest");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: oracle.iam.wsschema.model.spmlv2.batch
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link BatchResponseType }
     * 
     */
    public BatchResponseType createBatchResponseType() {
        return new BatchResponseType();
    }

    /**
     * Create an instance of {@link BatchRequestType }
     * 
     */
    public BatchRequestType createBatchRequestType() {
        return new BatchRequestType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AddResponseType }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link AddResponseType }{@code >}
     */
    @XmlElementDecl(namespace = "urn:oasis:names:tc:SPML:2:0:batch", name = "addResponse", scope = BatchResponseType.class)
    public JAXBElement<AddResponseType> createBatchResponseTypeAddResponse(AddResponseType value) {
        // The scope limits this declaration to children of BatchResponseType. The third
        // constructor argument must name that same class for the element to match its ref.
        return new JAXBElement<AddResponseType>(_BatchResponseTypeAddResponse_QNAME, AddResponseType.class, BatchResponseType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ResponseType }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link ResponseType }{@code >}
     */
    @XmlElementDecl(namespace = "urn:oasis:names:tc:SPML:2:0:batch", name = "deleteResponse", scope = BatchResponseType.class)
    public JAXBElement<ResponseType> createBatchResponseTypeDeleteResponse(ResponseType value) {
        // deleteResponse and resetPasswordResponse share the declared type ResponseType; only the
        // QName chosen here tells them apart on marshal.
        return new JAXBElement<ResponseType>(_BatchResponseTypeDeleteResponse_QNAME, ResponseType.class, BatchResponseType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ModifyResponseType }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link ModifyResponseType }{@code >}
     */
    @XmlElementDecl(namespace = "urn:oasis:names:tc:SPML:2:0:batch", name = "modifyResponse", scope = BatchResponseType.class)
    public JAXBElement<ModifyResponseType> createBatchResponseTypeModifyResponse(ModifyResponseType value) {
        return new JAXBElement<ModifyResponseType>(_BatchResponseTypeModifyResponse_QNAME, ModifyResponseType.class, BatchResponseType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ResponseType }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link ResponseType }{@code >}
     */
    @XmlElementDecl(namespace = "urn:oasis:names:tc:SPML:2:0:batch", name = "resetPasswordResponse", scope = BatchResponseType.class)
    public JAXBElement<ResponseType> createBatchResponseTypeResetPasswordResponse(ResponseType value) {
        // Same declared type as deleteResponse; using the wrong factory method silently relabels
        // the element.
        return new JAXBElement<ResponseType>(_BatchResponseTypeResetPasswordResponse_QNAME, ResponseType.class, BatchResponseType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BatchResponseType }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link BatchResponseType }{@code >}
     */
    @XmlElementDecl(namespace = "urn:oasis:names:tc:SPML:2:0:batch", name = "batchResponse")
    public JAXBElement<BatchResponseType> createBatchResponse(BatchResponseType value) {
        // A null scope makes batchResponse a global element, usable as a document root.
        return new JAXBElement<BatchResponseType>(_BatchResponse_QNAME, BatchResponseType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BatchRequestType }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link BatchRequestType }{@code >}
     */
    @XmlElementDecl(namespace = "urn:oasis:names:tc:SPML:2:0:batch", name = "batchRequest")
    public JAXBElement<BatchRequestType> createBatchRequest(BatchRequestType value) {
        // A null scope makes batchRequest a global element, usable as a document root.
        return new JAXBElement<BatchRequestType>(_BatchRequest_QNAME, BatchRequestType.class, null, value);
    }

}
