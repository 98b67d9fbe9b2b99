package oracle.iam.certification.vo;

import java.util.Date;

/** A user change that the rule set of an active event listener matched: the user and when. */
public class EventTriggerData {

    private String ruleSetName;
    private Long userKey;
    private Date eventDate;

    public String getRuleSetName() {
        return ruleSetName;
    }

    public void setRuleSetName(String ruleSetName) {
        this.ruleSetName = ruleSetName;
    }

    public Long getUserKey() {
        return userKey;
    }

    public void setUserKey(Long userKey) {
        this.userKey = userKey;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }
}
