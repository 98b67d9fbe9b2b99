/*
 * Serves one shared instance for storing requests and reading models. Reads go straight through
 * the session, while each change goes through change(), which reads the request in a fresh unit of
 * work, applies a lambda to the working copy and commits; only what the lambda altered is written.
 * Stage names and keys are resolved against the stage rows, which are read anew on each lookup.
 * Every method, and also ApprovalRepository, reaches the session through session(), so the request
 * descriptors are in place before the first query.
 */
package oracle.iam.request.repository;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.history.jaxb.RequestHistoryType;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.ApprovalData;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestHistory;
import oracle.iam.request.vo.RequestSearchCriteria;
import oracle.iam.request.vo.RequestStage;
import oracle.iam.request.vo.RequestTemplateAttribute;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sequencing.NativeSequence;
import org.eclipse.persistence.sessions.DatabaseSession;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * The stored requests, through the platform's persistence session (RequestMappings), and the
 * request models with their data sets, from the metadata store (RequestModels). A change is made
 * in a unit of work on a copy of the stored request and written when the unit commits; a "clone"
 * is such a copy whose changes are never written.
 */
public class RequestRepository {

    private static final RequestRepository INSTANCE = new RequestRepository();

    /** The statuses of requests that are over. */
    private static final List<String> CLOSED = List.of("Request Completed", "Request Withdrawn", "Request Closed",
                                                       "Request Failed", "Request Approval Rejected",
                                                       "Operation Approval Rejected");

    /**
     * The models are kept across calls, and RequestModels synchronizes its own access to them.
     */
    private final RequestModels models = new RequestModels();
    private Session session;

    public static RequestRepository getInstance() {
        return INSTANCE;
    }

    /** The persistence session, with the request descriptors added on its first use. */
    synchronized Session session() {
        Session current = Platform.getToplinkSession();
        // The comparison is by identity: when the platform hands out a session not seen before,
        // the sequence and all request descriptors are added to it again. A later call with the
        // same session returns it unchanged.
        if (current != session) {
            DatabaseSession database = (DatabaseSession) current;
            // An allocation size of 1 makes each new key come from the database sequence rather
            // than a preallocated block.
            database.getLogin().addSequence(new NativeSequence(RequestMappings.SEQUENCE, 1, false));
            database.addDescriptors(RequestMappings.project());
            // Sequencing is reset so that the sequence added just now is the one used for new
            // keys.
            database.getSequencingControl().resetSequencing();
            session = current;
        }
        return current;
    }

    /** A change of one stored request, written when it returns. */
    private interface Change {
        void apply(Request request) throws RequestServiceException;
    }

    /**
     * The text in what is used only for the not-found message. When the request is missing, or the
     * change throws, commit is never reached and nothing is written. The working copy is returned
     * after the commit.
     */
    private Request change(Expression which, String what, Change change) throws RequestServiceException {
        UnitOfWork uow = session().acquireUnitOfWork();
        Request request = (Request) uow.readObject(BasicRequest.class, which);
        if (request == null) {
            throw notFound(what);
        }
        change.apply(request);
        uow.commit();
        return request;
    }

    private static Expression byKey(long reqKey) {
        // Lookups by key use the field requestKey, and lookups by id use the query key reqID
        // declared in RequestMappings.
        return new ExpressionBuilder().get("requestKey").equal(reqKey);
    }

    private static Expression byId(String reqId) {
        return new ExpressionBuilder().get("reqID").equal(reqId);
    }

    private static RequestServiceException notFound(String reqId) {
        Serializable[] params = { reqId };
        return new RequestServiceException("IAM-2050072", LRB.DEFAULT.getString("IAM-2050072", params), params);
    }

    /* Reading requests */

    public Request getRequest(long reqKey) throws RequestServiceException {
        // The request is read outside any unit of work, so changing the object returned writes
        // nothing.
        Request request = (Request) session().readObject(BasicRequest.class, byKey(reqKey));
        if (request == null) {
            throw notFound(String.valueOf(reqKey));
        }
        return request;
    }

    public Request getRequest(String reqId) throws RequestServiceException {
        Request request = (Request) session().readObject(BasicRequest.class, byId(reqId));
        if (request == null) {
            throw notFound(reqId);
        }
        return request;
    }

    public Request getRequestClone(String reqId) throws RequestServiceException {
        // Unlike the method it calls, this throws instead of returning null for an unknown id.
        Request request = getRequestCloneWithTxn(reqId);
        if (request == null) {
            throw notFound(reqId);
        }
        return request;
    }

