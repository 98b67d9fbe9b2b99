package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.AsyncEventException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.OrchestrationException;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.ChildTableRecord;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.orchestration.RequestOrchestration;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

public class RequestEngine {


    /**
     * Returns null when the model names no orchestration, and the caller then falls back to the
     * default orchestration. Any failure while loading or running the plugin becomes IAM-2050208
     * with the cause attached.
     */
    private Orchestration getOrchestrationFromPlugin(Request request, RequestModel model) throws RequestServiceException {
        Orchestration orchestration = null;
        if (model.getOrchestration() != null) {
            try {
                RequestOrchestration orchPlugin = getOrchestrationPlugin(request, model);
                orchestration = orchPlugin.createOrchestration(request);
            } catch (Exception e) {
                Serializable[] params = {model.getName(), String.valueOf(request.getRequestKey())};
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050208", params);
                RequestServiceException requestServiceException = new RequestServiceException("IAM-2050208",
                        LRB.DEFAULT.getString("IAM-2050208", params), params, e);
                throw (requestServiceException);
            }
        }
        return orchestration;
    }

    /**
     * Return the plugin instance associated with the request model
     *
     * @param request request object
     * @param model   request model object
     * @return RequestOrchestration plugin for the model
     * @throws RequestServiceException if the plugin cannot be loaded
     */
    private RequestOrchestration getOrchestrationPlugin(Request request, RequestModel model)
            throws RequestServiceException {
        // Returns null when the model names no orchestration, and throws when the registry has no
        // instance for the plugin class.
        RequestOrchestration orchPlugin = null;
        if (model.getOrchestration() != null) {
            try {
                PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
                orchPlugin = (RequestOrchestration) pluginRegistry
                        .getPluginInstance(RequestOrchestration.class.getName(), model.getOrchestration()
                                .getPluginClassName());
                if (orchPlugin == null) {
                    Serializable[] params = {String.valueOf(request.getRequestKey())};
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050210", params);
                    throw (new RequestServiceException("IAM-2050210", LRB.DEFAULT.getString("IAM-2050210", params),
                            params));
                }

            } catch (Exception e) {
                Serializable[] params = {model.getName(), String.valueOf(request.getRequestKey())};
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050208", params);
                throw (new RequestServiceException("IAM-2050208", LRB.DEFAULT.getString("IAM-2050208", params), params));
            }
        }

        return orchPlugin;
    }

