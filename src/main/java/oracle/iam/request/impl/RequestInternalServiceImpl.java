/*
 * Gives internal callers access to request operations, mostly by passing each call to the
 * RequestEngine or RequestRepository singletons. Private helpers handle request data sets kept in
 * MDS. getUnMarshalledDataset finds a request-data-set document by name, unmarshals it with a
 * JAXBContext that is built once and cached, then evicts a cache entry and deletes the metadata
 * object. marshallUpdatedDataset appends an attribute reference and turns the data set back into a
 * DOM Document through a file. The pending-account lookups share one search helper and differ only
 * in the attributes they fetch and how they use the result.
 */
package oracle.iam.request.impl;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.request.api.RequestInternalService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestSearchCriteria;
import oracle.mds.core.ConcurrentMOChangeException;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataExistsException;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.ValidationException;
import oracle.mds.exception.ReadOnlyStoreException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.ReferenceException;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.query.AttributeCondition;
import oracle.mds.query.Condition;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.ElementCondition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;
import oracle.mds.query.QueryItem;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class RequestInternalServiceImpl implements RequestInternalService {

    /**
     * Package name given to JAXBContext.newInstance, so every bound type for data sets must be
     * reachable from this package.
     */
    private static final String JAXB_REQ_DATASET_PACKAGE = "oracle.iam.request.dataset.vo";

    private final String CREATE_USER_DATASET = "CreateUserDataSet";

    private final String CREATE_USER_DATASET_PATH = "/metadata/iam-features-requestactions/model-data/CreateUserDataSet.xml";

    private final String MODIFY_USER_DATASET = "ModifyUserDataset";

    private final String MODIFY_USER_DATASET_PATH = "/metadata/iam-features-requestactions/model-data/ModifyUserDataset.xml";

    /**
     * Null until getJAXBContext first runs; the context is then shared by the marshaller and
     * unmarshaller helpers.
     */
    private JAXBContext datasetJAXBContext = null;

    /**
     * @see RequestInternalService#getCompleteRequestData(String)
     */

    @Override
    public Request getCompleteRequestData(String reqID) throws RequestServiceException, NoRequestPermissionException {
        // Complete request Data details includes request Beneficiaries,request entities,requested Data, approval info
        RequestEngine engine = RequestEngine.getfeatureEngine();
        // The engine returns the request or null; a null result skips decryption and goes straight
        // back to the caller.
        Request req = engine.getRequestClone(reqID);
        if (req != null) {
            // Decrypts the request data on the returned object itself before the caller sees it.
            engine.decryptRequestData(req);
        }
        return req;

    }

    @SuppressWarnings("unused")
    private boolean isValidAttribute(final AttributeReference newUDF) {
        return true;
    }

    /**
     * Uses the DocumentBuilderFactory supplied by Platform, so parser settings come from the
     * platform rather than from here.
     */
    private Document getDocument(final File xmlDoc) throws ParserConfigurationException, SAXException, IOException {
        final DocumentBuilderFactory dbFactory = Platform.getDocumentBuilderFactory();
        final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        final Document doc = dBuilder.parse(xmlDoc);
        return doc;
    }

    @SuppressWarnings("unused")
    private void pushUpdatedDatasetToMDS(String datasetPath, MDSSession mdsSession, Document updatedDataset) throws MetadataExistsException, ReferenceException, UnsupportedUpdateException,
            ReadOnlyStoreException, MDSIOException, ConcurrentMOChangeException, ValidationException {
        // createMetadataObject only stages the document in the session; flushChanges must follow
        // to persist it.
        mdsSession.createMetadataObject(datasetPath, updatedDataset);
        mdsSession.flushChanges();
    }

    /**
     * Evicts the cache entry keyed by the create-user data set name, then deletes the given
     * metadata object from the session.
     */
    private void flushDatasetEntries(MDSSession mdsSession, MOReference moRef) throws UnsupportedUpdateException, ReadOnlyStoreException {
        final Cache cache = Cache.getInstance();
        cache.flushEntry(CREATE_USER_DATASET);
        mdsSession.deleteMetadataObject(moRef);
    }

    private RequestDataSet getUnMarshalledDataset(final String dataset, MDSInstance mdsInstance, MDSSession mdsSession, Schema schema)
            throws RequestServiceException {
        // Stays null and is returned as null when the MDS query finds no matching document.
        RequestDataSet requestDataSet = null;
        // Building the conditions to query the dataset
        QueryItem tag = new QueryItem("http://www.oracle.com/schema/oim/request", "request-data-set");
        QueryItem nameattr = new QueryItem("", "name");
        NameCondition filecondition = ConditionFactory.createNameCondition("/", "%", true);
        // Matches the element's unqualified name attribute against the requested data set name
        // using the "~=" operator.
        AttributeCondition attrcondition = ConditionFactory.createAttributeCondition(nameattr, "~=", dataset);
        ElementCondition mocondition = ConditionFactory.createElementCondition(tag, attrcondition);
        // A document qualifies only if it passes the name condition and contains a
        // request-data-set element whose name attribute matches.
        Condition condition = filecondition.and(mocondition);
        if (RequestLogger.DEBUG)
            RequestLogger.LOGGER.log(Level.FINE, "Dataset name " + dataset);

        DocumentQuery docQuery = QueryFactory.createDocumentQuery(mdsInstance, condition);
        Iterator<DocumentResult> results = docQuery.execute();
        // Only the first query result is read; any further matches are ignored.
        if (results.hasNext()) {
            DocumentResult er = results.next();
            MOReference moref = er.getMOName().getMDSReference().getMOReference();

            MetadataObject mobj = null;
            try {
                mobj = mdsSession.getMetadataObject(moref);
            } catch (MetadataNotFoundException e) {
                // A reference that cannot be loaded is reported as IAM-2050030 with the data set
                // name and the cause's message.
                final Serializable[] params = new Serializable[] { String.valueOf(dataset), e.getMessage() };
                throw new RequestServiceException("IAM-2050030",
                        LRB.DEFAULT.getString("IAM-2050030", params), params);
            }

            // Unmarshal the dataset
            Document modelXML = mobj.getDocument();
            try {
                Unmarshaller unmarshaller = getJAXBContext().createUnmarshaller();
                // The schema is applied only when one is given; with null, a warning is logged and
                // the document is unmarshalled without validation.
                if (schema != null) {
                    unmarshaller.setSchema(schema);
                } else {
                    // should we throw exception ?
                    final Object[] params = { "RequestDataSet.xsd", String.valueOf(dataset)};
                    RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050101", params);
                }
                requestDataSet = (RequestDataSet) unmarshaller.unmarshal(modelXML.getDocumentElement());
                // Reached only after a successful unmarshal, so a parse or validation failure
                // leaves the cache entry and the metadata object in place.
                flushDatasetEntries(mdsSession, mobj.getReference());
            } catch (final javax.xml.bind.JAXBException e) {
                // Message order: the JAXB message if present, else the linked SAXParseException
                // message, else the cause's text.
                String errorMessage = null;
                if (e.getMessage() == null) {
                    if (e.getLinkedException() != null && e.getLinkedException() instanceof SAXParseException) {
                        errorMessage = e.getLinkedException().getMessage();
                    } else {
                        errorMessage = e.getCause().toString();
                    }
                } else
                    errorMessage = e.getMessage();
                final Serializable[] params = new Serializable[] { String.valueOf(dataset), errorMessage };
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050031", params);
                throw new RequestServiceException("IAM-2050031",
                        LRB.DEFAULT.getString("IAM-2050031", params), params);
            } catch (Exception ex) {
                // Any other exception, including one from flushDatasetEntries, is rethrown with
                // only its localized message and no error code.
                throw new RequestServiceException(ex.getLocalizedMessage());
            }
        }

        return requestDataSet;
    }

    private Document marshallUpdatedDataset(final RequestDataSet dataset, final AttributeReference newUDF) throws RequestServiceException, ParserConfigurationException, SAXException, IOException {

        // Changes the caller's data set object: the new attribute is appended before marshalling
        // and stays even if marshalling fails.
        dataset.getAttributeReference().add(newUDF);
        Document doc;
        try {
            Marshaller marshaller = getJAXBContext().createMarshaller();
            // The DOM is obtained by marshalling to Dataset.xml in the working directory, parsing
            // that file back and then deleting it.
            File xmlDoc = new File("Dataset.xml");
            marshaller.marshal(dataset, xmlDoc);
            doc = getDocument(xmlDoc);
            xmlDoc.delete();
        } catch (final javax.xml.bind.JAXBException e) {
            String errorMessage = null;
            if (e.getMessage() == null) {
                if (e.getLinkedException() != null && e.getLinkedException() instanceof SAXParseException) {
                    errorMessage = e.getLinkedException().getMessage();
                } else {
                    errorMessage = e.getCause().toString();
                }
            } else
                errorMessage = e.getMessage();
            // The error is reported under the create-user data set name, whatever data set was
            // passed in.
            final Serializable[] params = new Serializable[] { String.valueOf(CREATE_USER_DATASET), errorMessage };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050031", params);
            throw new RequestServiceException("IAM-2050031",
                    LRB.DEFAULT.getString("IAM-2050031", params), params);

        }
        return doc;
    }

    /**
     * Built on the first call and kept in the field; later calls return the same context.
     */
    private JAXBContext getJAXBContext() throws JAXBException {
        if (datasetJAXBContext == null) {
            datasetJAXBContext = JAXBContext.newInstance(JAXB_REQ_DATASET_PACKAGE);
        }
        return datasetJAXBContext;
    }

    @Override
    public void updateRequestWithError(final String requestId, String errorMessage) throws RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        // The request is loaded by its ID only to get its numeric key, which the repository update
        // takes as a string.
        Request request = requestRepository.getRequest(requestId);
        requestRepository.updateRequestWithError(String.valueOf(request.getRequestKey()), errorMessage);
    }

    @Override
    public void updateRequestStatus(String requestID, String status) throws RequestServiceException {
        RequestEngine engine = RequestEngine.getfeatureEngine();
        engine.updateRequestStatusInternal(requestID, status);
    }

    @Override
    public void updateRequestStageAndStatus(String requestID, String status) throws RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request request = requestRepository.getRequest(requestID);
        // This update goes through a static engine method keyed by the request key, so the ID is
        // resolved to a key first.
        RequestEngine.updateRequestStageAndStatus(request.getRequestKey(), status);
    }

    @Override
    public Request getRequest(Long requestKey) throws RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        // Looks up by numeric key, unlike the other methods here, which take the string request
        // ID.
        return requestRepository.getRequestCloneWithTxn(requestKey);
    }

    @Override
    public void setDependsOnRequest(String requestId, String dependsOnRequestId) throws RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        // Both IDs go to the repository as given, without loading either request.
        requestRepository.updateDependsOnRequest(requestId, dependsOnRequestId);
    }

    @Override
    public void updateRequestEventID(String requestId, long eventId) throws RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request request = requestRepository.getRequest(requestId);
        // Resolves the request ID to its key, because the repository's event update works by key.
        requestRepository.updateRequestEventID(request.getRequestKey(), eventId);
    }

    @Override
    public void resumeOrchestration(String requestId) throws RequestServiceException {
        RequestEngine engine = RequestEngine.getfeatureEngine();
        engine.resumeOrchestration(requestId);
    }

    @Override
    public String createRequest(String requesterKey, RequestData requestData) throws RequestServiceException, InvalidRequestException, BulkEntitiesAddException,
        BulkBeneficiariesAddException, InvalidRequestDataException {

        RequestEngine reqEngine = RequestEngine.getfeatureEngine();
        Request request = reqEngine.createRequest(requesterKey, requestData);
        return request.getRequestID();
    }

    @Override
    public void updateRequestData(String reqId, List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities)
            throws RequestServiceException, InvalidRequestDataException {
        RequestEngine reqEngine = RequestEngine.getfeatureEngine();
        // Only beneficiaries and entities are updated here; the engine's remaining two parameters
        // get null and false.
        reqEngine.updateRequestData(reqId, beneficiaryEntities, entities, null, false);

    }

    @SuppressWarnings("unused")
    @Override
    public void invokeProvideInformationWorkflow(String reqId) throws RequestServiceException {
        ApprovalManager approvalManager = ApprovalManager.getInstance();
        approvalManager.initiateProvideInformationWorkflow(reqId);
    }

    @Override
    public boolean isAccountRequestPending(String beneficiaryKey, String appInstanceKey) throws RequestServiceException {
        // Only the request ID is needed to check for a pending request
        Set<String> returnAttributes = new HashSet<String>();
        // Only the request ID attribute is fetched, because the caller needs just the existence
        // check: any non-empty result gives true.
        returnAttributes.add("reqID");
        List<Request> requests = searchPendingAccountRequests(beneficiaryKey, appInstanceKey, returnAttributes);
        return requests != null && requests.size() > 0;
    }

    @Override
    public Request getPendingAccountRequest(String beneficiaryKey, String appInstanceKey) throws RequestServiceException {
        // Passes null for the return attributes, so the repository chooses which attributes to
        // fill.
        List<Request> requests = searchPendingAccountRequests(beneficiaryKey, appInstanceKey, null);
        if (requests != null && requests.size() != 0) {
            Request childOrSimpleRequest = null;
            for (Request request : requests) {
                // isParent is compared as a string, so a null value counts as not "false". For
                // results [parent P, child C], C is chosen; if no request has "false", the first
                // result is returned.
                if ("false".equals(request.isParent())) {
                    childOrSimpleRequest = request;
                    break;
                }
            }
            Request pendingRequest = (childOrSimpleRequest != null) ? childOrSimpleRequest : requests.get(0);
            return pendingRequest;
        } else {
            // A null or empty search result means there is no pending request.
            return null;
        }

    }

    private List<Request> searchPendingAccountRequests(String beneficiaryKey, String appInstanceKey, Set<String> returnAttributes) throws RequestServiceException {
        // All three expressions are joined with AND: same application instance, same beneficiary,
        // and request state PENDING.
        RequestSearchCriteria searchCriteria = new RequestSearchCriteria(RequestSearchCriteria.Operator.AND);
        searchCriteria.addExpression("ApplicationInstanceKey", appInstanceKey, RequestSearchCriteria.Operator.EQUAL);
        searchCriteria.addExpression("beneficiaryKey", beneficiaryKey, RequestSearchCriteria.Operator.EQUAL);
        searchCriteria.addExpression("requestState", "PENDING", RequestSearchCriteria.Operator.EQUAL);
        // send the requesterKey as null, since we need internal service for searching the pending account request
        RequestRepository requestRepository = RequestRepository.getInstance();
        List<Request> requests = requestRepository.search(searchCriteria, returnAttributes, null, "Internal");
        return requests;
    }

    @Override
    public void closeRequest(String reqId) throws RequestServiceException, AccessDeniedException {
    	RequestEngine engine = RequestEngine.getfeatureEngine();
    	// Closing goes through the engine's internal close path, with no requester passed in.
    	engine.closeRequestInternal(reqId);
    }

}
