/*
 * Declares how the action history of certification line items is stored and read: records are
 * inserted together with their scopes, and a line item's or line-item detail's history is listed
 * within one certification.
 */
package oracle.iam.certification.manager;

import java.util.List;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.IDCActionHistory;

public interface ActionHistoryManager {

    void insertActionHistory(List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryScopeList);

    List<IDCActionHistory> getLineItemActionHistory(Long certificationId, Long lineItemEId);

    List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId, Long lineItemEId, Long lineItemDetailEId, EntityType lineItemDetailType);
}
