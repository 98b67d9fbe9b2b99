package oracle.iam.certification.manager;

import java.util.List;
import java.util.Set;

import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;

/** The review tasks of certifications and the actions taken on their items. */
public interface CertificationTaskManager {

    List<CertificationTaskInfo> getTaskInfosByCertificationIdAndState(Long certId, List<Integer> certificationStates, List<Integer> taskStates);

    List<CertificationTaskAction> getTaskActions(Set<String> taskUids, Set<Long> entityIds, Set<CertificationConstants.EntityType> entityTypes);
}
