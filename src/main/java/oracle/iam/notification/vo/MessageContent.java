/*
 * Holds a message's parts ready to fill or send. All fields are final, so filling tags builds a
 * new instance rather than changing this one.
 */
package oracle.iam.notification.vo;

/**
 * A message's content: subject, short and long message, whether it is HTML, and its encoding.
 */
public class MessageContent {

    private final String subject;
    private final String shortMessage;
    private final String longMessage;
    /**
     * Carried over unchanged when the tags are filled.
     */
    private final boolean html;
    private final String encoding;

    public MessageContent(String subject, String shortMessage, String longMessage, boolean html, String encoding) {
        this.subject = subject;
        this.shortMessage = shortMessage;
        this.longMessage = longMessage;
        this.html = html;
        this.encoding = encoding;
    }

    public String getSubject() {
        return subject;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    public String getLongMessage() {
        return longMessage;
    }

    public boolean isHtml() {
        return html;
    }

    public String getEncoding() {
        return encoding;
    }
}
