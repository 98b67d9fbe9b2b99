/*
 * Turns a role request's action into a grant of the role to the request's beneficiary. Both
 * execute methods pass each target role, with its own parameter map, to grant. grant reads the
 * beneficiary key and the optional startDate and endDate, builds a bulk role grant orchestration
 * and runs it synchronously through the orchestration engine. If that run fails, grant throws,
 * which fails this event. compensate and cancel do nothing.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;

/**
 * Action of a role request (Role ASSIGNROLES / REMOVEROLES, the target being the role): the
 * beneficiary's grant of the role is made (a future start date makes it pending) or revoked
 * through the role grant orchestration, with the request's startDate and endDate.
 */
public class RoleGrantRequestActionHandler implements ActionHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    public Serializable execute(long processId, long eventId, Orchestration orchestration) {
        return grant(processId, orchestration.getOperation(), orchestration.getTarget().getEntityId(),
                     orchestration.getParameters());
    }

    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        String[] roleKeys = orchestration.getTarget().getAllEntityId();
        HashMap<String, Serializable>[] parameters = orchestration.getBulkParameters();
        // parameters[i] belongs to roleKeys[i]. A failing grant throws out of the loop, so later
        // roles are not granted, and the grants already made stay because compensate does nothing.
        for (int i = 0; i < roleKeys.length; i++) {
            grant(processId, orchestration.getOperation(), roleKeys[i], parameters[i]);
        }
        BulkResult result = new BulkResult();
        // Every role key is reported as done, since any failure would have thrown before this
        // point.
        result.setResult(roleKeys);
        return result;
    }

    private static Serializable grant(long processId, String operation, String roleKey, HashMap<String, Serializable> parameters) {
        HashMap<String, Object> dates = new HashMap<String, Object>();
        // Only dates that are present go into the map, so a missing date leaves that grant
        // attribute unset. A ContextAware value is unwrapped to its plain value.
        for (String name : List.of("startDate", "endDate")) {
            Object value = parameters.get(name);
            value = value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value;
            if (value != null) {
                dates.put(name, value);
            }
        }
        Object userKey = parameters.get("$BeneficiaryKey$");
        userKey = userKey instanceof ContextAware ? ((ContextAware) userKey).getObjectValue() : userKey;
        // ASSIGNROLES maps to CREATE, which goes through PendingRoleUser. Every other operation,
        // REMOVEROLES included, maps to DELETE through RoleUser. The call also asks for a
        // synchronous run and for policy evaluation.
        BulkOrchestration grant = RoleManagerUtils.getBulkRoleGrantOrchestration(List.of(roleKey), List.of(String.valueOf(userKey)),
            "ASSIGNROLES".equals(operation) ? "CREATE" : "DELETE", true, dates, true);
        grant.setTargetUserIds(new String[] { String.valueOf(userKey) });
        OrchestrationEngine kernel = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = kernel.orchestrate(grant);
        // Because the run is synchronous, its status is final here. The reason is looked up by the
        // grant's own process id but rethrown under this event's processId, so the request fails
        // with the grant's message.
        if (result.getProcessStatus() == OrchestrationEngine.ProcessStatus.FAILED) {
            Throwable reason = kernel.getFailureReason(result.getProcessId());
            throw new EventFailedException(processId, reason.getMessage(), reason);
        }
        return (Serializable) result.getResult();
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    /**
     * The action cannot be cancelled once started.
     */
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }
}