    /** A copy of the request, null when there is none. */
    public Request getRequestCloneWithTxn(String reqId) throws RequestServiceException {
        // Each call opens a new unit of work that is never kept or committed.
        return (Request) session().acquireUnitOfWork().readObject(BasicRequest.class, byId(reqId));
    }

    public Request getRequestCloneWithTxn(Long reqKey) throws RequestServiceException {
        return (Request) session().acquireUnitOfWork().readObject(BasicRequest.class, byKey(reqKey));
    }

    /** The requests that wait for the one of the id. */
    @SuppressWarnings("unchecked")
    public List<Request> getDependentRequests(String reqId) throws RequestServiceException {
        // The id is compared exactly, and the list is empty when no request waits.
        return (List<Request>) session().readAllObjects(BasicRequest.class,
                                                          new ExpressionBuilder().get("dependsOnRequestId").equal(reqId));
    }

    /** Reads the request anew into the session. */
    public void refreshSession(Request request) throws RequestServiceException {
        session().refreshObject(request);
    }

    /**
     * The requests that meet the criteria, each condition on a field of the request, of its
     * beneficiaries ("beneficiaryKey") or of their entities ("ApplicationInstanceKey"), or on
     * its state ("requestState": PENDING while it is not over). The return attributes, requester
     * and caller do not narrow it.
     */
    @SuppressWarnings("unchecked")
    public List<Request> search(RequestSearchCriteria criteria, Set<String> returnAttrs, String requesterKey, String caller)
        throws RequestServiceException {
        ExpressionBuilder request = new ExpressionBuilder();
        // Only the criteria reach the query; the other arguments do not take part in it.
        return (List<Request>) session().readAllObjects(BasicRequest.class, condition(request, criteria));
    }

    private static Expression condition(ExpressionBuilder request, RequestSearchCriteria criteria) {
        Object first = criteria.getFirstArgument();
        Object second = criteria.getSecondArgument();
        // A node whose first argument is a criteria and whose second is null is unwrapped, so
        // nesting like this adds no condition.
        if (first instanceof RequestSearchCriteria && second == null) {
            return condition(request, (RequestSearchCriteria) first);
        }
        switch (criteria.getOperator()) {
        case AND:
            // For AND and OR both arguments must be criteria; each side is built recursively and
            // then the two are combined.
            return condition(request, (RequestSearchCriteria) first).and(condition(request, (RequestSearchCriteria) second));
        case OR:
            return condition(request, (RequestSearchCriteria) first).or(condition(request, (RequestSearchCriteria) second));
        default:
            Expression field;
            if ("beneficiaryKey".equals(first)) {
                field = request.anyOf("beneficiaries").get("beneficiaryKey");
            } else if ("ApplicationInstanceKey".equals(first)) {
                // This compares only the entities of beneficiaries with type ApplicationInstance,
                // never the request-level entities, and it tests equality whatever the operator.
                Expression entity = request.anyOf("beneficiaries").anyOf("targetEntities");
                return entity.get("requestEntityType").equal(oracle.iam.platform.utils.vo.OIMType.ApplicationInstance)
                    .and(entity.get("entityKey").equal(second));
            } else if ("requestState".equals(first)) {
                // The state ignores the operator: PENDING matches statuses outside CLOSED, and any
                // other value matches those in it. A request with status "Request Completed" is
                // found by state COMPLETED but not by PENDING.
                Expression open = request.get("requestStatus").notIn(CLOSED);
                return "PENDING".equals(second) ? open : open.not();
            } else {
                // Any other first argument is a mapped field name of the request, such as
                // requestStatus. NOT_EQUAL negates, and every other operator compares for
                // equality.
                field = request.get((String) first);
            }
            return criteria.getOperator() == RequestSearchCriteria.Operator.NOT_EQUAL ? field.notEqual(second)
                : field.equal(second);
        }
    }

    /* Storing requests */

    /**
     * Stores the new request with its parts; a request without an id gets its key as id, one that
     * is not a bulk request's parent "false" as isParent. The stored copy is returned.
     */
    public Request createRequest(Request request) throws RequestServiceException {
        UnitOfWork uow = session().acquireUnitOfWork();
        // Registering the request makes its whole graph, with its parts, new objects in the unit,
        // and the copy returned is the one that is written.
        Request clone = (Request) uow.registerObject(request);
        // Keys are assigned before the commit so that a missing id can be taken from the key: a
        // request given key 42 gets id "42".
        uow.assignSequenceNumbers();
        if (clone.getRequestID() == null) {
            clone.setRequestID(String.valueOf(clone.getRequestKey()));
        }
        if (clone.getCreationDate() == null) {
            clone.setCreationDate(new Date());
        }
        if (clone.isParent() == null) {
            clone.setIsParent("false");
        }
        uow.commit();
        return clone;
    }

