/*
 * Serves as the JAXB registry for the Plugin namespace, and CompletionPluginPort points JAXB at it
 * through @XmlSeeAlso. Each create method returns a new, empty instance of one generated type for
 * JAXB or callers to fill in. The exception is createNotifyRequest, which wraps a
 * NotifyRequestType in a JAXBElement named notifyRequest. That wrapper lets the type, which
 * carries no root-element annotation of its own, be marshalled as a top-level element.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
    implements Serializable {

    private final static QName _NotifyRequest_QNAME = new QName("http://xmlns.oracle.com/idm/identity/webservice/Plugin", "notifyRequest");

    public ValidationRequest createValidationRequest() {
        return new ValidationRequest();
    }

    public BasicRequest createBasicRequest() {
        return new BasicRequest();
    }

    public RequestData createRequestData() {
        return new RequestData();
    }

    public NotifyRequestType createNotifyRequestType() {
        return new NotifyRequestType();
    }

    public CompletionRequest createCompletionRequest() {
        return new CompletionRequest();
    }

    public PreProcessingResponse createPreProcessingResponse() {
        return new PreProcessingResponse();
    }
    
    public BasicResponse createBasicResponse() {
        return new BasicResponse();
    }

    public ErrorMessage createErrorMessage() {
        return new ErrorMessage();
    }

    public BulkNotifyRequest createBulkNotifyRequest() {
        return new BulkNotifyRequest();
    }

    public PreProcessingRequest createPreProcessingRequest() {
        return new PreProcessingRequest();
    }

    public PostProcessingResponse createPostProcessingResponse() {
        return new PostProcessingResponse();
    }

    public StatusChangeRequest createStatusChangeRequest() {
        return new StatusChangeRequest();
    }

    public RoleSodConflicts createRoleSodConflicts() {
        return new RoleSodConflicts();
    }

    public PostProcessingRequest createPostProcessingRequest() {
        return new PostProcessingRequest();
    }

    public ValidationResponse createValidationResponse() {
        return new ValidationResponse();
    }

    public RoleSodConflict createRoleSodConflict() {
        return new RoleSodConflict();
    }

    public Relation createRelation() {
        return new Relation();
    }

    public Relations createRelations() {
        return new Relations();
    }

    public Modifications createModifications() {
        return new Modifications();
    }

    public LocalizedString createLocalizedString() {
        return new LocalizedString();
    }

    public Modification createModification() {
        return new Modification();
    }

    public PluginData createPluginData() {
        return new PluginData();
    }

    public PSO createPSO() {
        return new PSO();
    }

    /**
     * Tells JAXB that notifyRequest elements in this namespace unmarshal to NotifyRequestType, and
     * that this method wraps values for marshalling.
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin", name = "notifyRequest")
    public JAXBElement<NotifyRequestType> createNotifyRequest(NotifyRequestType value) {
        // A null scope makes this a global element declaration rather than one local to an
        // enclosing type.
        return new JAXBElement<NotifyRequestType>(_NotifyRequest_QNAME, NotifyRequestType.class, null, value);
    }

}