    /**
     * Return the default orchestration prepared from the request and model information
     */
    private Orchestration prepareDefaultOrchestration(Request request, RequestModel model, boolean isBulk)
            throws RequestServiceException {
        OrchestrationTarget target = null;
        Orchestration orchestration = null;
        // A create request targets only the entity type. Any other request uses the key of the
        // first target entity, falling back to the first beneficiary's first target entity. The
        // key stays null when neither exists.
        if (model.isCreateRequest()) {
            target = new EntityOrchestration(model.getEntityType());
        } else {
            String targetEntityKey = null;
            if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
                targetEntityKey = String.valueOf(request.getTargetEntities().get(0).getEntityKey());
            } else if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0
                    && request.getBeneficiaries().get(0).getTargetEntities() != null
                    && request.getBeneficiaries().get(0).getTargetEntities().size() > 0) {
                targetEntityKey = String.valueOf(request.getBeneficiaries().get(0).getTargetEntities().get(0)
                        .getEntityKey());
            }
            target = new EntityOrchestration(model.getEntityType(), targetEntityKey);
        }
        // Use default orchestration
        orchestration = new Orchestration(model.getOperation(), false, target);
        HashMap<String, Serializable> orchParams = prepareRequestOrchestrationParameters(request, model);
        if (orchParams != null && orchParams.size() > 0) {
            orchestration.setParameter(orchParams);
        }
        return orchestration;
    }

    /**
     * A bulk orchestration always creates a "BulkRequest" entity. Target user ids come from User
     * beneficiaries first, then from User target entities with a non-null key. Duplicates are
     * kept, and the array is empty when neither list yields an id.
     */
    private Orchestration prepareDefaultBulkRequestOrchestration(Request request) {
        OrchestrationTarget target = null;
        Orchestration orchestration = null;
        target = new EntityOrchestration("BulkRequest");
        orchestration = new Orchestration("CREATE", false, target);
        List<String> targetUserIds = new ArrayList<String>();
        List<Beneficiary> beneficiaries = request.getBeneficiaries();
        if (beneficiaries != null && beneficiaries.size() > 0) {
            for (Beneficiary beneficiary : beneficiaries) {
                if ("User".equals(beneficiary.getBeneficiaryType())) {
                    targetUserIds.add(beneficiary.getBeneficiaryKey());
                }
            }
        }
        List<RequestEntity> entities = request.getTargetEntities();
        if (entities != null && entities.size() > 0) {
            for (RequestEntity entity : entities) {
                if (OIMType.User.equals(entity.getRequestEntityType()) && entity.getEntityKey() != null) {
                    targetUserIds.add(entity.getEntityKey());
                }
            }
        }
        orchestration.setTargetUserIds(targetUserIds.toArray(new String[targetUserIds.size()]));
        return orchestration;
    }

    /**
     * Only one entity feeds the parameters. That is the first request-level target entity or, when
     * there is none, the first beneficiary's first target entity, so request-level entities take
     * precedence. Always returns a map, which is empty when neither exists. Entity data must not
     * be null. Attribute names with no reference in the data set are dropped.
     */
    public HashMap<String, Serializable> prepareRequestOrchestrationParameters(Request request, RequestModel model)
            throws RequestServiceException {
        HashMap<String, Serializable> orchParams = new HashMap<String, Serializable>();
        if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
            // prepare request entity data to use context params
            RequestEntity reqEntity = request.getTargetEntities().get(0);
            RequestDataSet requestDataSet = getRequestDataSet(reqEntity);
            List<RequestEntityAttribute> attributes = reqEntity.getEntityData();
            List<String> childAttrNames = new ArrayList<String>();
            for (RequestEntityAttribute attribute : attributes) {
                AttributeReference attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                if (attribute.hasChild()) {
                    if (!childAttrNames.contains(attribute.getName())) {
                        childAttrNames.add(attribute.getName());
                    }
                } else {
                    if (attrRef != null) {
                        // Multi-valued values are copied into a new ArrayList so the map holds a
                        // Serializable list under the reference name.
                        if (attrRef.isMultiValued() && attribute.getValues() != null) {
                            ArrayList<Serializable> values = new ArrayList<Serializable>();
                            values.addAll((List) attribute.getValues());
                            orchParams.put(attrRef.getAttrRef(), values);
                        } else {
                            orchParams.put(attrRef.getAttrRef(), attribute.getValue());
                        }
                    }
                }
            }
            // Child attribute names are kept in first-seen order without duplicates. Every row
            // carrying a name is then gathered into one list stored under that name's reference.
            if (childAttrNames.size() > 0) {
                for (String childAttrName : childAttrNames) {
                    ArrayList<ChildTableRecord> childTableRecords = new ArrayList<ChildTableRecord>();
                    AttributeReference attrRef = null;
                    for (RequestEntityAttribute attribute : attributes) {
                        if (attribute.getName().equals(childAttrName)) {
                            attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                            if (attrRef != null) {
                                ChildTableRecord childTableRecord = new ChildTableRecord();
                                if (attribute.getAction() != null) {
                                    // The action is mapped to ChildTableRecord.ACTION by its name.
                                    // A name with no matching constant makes valueOf throw
                                    // IllegalArgumentException.
                                    childTableRecord.setAction(ChildTableRecord.ACTION.valueOf(attribute.getAction()
                                            .toString()));
                                }
                                childTableRecord.setRowKey(attribute.getRowKey());
                                HashMap<String, Object> childData = new HashMap<String, Object>();
                                List<RequestEntityAttribute> childAttrs = attribute.getChildAttributes();
                                for (RequestEntityAttribute childAttr : childAttrs) {
                                    AttributeReference childAttrRef = getAttributeReference(childAttr.getName(),
                                            requestDataSet);
                                    if (childAttrRef != null) {
                                        childData.put(childAttrRef.getAttrRef(), childAttr.getValue());
                                    }
                                }
                                childTableRecord.setChildData(childData);
                                childTableRecords.add(childTableRecord);
                            }
                        }
                    }
                    // attrRef holds the lookup from the last row with this name. If no row
                    // resolved, the record list is not stored at all.
                    if (attrRef != null) {
                        orchParams.put(attrRef.getAttrRef(), childTableRecords);
                    }
                }
            }
        } else if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0
                && request.getBeneficiaries().get(0).getTargetEntities() != null
                && request.getBeneficiaries().get(0).getTargetEntities().size() > 0) {
            // prepare request entity data to use context params
            RequestBeneficiaryEntity reqEntity = request.getBeneficiaries().get(0).getTargetEntities().get(0);
            RequestDataSet requestDataSet = getRequestDataSet(reqEntity);
            // These fixed keys are put before the attributes, so an attribute whose reference has
            // the same name overwrites them.
            orchParams.put("$BeneficiaryKey$", request.getBeneficiaries().get(0)
                    .getBeneficiaryKey());
            orchParams.put("$BeneficiaryType$", request.getBeneficiaries().get(0)
                    .getBeneficiaryType());
            orchParams.put("$ResourceName$", request.getBeneficiaries().get(0).getTargetEntities()
                    .get(0).getEntitySubType());
            List<RequestBeneficiaryEntityAttribute> attributes = reqEntity.getEntityData();
            List<String> childAttrNames = new ArrayList<String>();
            for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                AttributeReference attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                if (attribute.hasChild()) {
                    if (!childAttrNames.contains(attribute.getName())) {
                        childAttrNames.add(attribute.getName());
                    }
                } else {
                    if (attrRef != null) {
                        // Unlike the request-level branch, multi-valued attributes are not
                        // expanded here; only getValue is stored.
                        orchParams.put(attrRef.getAttrRef(), attribute.getValue());
                    }
                }
            }
            if (childAttrNames.size() > 0) {
                for (String childAttrName : childAttrNames) {
                    ArrayList<ChildTableRecord> childTableRecords = new ArrayList<ChildTableRecord>();
                    AttributeReference attrRef = null;
                    for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                        if (attribute.getName().equals(childAttrName)) {
                            attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                            if (attrRef != null) {
                                ChildTableRecord childTableRecord = new ChildTableRecord();
                                if (attribute.getAction() != null) {
                                    childTableRecord.setAction(ChildTableRecord.ACTION.valueOf(attribute.getAction()
                                            .toString()));
                                }
                                childTableRecord.setRowKey(attribute.getRowKey());
                                HashMap<String, Object> childData = new HashMap<String, Object>();
                                List<RequestBeneficiaryEntityAttribute> childAttrs = attribute.getChildAttributes();
                                for (RequestBeneficiaryEntityAttribute childAttr : childAttrs) {
                                    AttributeReference childAttrRef = getAttributeReference(childAttr.getName(),
                                            requestDataSet);
                                    if (childAttrRef != null) {
                                        childData.put(childAttrRef.getAttrRef(), childAttr.getValue());
                                    }
                                }
                                childTableRecord.setChildData(childData);
                                childTableRecords.add(childTableRecord);
                            }
                        }
                    }
                    if (attrRef != null) {
                        orchParams.put(attrRef.getAttrRef(), childTableRecords);
                    }
                }
            }
        }
        return orchParams;
    }

    /**
     * For an application instance request with exactly one beneficiary, the beneficiary's target
     * entities are swapped for the given list, the parameters are updated, and the original list
     * is put back on normal return. In every other case the given list is ignored.
     */
    private void updateOrchestrationParameters(Request request, HashMap<String, Serializable> orchParams,
            List<RequestBeneficiaryEntity> beneficiaryEntities) throws RequestServiceException {
        // For application instance requests with a single beneficiary, temporarily use the given entities
        if (isEntityTypeAppInstance(request) && request.getBeneficiaries()!= null
                && request.getBeneficiaries().size() == 1 ) {
            List<RequestBeneficiaryEntity> origBeneficiaryEntities = request.getBeneficiaries().get(0).getTargetEntities();
            request.getBeneficiaries().get(0).setTargetEntities(beneficiaryEntities);
            updateOrchestrationParameters(request,orchParams);
            request.getBeneficiaries().get(0).setTargetEntities(origBeneficiaryEntities);
        }else{
            updateOrchestrationParameters(request,orchParams);
        }
    
    }

    /**
     * When the model names a plugin class, the plugin alone updates the parameters and the default
     * update is skipped.
     */
    public void updateOrchestrationParameters(Request request, HashMap<String, Serializable> orchParams)
            throws RequestServiceException {
        RequestModel model = getRequestModel(request.getRequestModelName());

        boolean isBulk = false;
        // isParent returns a string, and only the exact value "true" marks the request as bulk.
        if (request.isParent().equals("true")) {
            isBulk = true;
        }

        oracle.iam.request.model.vo.Orchestration modelOrchestration = model.getOrchestration();
        String orchstrationClass = null;
        if (modelOrchestration != null) {
            orchstrationClass = modelOrchestration.getPluginClassName();
        }
        RequestOrchestration orchPlugin = null;
        if (orchstrationClass != null) {
            orchPlugin = getOrchestrationPlugin(request, model);
        }

        if (orchPlugin != null) {
            orchPlugin.updateOrchestrationParameters(request, orchParams);
        } else {
            updateRequestOrchestrationParameters(request, model, isBulk, orchParams);
        }
    }
   
    /**
     * True when any target entity of any beneficiary has the type value "ApplicationInstance".
     * Null entities and null types are skipped, and a null request or an empty beneficiary list
     * gives false.
     */
    public boolean isEntityTypeAppInstance(Request request){
        
        if(null!=request && null!=request.getBeneficiaries() && request.getBeneficiaries().size()>0){
            List<Beneficiary> beneficiaries = request.getBeneficiaries();
            for(int i=0;i<beneficiaries.size();i++){
                Beneficiary beneficiary = beneficiaries.get(i);
                List<RequestBeneficiaryEntity> bTargetEntities = beneficiary.getTargetEntities();
                if(null!=bTargetEntities && bTargetEntities.size() > 0){
                    for(int j=0;j<bTargetEntities.size();j++){
                        RequestBeneficiaryEntity bTargetEntity = bTargetEntities.get(j);
                        if(null!=bTargetEntity && null!=bTargetEntity.getRequestEntityType() && "ApplicationInstance".equals(bTargetEntity.getRequestEntityType().getValue())){
                            return true;
                        }
                    } 
                }
            }
        }
        return false;
    }
    

    /**
     * Bulk requests add nothing. Otherwise only non-child attributes with a non-null value and a
     * resolvable reference are written. Matching keys are overwritten and all other entries in
     * orchParams are kept. The source entity is chosen as in
     * prepareRequestOrchestrationParameters.
     */
    public void updateRequestOrchestrationParameters(Request request, RequestModel model, boolean isBulk,
            HashMap<String, Serializable> orchParams) throws RequestServiceException {
        if (!isBulk && request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
            // prepare request entity data to use context params
            RequestEntity reqEntity = request.getTargetEntities().get(0);
            RequestDataSet requestDataSet = getRequestDataSet(reqEntity);
            List<RequestEntityAttribute> attributes = reqEntity.getEntityData();
            for (RequestEntityAttribute attribute : attributes) {
                AttributeReference attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                if (attrRef != null && !attribute.hasChild() && attribute.getValue() != null) {
                    orchParams.put(attrRef.getAttrRef(), attribute.getValue());
                }
            }
        } else if (!isBulk && request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0
                && request.getBeneficiaries().get(0).getTargetEntities() != null
                && request.getBeneficiaries().get(0).getTargetEntities().size() > 0) {
            // prepare request entity data to use context params
            RequestBeneficiaryEntity reqEntity = request.getBeneficiaries().get(0).getTargetEntities().get(0);
            RequestDataSet requestDataSet = getRequestDataSet(reqEntity);
            List<RequestBeneficiaryEntityAttribute> attributes = reqEntity.getEntityData();
            for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                AttributeReference attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                if (attrRef != null && !attribute.hasChild() && attribute.getValue() != null) {
                    orchParams.put(attrRef.getAttrRef(), attribute.getValue());
                }
            }
        }
    }


    /**
     * Pushes a request context keyed by the request key before adding request data and building
     * the orchestration, so both happen inside that context. The pop at the end is reached only
     * after orchestrate returns and its result is handled.
     */
    private void initiateOrchestration(Request request, RequestModel model, boolean isBulk)
            throws RequestServiceException {

        ContextManager.pushContext(String.valueOf(request.getRequestKey()), ContextManager.ContextTypes.REQUEST,
                request.getRequestModelName());
        addRequestDataToContext(request);
        Orchestration orchestration = null;
        // Create orchestration to send to orchestration engine
        if (isBulk) {
            // Bulk requests never consult the model's plugin.
            orchestration = prepareDefaultBulkRequestOrchestration(request);
        } else {
            orchestration = getOrchestrationFromPlugin(request, model);
            if (orchestration == null) {
                orchestration = prepareDefaultOrchestration(request, model, isBulk);
            }
        }

        // Submit orchestration to be processed.
        OrchestrationEngine orchestrationEngine = (OrchestrationEngine) Platform
                .getService(OrchestrationEngine.class);
        try {
            OrchestrationResult result = orchestrationEngine.orchestrate(orchestration);
            if (request != null) {
                // The engine's process id is stored on the request before the result is handled.
                RequestRepository.getInstance().updateRequestOrchID(request.getRequestKey(), result.getProcessId());
            }
            handleOrchResult(result, orchestrationEngine, true, request);
        } catch (PreviewFailedException e) {
            Serializable[] params = {String.valueOf(request.getRequestID()), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050220", params);
            // The log gets the plain message, while the thrown exception carries the localized
            // one.
            params = new Serializable[]{String.valueOf(request.getRequestID()), e.getLocalizedMessage()};
            RequestServiceException requestServiceException = new RequestServiceException("IAM-2050220",
                    LRB.DEFAULT.getString("IAM-2050220", params), params, e);
            throw (requestServiceException);
        } catch (ValidationFailedException e) {
            // Validation and async failures store the process id from the exception and mark the
            // request failed before rethrowing.
            RequestRepository.getInstance().updateRequestOrchID(request.getRequestKey(), e.getProcessID());
            updateRequestStageAndStatus(request.getRequestKey(), "Request Failed");
            Serializable[] params = {e.getProcessID(), request.getRequestID(), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050221", params);
            // Wrapped directly, so the message comes from the validation exception itself.
            throw (new RequestServiceException(e));

        } catch (AsyncEventException e) {
            RequestRepository.getInstance().updateRequestOrchID(request.getRequestKey(), e.getProcessId());
            updateRequestStageAndStatus(request.getRequestKey(), "Request Failed");
            Serializable[] params = {e.getProcessId(), request.getRequestID(), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050221", params);
            params = new Serializable[]{e.getProcessId(), request.getRequestID(), e.getLocalizedMessage()};
            RequestServiceException requestServiceException = new RequestServiceException("IAM-2050221",
                    LRB.DEFAULT.getString("IAM-2050221", params), params, e);
            throw (requestServiceException);
        } catch (OrchestrationException e) {
            // A process id of 0 means the engine reported no process. Such failures are raised as
            // IAM-2050220 without a process id, and all others as IAM-2050221 with it. In both
            // cases the stored orch id is overwritten and the request is marked "Request Failed".
            long orchId = e.getProcessID();
            RequestRepository.getInstance().updateRequestOrchID(request.getRequestKey(), orchId);
            updateRequestStageAndStatus(request.getRequestKey(), "Request Failed");
            Serializable[] params = {e.getProcessID(), request.getRequestID(), e.getMessage()};
            if (orchId == 0) {
                params = new Serializable[]{request.getRequestID(), e.getMessage()};
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050220", params);
                params = new Serializable[]{request.getRequestID(), e.getLocalizedMessage()};
                RequestServiceException requestServiceException = new RequestServiceException("IAM-2050220",
                        LRB.DEFAULT.getString("IAM-2050220", params), params, e);
                throw (requestServiceException);
            } else {
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050221", params);
                params = new Serializable[]{e.getProcessID(), request.getRequestID(), e.getLocalizedMessage()};
                RequestServiceException requestServiceException = new RequestServiceException("IAM-2050221",
                        LRB.DEFAULT.getString("IAM-2050221", params), params, e);
                throw (requestServiceException);
            }
        }

        ContextManager.popContext();

    }

    /**
     * Builds the orchestration the same way as a non-bulk submission but does not submit it. The
     * context is popped before returning, and the default orchestration is always built as
     * non-bulk.
     */
    private Orchestration prepareChildRequestOrchestration(Request request, RequestModel model) throws RequestServiceException {
        ContextManager.pushContext(String.valueOf(request.getRequestKey()), ContextManager.ContextTypes.REQUEST,
                request.getRequestModelName());
        addRequestDataToContext(request);
        Orchestration orchestration = null;
        // Create orchestration to send to orchestration engine
        orchestration = getOrchestrationFromPlugin(request, model);
        if (orchestration == null) {
            orchestration = prepareDefaultOrchestration(request, model, false);
        }
        ContextManager.popContext();
        return orchestration;
    }


}
