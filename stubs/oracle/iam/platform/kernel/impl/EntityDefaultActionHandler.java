/*
 * Stand-in for the kernel's default action handler: applies the orchestration's operation to its
 * target through the entity manager, with the orchestration's parameters as attributes. The
 * result is the entity's key; of a bulk operation, the keys that succeeded.
 */
package oracle.iam.platform.kernel.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class EntityDefaultActionHandler implements ActionHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    private static HashMap<String, Object> attributes(HashMap<String, Serializable> parameters) {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        for (String name : parameters.keySet()) {
            Object value = parameters.get(name);
            attrs.put(name, value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value);
        }
        return attrs;
    }

    public Serializable execute(long processId, long eventId, Orchestration orchestration) {
        EntityManager entityManager = Platform.getService(EntityManager.class);
        OrchestrationTarget target = orchestration.getTarget();
        HashMap<String, Object> attrs = attributes(orchestration.getParameters());
        switch (orchestration.getOperation()) {
            case "CREATE":
                target.setEntityId(entityManager.createEntity(target.getType(), attrs).getID());
                return target.getEntityId();
            case "MODIFY":
                entityManager.modifyEntity(target.getType(), target.getEntityId(), attrs);
                return target.getEntityId();
            default:
                throw new EventFailedException("No default action for " + orchestration.getOperation());
        }
    }

    @SuppressWarnings("unchecked")
    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        if (!"MODIFY".equals(orchestration.getOperation())) {
            throw new EventFailedException("No default bulk action for " + orchestration.getOperation());
        }
        OrchestrationTarget target = orchestration.getTarget();
        HashMap<String, Serializable>[] parameters = orchestration.getBulkParameters();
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
