package oracle.iam.notification.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A notification to send: the template that words it, the users it goes to, the event's data
 * that fills the template, and the sending user.
 */
public class NotificationEvent implements Serializable {

    private String eventId;
    private String templateName;
    private String[] userIds;
    private HashMap<String, Object> params;
    private String sender;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String[] getUserIds() {
        return userIds;
    }

    public void setUserIds(String[] userIds) {
        this.userIds = userIds;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
