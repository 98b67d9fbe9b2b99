/*
 * Declares the handling of a ModifiedUser and the upkeep of stored EventTriggerData grouped by
 * rule set name: count, fetch and delete by name, and list the names present.
 */
package oracle.iam.certification.manager;

import java.util.List;
import oracle.iam.certification.vo.EventTriggerData;
import oracle.iam.certification.vo.ModifiedUser;

public interface OBRManager {

    void processModifiedUser(ModifiedUser modUser);

    Integer getTriggerDataCountByRuleSetName(String ruleSetName);

    List<EventTriggerData> getTriggerDataByRuleSetName(String ruleSetName);

    List<String> getRuleSetNamesFromTriggerData();

    void deleteTriggerDataByRuleSetName(String ruleSetName);
}
