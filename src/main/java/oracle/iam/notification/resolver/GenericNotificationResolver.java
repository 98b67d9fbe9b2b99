/*
 * Fills Velocity references in a message's subject, short message and long message from a map of
 * string values. The result is a new MessageContent that keeps the HTML flag and encoding of the
 * original. With no values the content comes back unchanged, and empty or null parts are never
 * evaluated. Any Velocity failure becomes UnresolvedNotificationDataException.
 */
package oracle.iam.notification.resolver;

import java.io.StringWriter;
import java.util.Map;

import oracle.iam.notification.exception.UnresolvedNotificationDataException;
import oracle.iam.notification.resources.LRB;
import oracle.iam.notification.vo.MessageContent;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * Fills the tags that any template may use whatever its event: the recipient's data (for
 * example $recieverLogin), which the service hands over per recipient.
 */
public final class GenericNotificationResolver {

    /**
     * Holds static methods only, so it is never instantiated.
     */
    private GenericNotificationResolver() {
    }

    public static MessageContent processContentTagsWithGenericResolver(Map<String, Object> params,
        MessageContent content, Map<String, String> inputs) throws UnresolvedNotificationDataException {
        // Null or empty inputs return the same object, not a copy.
        if (inputs == null || inputs.isEmpty()) {
            return content;
        }
        VelocityContext ctx = new VelocityContext();
        for (Map.Entry<String, String> input : inputs.entrySet()) {
            ctx.put(input.getKey(), input.getValue());
        }
        return new MessageContent(fill(ctx, content.getSubject()), fill(ctx, content.getShortMessage()),
                                  fill(ctx, content.getLongMessage()), content.isHtml(), content.getEncoding());
    }

    private static String fill(VelocityContext ctx, String text) throws UnresolvedNotificationDataException {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringWriter out = new StringWriter();
        try {
            // The name passed is the log tag Velocity uses when it reports errors in this text.
            Velocity.evaluate(ctx, out, "GenericNotificationResolver", text);
        } catch (Exception e) {
            throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
        }
        return out.toString();
    }
}
