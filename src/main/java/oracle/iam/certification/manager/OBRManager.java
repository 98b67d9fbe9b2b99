package oracle.iam.certification.manager;

import java.util.List;
import oracle.iam.certification.vo.EventTriggerData;
import oracle.iam.certification.vo.ModifiedUser;

public interface OBRManager {

    void processModifiedUser(ModifiedUser a1);

    Integer getTriggerDataCountByRuleSetName(String a1);

    List<EventTriggerData> getTriggerDataByRuleSetName(String a1);

    List<String> getRuleSetNamesFromTriggerData();

    void deleteTriggerDataByRuleSetName(String a1);
}
