/*
 * Carries one NOTIFICATION_TEMPLATE row together with the wordings loaded with it, keyed by locale
 * string. TemplateServiceImpl fills it from the database and reads it when adding templates.
 */
package oracle.iam.notification.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * A notification template: its name, the event it words, its status and its wording by locale
 * (locale code to LocalTemplate).
 */
public class NotificationTemplate implements Serializable {

    /**
     * The NT_KEY, set when the template is read; adding a template ignores it, and a new object
     * keeps 0.
     */
    private long id;
    private String templatename;
    private String eventname;
    private String description;
    /**
     * New objects start Enabled, and the service also stores Enabled when the status is null.
     */
    private String status = "Enabled";
    /**
     * Both flags are stored as the strings 1 and 0.
     */
    private boolean snmpsupported;
    private boolean OOTBTemplate;
    private Date lastupdated;
    /**
     * There is no setter: callers add wordings through the map the getter returns, which is this
     * field itself. After a lookup that names a locale, the map holds only the wordings of that
     * locale.
     */
    private HashMap<String, LocalTemplate> localtemplateCollection = new HashMap<String, LocalTemplate>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTemplatename() {
        return templatename;
    }

    public void setTemplatename(String templatename) {
        this.templatename = templatename;
    }

    public String getEventname() {
        return eventname;
    }

    public void setEventname(String eventname) {
        this.eventname = eventname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSnmpsupported() {
        return snmpsupported;
    }

    public void setSnmpsupported(boolean snmpsupported) {
        this.snmpsupported = snmpsupported;
    }

    public boolean isOOTBTemplate() {
        return OOTBTemplate;
    }

    public void setOOTBTemplate(boolean OOTBTemplate) {
        this.OOTBTemplate = OOTBTemplate;
    }

    public Date getLastupdated() {
        return lastupdated;
    }

    public void setLastupdated(Date lastupdated) {
        this.lastupdated = lastupdated;
    }

    public HashMap<String, LocalTemplate> getLocaltemplateCollection() {
        return localtemplateCollection;
    }
}
