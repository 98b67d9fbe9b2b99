package oracle.iam.certification.manager;

import java.util.List;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.IDCActionHistory;

public interface ActionHistoryManager {

    void insertActionHistory(List<IDCActionHistory> a1, List<IDCActionHistoryScope> a2);

    List<IDCActionHistory> getLineItemActionHistory(Long a1, Long a2);

    List<IDCActionHistory> getLineItemDetailActionHistory(Long a1, Long a2, Long a3, EntityType a4);
}
