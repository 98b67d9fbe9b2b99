/*
 * Keeps one row per approval workflow a request started, using the persistence session of the
 * request repository, whose mappings describe this table. A record is inserted tied to its
 * request's key, later found again by its workflow instance id, and its status is overwritten with
 * the outcome. Each write runs in its own unit of work and commits at once.
 */
package oracle.iam.request.repository;

import java.io.Serializable;

import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.vo.ApprovalData;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * The approval workflows that requests started (table REQUEST_APPROVALS): the workflow's
 * instance, the request and its stage then, and the outcome ("Pending" until there is one).
 */
public class ApprovalRepository {

    private static final ApprovalRepository INSTANCE = new ApprovalRepository();

    public static ApprovalRepository getInstance() {
        return INSTANCE;
    }

    public void createApprovalData(ApprovalData approvalData, long reqKey) throws RequestServiceException {
        // The key is set before registering so that the inserted row carries its request's foreign
        // key; the request's own approval list is read-only and never writes it.
        approvalData.setRequestKey(reqKey);
        UnitOfWork uow = RequestRepository.getInstance().session().acquireUnitOfWork();
        uow.registerNewObject(approvalData);
        uow.commit();
    }

    /** The approval of the workflow instance. */
    public ApprovalData getApprovalData(String instanceId) throws RequestServiceException {
        ApprovalData approval = (ApprovalData) RequestRepository.getInstance().session().readObject(
            ApprovalData.class, new ExpressionBuilder().get("approvalInstanceID").equal(instanceId));
        // A missing instance id is an error here rather than a null result, so the outcome update
        // below never works on nothing.
        if (approval == null) {
            Serializable[] params = { instanceId };
            throw new RequestServiceException("IAM-2050039", LRB.DEFAULT.getString("IAM-2050039", params), params);
        }
        return approval;
    }

    public void updateApprovalInstanceWithOutcome(String instanceId, String outcome) throws RequestServiceException {
        UnitOfWork uow = RequestRepository.getInstance().session().acquireUnitOfWork();
        // registerObject returns the unit's working copy; the status must be set on that copy,
        // since changes to the object read outside the unit are not written on commit.
        ApprovalData approval = (ApprovalData) uow.registerObject(getApprovalData(instanceId));
        approval.setStatus(outcome);
        uow.commit();
    }
}