    /** A new request starts in the stage "Request Created", unless it is in one already. */
    public void setInitialRequestStage(Request request) throws RequestServiceException {
        // Only the object in memory changes, so the caller must store it. A missing stage row
        // named "Request Created" makes the lookup throw.
        if (request.getRequestStage() == null) {
            request.setRequestStage(getStageKey("Request Created"));
            request.setRequestStatus("Request Created");
        }
    }

    /** Deletes the draft request with its parts and its history. */
    public void deleteDraftRequest(final String reqId) throws RequestServiceException {
        UnitOfWork uow = session().acquireUnitOfWork();
        Request request = (Request) uow.readObject(BasicRequest.class, byId(reqId));
        if (request == null) {
            throw notFound(reqId);
        }
        // History rows are not parts of the request, so they are deleted explicitly by its key;
        // the request's parts go with the request through private ownership. One commit writes all
        // these deletions together.
        uow.deleteAllObjects(uow.readAllObjects(RequestHistory.class,
                                                new ExpressionBuilder().get("requestKey").equal(request.getRequestKey())));
        uow.deleteObject(request);
        uow.commit();
    }

    /** The draft takes the data of the updated request; the stored copy is returned. */
    public Request updateDraftRequest(String reqId, final Request updated) throws RequestServiceException {
        // Id, key, stage and status of the stored draft are kept, and the listed fields and lists
        // are taken from the updated request.
        return change(byId(reqId), reqId, request -> {
            request.setRequestModelName(updated.getRequestModelName());
            request.setRequesterKey(updated.getRequesterKey());
            request.setJustification(updated.getJustification());
            request.setExecutionDate(updated.getExecutionDate());
            request.setCreationDate(updated.getCreationDate());
            request.setIsParent(updated.isParent() == null ? "false" : updated.isParent());
            request.setBeneficiaries(updated.getBeneficiaries());
            request.setTargetEntities(updated.getTargetEntities());
            request.setTemplateAttributes(updated.getTemplateAttributes());
            // These three calls run after the lists are replaced, on the working copy, before the
            // commit.
            request.updateBeneficiaries();
            request.updateEntities();
            request.updateTemplateAttributes();
        });
    }

    public void updateRequestStageAndStatus(long reqKey, final String stage, final String status) throws RequestServiceException {
        // The stage key is resolved before the unit opens, so an unknown stage name throws before
        // the request is read.
        final Long stageKey = getStageKey(stage);
        change(byKey(reqKey), String.valueOf(reqKey), request -> {
            request.setRequestStage(stageKey);
            request.setRequestStatus(status);
        });
    }

    public void updateRequestStatus(long reqKey, final String status) throws RequestServiceException {
        change(byKey(reqKey), String.valueOf(reqKey), request -> request.setRequestStatus(status));
    }

    public void updateRequestOrchID(long reqKey, final long orchId) throws RequestServiceException {
        change(byKey(reqKey), String.valueOf(reqKey), request -> request.setOrchID(orchId));
    }

    public void updateRequestEventID(long reqKey, final long eventId) throws RequestServiceException {
        change(byKey(reqKey), String.valueOf(reqKey), request -> request.setEventID(eventId));
    }

    public void updateRequestEndDate(long reqKey, final Date endDate) throws RequestServiceException {
        change(byKey(reqKey), String.valueOf(reqKey), request -> request.setEndDate(endDate));
    }

    /** Keeps the failure text on the request of the key (given as text). */
    public void updateRequestWithError(String reqKey, final String errorMessage) throws RequestServiceException {
        // The key given as text is parsed first; a non-numeric key throws NumberFormatException
        // before any lookup.
        change(byKey(Long.parseLong(reqKey)), reqKey, request -> request.setErrorMessage(errorMessage));
    }

    public void updateDependsOnRequest(String reqId, final String dependsOnRequestId) throws RequestServiceException {
        change(byId(reqId), reqId, request -> request.setDependsOnRequestId(dependsOnRequestId));
    }

