/*
 * Holds one message for a NotificationProvider, which EmailProvider reads once per send.
 * Recipient, HTML flag and encoding are fixed at construction, while sender, subject and both
 * messages can be set later.
 */
package oracle.iam.notification.provider;

/**
 * An e-mail to send: recipient and sender addresses, subject, short and long message, whether it
 * is HTML, and its encoding.
 */
public class EmailPayload {

    private final String recipientEmailID;
    /**
     * When left null, EmailProvider falls back to the mail.from setting.
     */
    private String senderEmailID;
    private final boolean html;
    /**
     * When null, EmailProvider uses and declares UTF-8.
     */
    private final String encoding;
    private String subject;
    private String shortMessage;
    /**
     * EmailProvider sends only this text as the body, split into lines, so it must be set before
     * sending; the short message is not sent.
     */
    private String longMessage;

    public EmailPayload(String recipientEmailID, String senderEmailID, boolean html, String encoding) {
        this.recipientEmailID = recipientEmailID;
        this.senderEmailID = senderEmailID;
        this.html = html;
        this.encoding = encoding;
    }

    public String getRecipientEmailID() {
        return recipientEmailID;
    }

    public String getSenderEmailID() {
        return senderEmailID;
    }

    public void setSenderEmailID(String senderEmailID) {
        this.senderEmailID = senderEmailID;
    }

    public boolean isHtml() {
        return html;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    public void setShortMessage(String shortMessage) {
        this.shortMessage = shortMessage;
    }

    public String getLongMessage() {
        return longMessage;
    }

    public void setLongMessage(String longMessage) {
        this.longMessage = longMessage;
    }
}
