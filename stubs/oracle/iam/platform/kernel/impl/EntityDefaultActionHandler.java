/*
 * Stand-in for the kernel's default action handler: applies the orchestration's operation
 * (CREATE, MODIFY, DELETE) to its target through the entity manager, with the orchestration's
 * parameters as attributes (SELFREGISTER creates through the entity type's CREATE orchestration, so that its
 * handlers run); a parameter that names no attribute of the entity and holds an object
 * gives the object's properties that are attributes. A target without a key is the entity whose
 * key attribute is among them (MODIFY), or the entities that the attributes match (DELETE). The
 * result is the entity's key; of a bulk operation, the keys that succeeded (of a bulk CREATE, all
 * of them, in the order of the parameters; its parameters that name no attribute, such as a
 * reconciliation event's key, are left to the handlers). On a metadata-store
 * document (MDSOrchestration), MODIFY makes the parameter xmlInput the document at the target's
 * path.
 */
package oracle.iam.platform.kernel.impl;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.ChildTableRecord;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.MDSOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.mds.core.MDSSession;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class EntityDefaultActionHandler implements ActionHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    private static Object unwrap(Object value) {
        return value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value;
    }

    private static HashMap<String, Object> attributes(HashMap<String, Serializable> parameters) {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        for (String name : parameters.keySet()) {
            attrs.put(name, unwrap(parameters.get(name)));
        }
        return attrs;
    }

    private static HashMap<String, Object> attributes(String type, HashMap<String, Serializable> parameters) {
        Set<String> names = Platform.getService(EntityManager.class).getEntityDefinition(type).getAttributeNames();
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        for (Map.Entry<String, Object> parameter : attributes(parameters).entrySet()) {
            Map<String, Object> properties = new HashMap<String, Object>();
            Object value = parameter.getValue();
            if (!names.contains(parameter.getKey()) && value instanceof List && !((List<?>) value).isEmpty()
                    && ((List<?>) value).get(0) instanceof ChildTableRecord) {
                continue; // child-table rows (such as challenge answers) are for the handlers that read them
            }
            try {
                for (PropertyDescriptor p : names.contains(parameter.getKey()) || value == null ? new PropertyDescriptor[0]
                        : Introspector.getBeanInfo(value.getClass()).getPropertyDescriptors()) {
                    Object property = names.contains(p.getName()) && p.getReadMethod() != null ? p.getReadMethod().invoke(value) : null;
                    if (property != null) {
                        properties.put(p.getName(), property);
                    }
                }
            } catch (ReflectiveOperationException | IntrospectionException e) {
                throw new EventFailedException("Cannot read " + parameter.getKey() + ": " + e, e);
            }
            if (properties.isEmpty()) {
                attrs.put(parameter.getKey(), value);
            } else {
                attrs.putAll(properties);
            }
        }
        return attrs;
    }

    /** The value of the attribute kept in the entity's key column, taken out of the attributes. */
    private static String key(EntityManager entityManager, String type, HashMap<String, Object> attrs) {
        EntityMetadata definition = entityManager.getEntityMetadata(type);
        String keyColumn = definition.getProviderParameters().get("id_column").get(0);
        for (Map.Entry<String, String> a : definition.getAttributeMap().entrySet()) {
            if (a.getValue().equalsIgnoreCase(keyColumn) && attrs.get(a.getKey()) != null) {
                return String.valueOf(attrs.remove(a.getKey()));
            }
        }
        return null;
    }

    public Serializable execute(long processId, long eventId, Orchestration orchestration) {
        EntityManager entityManager = Platform.getService(EntityManager.class);
        OrchestrationTarget target = orchestration.getTarget();
        if (target instanceof MDSOrchestration && "MODIFY".equals(orchestration.getOperation())) {
            return replaceDocument(target.getEntityId(), unwrap(orchestration.getParameters().get("xmlInput")));
        }
        HashMap<String, Object> attrs = attributes(target.getType(), orchestration.getParameters());
        switch (orchestration.getOperation()) {
            case "CREATE":
                target.setEntityId(entityManager.createEntity(target.getType(), attrs).getID());
                return target.getEntityId();
            case "SELFREGISTER":
                Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration(target.getType()));
                create.setParameter(orchestration.getParameters());
                OrchestrationEngine kernel = Platform.getService(OrchestrationEngine.class);
                OrchestrationResult created = kernel.orchestrate(create);
                if (created.getProcessStatus() != OrchestrationEngine.ProcessStatus.COMPLETED) {
                    throw new EventFailedException("Cannot create the " + target.getType(), kernel.getFailureReason(created.getProcessId()));
                }
                target.setEntityId(String.valueOf(created.getResult()));
                return target.getEntityId();
            case "MODIFY":
                String id = target.getEntityId() != null ? target.getEntityId() : key(entityManager, target.getType(), attrs);
                entityManager.modifyEntity(target.getType(), id, attrs);
                return id;
            case "DELETE":
                String deleted = target.getEntityId() != null ? target.getEntityId() : key(entityManager, target.getType(), attrs);
                List<String> ids = new ArrayList<String>();
                if (deleted != null) {
                    ids.add(deleted);
                } else if (!attrs.isEmpty()) {
                    SearchCriteria criteria = null;
                    for (Map.Entry<String, Object> a : attrs.entrySet()) {
                        SearchCriteria equal = new SearchCriteria(a.getKey(), a.getValue(), SearchCriteria.Operator.EQUAL);
                        criteria = criteria == null ? equal : new SearchCriteria(criteria, equal, SearchCriteria.Operator.AND);
                    }
                    for (Entity e : entityManager.findEntities(target.getType(), criteria, null, 1, -1, null, null)) {
                        ids.add(e.getID());
                    }
                }
                for (String each : ids) {
                    entityManager.deleteEntity(target.getType(), each, true, null);
                    deleted = each;
                }
                return deleted;
            default:
                throw new EventFailedException("No default action for " + orchestration.getOperation());
        }
    }

    private static String replaceDocument(String path, Object xml) {
        try {
            Document input = Platform.getDocumentBuilderFactory().newDocumentBuilder()
                .parse(new InputSource(new StringReader(String.valueOf(xml))));
            MDSSession session = Platform.getMDSInstance().createSession(null, null);
            Document doc = session.getMutableMO(session.getMetadataObject(path).getReference()).getDocument();
            doc.replaceChild(doc.importNode(input.getDocumentElement(), true), doc.getDocumentElement());
            session.flushChanges();
            return path;
        } catch (Exception e) {
            throw new EventFailedException("Cannot change the metadata document " + path + ": " + e, e);
        }
    }

    @SuppressWarnings("unchecked")
    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        OrchestrationTarget target = orchestration.getTarget();
        HashMap<String, Serializable>[] parameters = orchestration.getBulkParameters();
        if ("CREATE".equals(orchestration.getOperation())) {
            String[] keys = new String[parameters.length];
            Set<String> names = Platform.getService(EntityManager.class).getEntityDefinition(target.getType()).getAttributeNames();
            for (int i = 0; i < parameters.length; i++) {
                HashMap<String, Object> attrs = attributes(target.getType(), parameters[i]);
                attrs.keySet().retainAll(names);
                keys[i] = Platform.getService(EntityManager.class).createEntity(target.getType(), attrs).getID();
            }
            BulkResult result = new BulkResult();
            result.setResult(keys);
            return result;
        }
        if (!"MODIFY".equals(orchestration.getOperation())) {
            throw new EventFailedException("No default bulk action for " + orchestration.getOperation());
        }
        HashMap<String, Object>[] attrs = new HashMap[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            attrs[i] = attributes(parameters[i]);
        }
        oracle.iam.platform.entitymgr.vo.BulkResult modified = Platform.getService(EntityManager.class)
            .modifyBulkEntity(target.getType(), target.getAllEntityId(), attrs);
        List<FailedRecord> failed = new ArrayList<FailedRecord>();
        for (FailedResult f : modified.getFailed()) {
            failed.add(new FailedRecord(new Orchestration(orchestration.getOperation(), orchestration.isSync(),
                new EntityOrchestration(target.getType(), f.getId())), f.getReason()));
        }
        BulkResult result = new BulkResult();
        result.setResult(new ArrayList<String>(Arrays.asList(modified.getSuccessful())));
        if (!failed.isEmpty()) {
            result.setFailedRecord(failed.toArray(new FailedRecord[0]));
        }
        return result;
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }
}