    public void insertBeneficiary(long reqKey, final Beneficiary beneficiary) throws RequestServiceException {
        // The beneficiary is added to the working copy's owned list, so on commit it is inserted
        // with this request's key.
        change(byKey(reqKey), String.valueOf(reqKey), request -> request.getBeneficiaries().add(beneficiary));
    }

    public void insertEntity(long reqKey, final RequestEntity entity) throws RequestServiceException {
        change(byKey(reqKey), String.valueOf(reqKey), request -> {
            request.getTargetEntities().add(entity);
            request.updateEntities();
        });
    }

    public void deleteBeneficiary(long reqKey, final String beneficiaryKey) throws RequestServiceException {
        // Every beneficiary with the key is removed, and private ownership deletes their rows and
        // entities on commit.
        change(byKey(reqKey), String.valueOf(reqKey),
               request -> request.getBeneficiaries().removeIf(b -> beneficiaryKey.equals(b.getBeneficiaryKey())));
    }

    public void deleteRequestedEntity(long reqKey, final RequestEntity entity) throws RequestServiceException {
        // Entities match by type, ignoring case, and by key compared as text; every match is
        // removed.
        change(byKey(reqKey), String.valueOf(reqKey), request -> request.getTargetEntities().removeIf(e -> same(e, entity)));
    }

    private static boolean same(RequestEntity a, RequestEntity b) {
        // Comparing keys as text makes a numeric key 5 and a textual "5" equal, and two null keys
        // equal as "null".
        return a.getEntityType().equalsIgnoreCase(b.getEntityType()) && String.valueOf(a.getEntityKey()).equals(String.valueOf(b.getEntityKey()));
    }

    private static boolean same(RequestBeneficiaryEntity a, RequestBeneficiaryEntity b) {
        return a.getEntityType().equalsIgnoreCase(b.getEntityType()) && String.valueOf(a.getEntityKey()).equals(String.valueOf(b.getEntityKey()));
    }

    /**
     * Gives the entities of the request that are the given one the values of its attributes (in
     * memory: the request is a clone) and answers them.
     */
    public List<RequestBeneficiaryEntity> updateMatchedEntity(String reqId, RequestBeneficiaryEntity entity,
                                                              List<RequestBeneficiaryEntity> entities) {
        // The request id is not used, every matching entity is merged and all matches are
        // returned; the entities are changed in memory only.
        List<RequestBeneficiaryEntity> matched = new ArrayList<RequestBeneficiaryEntity>();
        for (RequestBeneficiaryEntity stored : entities) {
            if (same(stored, entity)) {
                merge(stored.getEntityData(), entity.getEntityData());
                matched.add(stored);
            }
        }
        return matched;
    }

    public List<RequestEntity> updateMatchedEntity(String reqId, List<RequestEntity> entities, RequestEntity entity) {
        List<RequestEntity> matched = new ArrayList<RequestEntity>();
        for (RequestEntity stored : entities) {
            if (same(stored, entity)) {
                // Unlike the beneficiary version, this also copies the list of values of
                // multi-valued attributes.
                mergeEntityData(stored.getEntityData(), entity.getEntityData());
                matched.add(stored);
            }
        }
        return matched;
    }

    /** Stores the values of the given beneficiary entities' attributes on the request's ones. */
    public void updateBeneficiaryData(String reqId, final List<RequestBeneficiaryEntity> entities) throws RequestServiceException {
        // Each given entity is merged into every matching entity of every beneficiary of the
        // stored request, and the commit of change() writes the merged values.
        change(byId(reqId), reqId, request -> {
            for (Beneficiary beneficiary : request.getBeneficiaries()) {
                for (RequestBeneficiaryEntity entity : entities) {
                    updateMatchedEntity(reqId, entity, beneficiary.getTargetEntities());
                }
            }
        });
    }

    public void updateEntityData(String reqId, final List<RequestEntity> entities) throws RequestServiceException {
        change(byId(reqId), reqId, request -> {
            for (RequestEntity entity : entities) {
                // The list of matches returned is not needed here; the merge changes the working
                // copy in place.
                updateMatchedEntity(reqId, request.getTargetEntities(), entity);
            }
        });
    }

