package oracle.iam.wsschema.model.webservice.plugin;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface in this package.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The namespace here must match the one in the XmlElementDecl below and in package-info;
     * otherwise a notifyRequest element will not unmarshal into NotifyRequestType.
     */
    private final static QName _NotifyRequest_QNAME = new QName("http://xmlns.oracle.com/idm/identity/webservice/Plugin", "notifyRequest");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: oracle.iam.wsschema.model.webservice.plugin
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Relations }
     * 
     */
    public Relations createRelations() {
        // JAXB finds the schema types of this package through this registry. Each create method
        // returns a new, empty instance, so fields the schema marks as required start out null.
        return new Relations();
    }

    /**
     * Create an instance of {@link StatusChangeRequest }
     * 
     */
    public StatusChangeRequest createStatusChangeRequest() {
        return new StatusChangeRequest();
    }

    /**
     * Create an instance of {@link ValidationRequest }
     * 
     */
    public ValidationRequest createValidationRequest() {
        return new ValidationRequest();
    }

    /**
     * Create an instance of {@link CompletionRequest }
     * 
     */
    public CompletionRequest createCompletionRequest() {
        return new CompletionRequest();
    }

    /**
     * Create an instance of {@link RoleSodConflicts }
     * 
     */
    public RoleSodConflicts createRoleSodConflicts() {
        return new RoleSodConflicts();
    }

    /**
     * Create an instance of {@link RoleSodConflict }
     * 
     */
    public RoleSodConflict createRoleSodConflict() {
        return new RoleSodConflict();
    }

    /**
     * Create an instance of {@link PreProcessingRequest }
     * 
     */
    public PreProcessingRequest createPreProcessingRequest() {
        return new PreProcessingRequest();
    }

    /**
     * Create an instance of {@link BasicResponse }
     * 
     */
    public BasicResponse createBasicResponse() {
        return new BasicResponse();
    }

    /**
     * Create an instance of {@link RequestData }
     * 
     */
    public RequestData createRequestData() {
        return new RequestData();
    }

    /**
     * Create an instance of {@link PostProcessingResponse }
     * 
     */
    public PostProcessingResponse createPostProcessingResponse() {
        return new PostProcessingResponse();
    }

    /**
     * Create an instance of {@link BulkNotifyRequest }
     * 
     */
    public BulkNotifyRequest createBulkNotifyRequest() {
        return new BulkNotifyRequest();
    }

    /**
     * Create an instance of {@link BasicRequest }
     * 
     */
    public BasicRequest createBasicRequest() {
        return new BasicRequest();
    }

    /**
     * Create an instance of {@link ErrorMessage }
     * 
     */
    public ErrorMessage createErrorMessage() {
        return new ErrorMessage();
    }

    /**
     * Create an instance of {@link PSO }
     * 
     */
    public PSO createPSO() {
        return new PSO();
    }

    /**
     * Create an instance of {@link PreProcessingResponse }
     * 
     */
    public PreProcessingResponse createPreProcessingResponse() {
        return new PreProcessingResponse();
    }

    /**
     * Create an instance of {@link PostProcessingRequest }
     * 
     */
    public PostProcessingRequest createPostProcessingRequest() {
        return new PostProcessingRequest();
    }

    /**
     * Create an instance of {@link LocalizedString }
     * 
     */
    public LocalizedString createLocalizedString() {
        return new LocalizedString();
    }

    /**
     * Create an instance of {@link PluginData }
     * 
     */
    public PluginData createPluginData() {
        return new PluginData();
    }

    /**
     * Create an instance of {@link ValidationResponse }
     * 
     */
    public ValidationResponse createValidationResponse() {
        return new ValidationResponse();
    }

    /**
     * Create an instance of {@link Modification }
     * 
     */
    public Modification createModification() {
        return new Modification();
    }

    /**
     * Create an instance of {@link Modifications }
     * 
     */
    public Modifications createModifications() {
        return new Modifications();
    }

    /**
     * Create an instance of {@link Relation }
     * 
     */
    public Relation createRelation() {
        return new Relation();
    }

    /**
     * Create an instance of {@link NotifyRequestType }
     * 
     */
    public NotifyRequestType createNotifyRequestType() {
        // This returns the content only. Wrap it with createNotifyRequest to get the notifyRequest
        // element name needed to write it as a standalone element.
        return new NotifyRequestType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link NotifyRequestType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin", name = "notifyRequest")
    public JAXBElement<NotifyRequestType> createNotifyRequest(NotifyRequestType value) {
        // The null scope declares notifyRequest as a global element, not one local to another
        // class. The value is wrapped as given; passing null gives an element whose isNil() is
        // true.
        return new JAXBElement<NotifyRequestType>(_NotifyRequest_QNAME, NotifyRequestType.class, null, value);
    }

}
