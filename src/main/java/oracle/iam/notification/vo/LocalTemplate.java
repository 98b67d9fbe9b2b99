/*
 * Carries one wording of a template, matching a NOTIFICATION_LOCALE row as TemplateServiceImpl
 * reads and writes it.
 */
package oracle.iam.notification.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * A template's wording in one locale: subject, short and long message, content type and encoding.
 */
public class LocalTemplate implements Serializable {

    /**
     * The row's NL_KEY, which modifyTemplate and deleteTemplate take as the id when given
     * LocalTemplate as the type.
     */
    private long id;
    /**
     * Locale as a string such as en_US. NotificationTemplate keys its wordings by this same
     * string, and the service compares it with Locale.toString().
     */
    private String locale;
    private String subject;
    private String shortmessage;
    private String longmessage;
    private String contenttype;
    private String encoding;
    /**
     * Time of the last write, read from NL_UPDATE.
     */
    private Date lastupdated;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getShortmessage() {
        return shortmessage;
    }

    public void setShortmessage(String shortmessage) {
        this.shortmessage = shortmessage;
    }

    public String getLongmessage() {
        return longmessage;
    }

    public void setLongmessage(String longmessage) {
        this.longmessage = longmessage;
    }

    public String getContenttype() {
        return contenttype;
    }

    public void setContenttype(String contenttype) {
        this.contenttype = contenttype;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public Date getLastupdated() {
        return lastupdated;
    }

    public void setLastupdated(Date lastupdated) {
        this.lastupdated = lastupdated;
    }
}