    /** Stores the values of the attributes on every entity of the request's beneficiaries. */
    public void updateRequestBeneficiaryData(long reqKey, final List<RequestBeneficiaryEntityAttribute> attributes)
        throws RequestServiceException {
        // The same attributes are merged into each entity of each beneficiary. For example,
        // "Title" present on entity A updates its value, while on entity B, where it is absent, it
        // is appended.
        change(byKey(reqKey), String.valueOf(reqKey), request -> {
            for (Beneficiary beneficiary : request.getBeneficiaries()) {
                for (RequestBeneficiaryEntity entity : beneficiary.getTargetEntities()) {
                    merge(entity.getEntityData(), attributes);
                }
            }
        });
    }

    /** Gives the request (in memory) the additional attributes, by name. */
    public void updateRequestAdditonalAttributes(Request request, List<RequestTemplateAttribute> attributes) {
        for (RequestTemplateAttribute attribute : attributes) {
            boolean found = false;
            for (RequestTemplateAttribute stored : request.getTemplateAttributes()) {
                // Every stored attribute of the same name gets the value, and an attribute without
                // such a name is appended; the request is changed in memory only.
                if (stored.getName().equals(attribute.getName())) {
                    stored.setValue(attribute.getValue());
                    found = true;
                }
            }
            if (!found) {
                request.getTemplateAttributes().add(attribute);
            }
        }
    }

    public void updateAdditionalAttributes(String reqId, final List<RequestTemplateAttribute> attributes)
        throws RequestServiceException {
        // Wrapping the in-memory merge in change() makes it act on the stored request and be
        // written.
        change(byId(reqId), reqId, request -> updateRequestAdditonalAttributes(request, attributes));
    }

    private static void merge(List<RequestBeneficiaryEntityAttribute> stored, List<RequestBeneficiaryEntityAttribute> given) {
        for (RequestBeneficiaryEntityAttribute attribute : given) {
            boolean found = false;
            for (RequestBeneficiaryEntityAttribute old : stored) {
                // Names are compared exactly and each match takes only the single value; the list
                // of values is left as it was.
                if (old.getName().equals(attribute.getName())) {
                    old.setValue(attribute.getValue());
                    found = true;
                }
            }
            if (!found) {
                stored.add(attribute);
            }
        }
    }

    private static void mergeEntityData(List<RequestEntityAttribute> stored, List<RequestEntityAttribute> given) {
        for (RequestEntityAttribute attribute : given) {
            boolean found = false;
            for (RequestEntityAttribute old : stored) {
                if (old.getName().equals(attribute.getName())) {
                    old.setValue(attribute.getValue());
                    old.setValues(attribute.getValues());
                    found = true;
                }
            }
            if (!found) {
                stored.add(attribute);
            }
        }
    }

    /* History and stages */

    /** Stores a change of the request, made by the signed-in user. */
    public void storeRequestHistory(long reqKey, RequestHistoryType modifications, String modificationType)
        throws RequestServiceException {
        // The user is the key from the calling context's user details, read as text.
        storeRequestHistory(reqKey, (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()),
                            modifications, modificationType);
    }

    public void storeRequestHistory(long reqKey, String modifiedBy, RequestHistoryType modifications, String modificationType)
        throws RequestServiceException {
        RequestHistory history = new RequestHistory();
        history.setRequestKey(reqKey);
        history.setModifiedBy(modifiedBy);
        history.setModifiedOn(new Date());
        history.setModificationType(modificationType);
        // The changes are turned into XML before the unit opens, so a failed conversion stores no
        // history row.
        history.setModifications(toXml(modifications));
        UnitOfWork uow = session().acquireUnitOfWork();
        uow.registerNewObject(history);
        uow.commit();
    }

    private static String toXml(RequestHistoryType modifications) throws RequestServiceException {
        try {
            StringWriter xml = new StringWriter();
            // The object is wrapped in a JAXBElement so that it is written under the root name
            // RequestHistory.
            JAXBContext.newInstance(RequestHistoryType.class).createMarshaller().marshal(
                new JAXBElement<RequestHistoryType>(new QName("RequestHistory"), RequestHistoryType.class, modifications), xml);
            return xml.toString();
        } catch (JAXBException e) {
            Serializable[] params = { e.getMessage() };
            throw new RequestServiceException("IAM-2050071", LRB.DEFAULT.getString("IAM-2050071", params), params, e);
        }
    }

    /** The stages a request goes through, in the order of their keys. */
    @SuppressWarnings("unchecked")
    public List<RequestStage> getRequestStages() throws RequestServiceException {
        // The query bypasses the per-class reads above only to add the ordering by stage key.
        ReadAllQuery query = new ReadAllQuery(RequestStage.class);
        query.addAscendingOrdering("stageKey");
        return (List<RequestStage>) session().executeQuery(query);
    }

    private Long getStageKey(String stageName) throws RequestServiceException {
        // The stages are read anew on each call and the name is compared exactly, case included;
        // an unknown name throws.
        for (RequestStage stage : getRequestStages()) {
            if (stage.getStageName().equals(stageName)) {
                return stage.getStageKey();
            }
        }
        Serializable[] params = { stageName };
        throw new RequestServiceException("IAM-2050037", LRB.DEFAULT.getString("IAM-2050037", params), params);
    }

    private String getStageName(Long stageKey) throws RequestServiceException {
        for (RequestStage stage : getRequestStages()) {
            if (stage.getStageKey().equals(stageKey)) {
                return stage.getStageName();
            }
        }
        // Unlike the lookup by name, an unknown or null key gives null rather than an exception.
        return null;
    }

    public String getRequestStageById(String reqId) throws RequestServiceException {
        // The request must exist, since getRequest throws for an unknown id.
        return getStageName(getRequest(reqId).getRequestStage());
    }

    public String getRequestStageByKey(long reqKey) throws RequestServiceException {
        return getStageName(getRequest(reqKey).getRequestStage());
    }

    /** The instances of approval workflows of the request that wait for an outcome. */
    public List<String> getPendingRequestWorkflowInstances(String reqId) throws RequestServiceException {
        List<String> instances = new ArrayList<String>();
        // The approvals come with the request, ordered by their keys, and only those whose status
        // is exactly "Pending" are kept.
        for (ApprovalData approval : getRequest(reqId).getApprovalData()) {
            if ("Pending".equals(approval.getStatus())) {
                instances.add(approval.getApprovalInstanceID());
            }
        }
        return instances;
    }

    /* Models and data sets */

    public RequestModel getRequestModel(String modelName) throws RequestServiceException {
        return models.getModel(modelName);
    }

    /** The names of the models that are not deprecated. */
    public List<String> getModelNames() throws RequestServiceException {
        return getModelNames("*");
    }

    /** The names of the models that are not deprecated and match the pattern ("*" for any text). */
    public List<String> getModelNames(String searchStr) throws RequestServiceException {
        // The search text is quoted literally and each asterisk closes the quote, adds .* and
        // reopens it; the whole name must match, ignoring case. For example, "*role*" matches
        // "Assign Roles" but not "Roleplay X" only if it lacks "role"; a dot in the text stays a
        // dot rather than a wildcard.
        Pattern pattern = Pattern.compile(("\\Q" + searchStr + "\\E").replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
        List<String> names = new ArrayList<String>();
        for (String name : getAllModelNames()) {
            // Each name's model is looked up again to test its deprecated flag; the first of these
            // calls loads the models.
            if (!models.getModel(name).isDeprecated() && pattern.matcher(name).matches()) {
                names.add(name);
            }
        }
        return names;
    }

    public List<String> getAllModelNames() throws RequestServiceException {
        return models.getModelNames();
    }

    /** The data set of the model for entities of the type and sub type (any sub type when null). */
    public RequestDataSet getRequestDataSet(String modelName, String entityType, String entitySubType)
        throws RequestServiceException {
        return models.getDataSet(modelName, entityType, entitySubType);
    }

    /** The data set of the entity, from the model of its type and operation. */
    public RequestDataSet getRequestDataSet(RequestEntity entity) throws RequestServiceException {
        // The model name comes from RequestUtil's getRequestType for the entity's type and
        // operation; the data set is then chosen by type and sub type in that model.
        return getRequestDataSet(RequestUtil.getInstance().getRequestType(entity.getEntityType(), entity.getOperation()),
                                 entity.getEntityType(), entity.getEntitySubType());
    }

    public RequestDataSet getRequestDataSet(RequestBeneficiaryEntity entity) throws RequestServiceException {
        return getRequestDataSet(RequestUtil.getInstance().getRequestType(entity.getEntityType(), entity.getOperation()),
                                 entity.getEntityType(), entity.getEntitySubType());
    }

    /** The data set of the attributes common to the resources that the model requests; null if none. */
    public RequestDataSet getResourceCommonDataSet(String modelName) throws RequestServiceException {
        // The common sub type excludes the sets without a sub type in getDataSet, so only a data
        // set marked "common" for Resource is returned.
        return models.getDataSet(modelName, "Resource", RequestModels.COMMON);
    }
}
