/*
 * Sends one e-mail per call by speaking SMTP directly over a socket: greeting, HELO, MAIL FROM,
 * RCPT TO, DATA with headers and body, then QUIT. Each step writes one command and waits for the
 * expected reply code, failing with NotificationProviderException otherwise. I/O errors are
 * wrapped in the same exception, and the port defaults to 25 when unset.
 */
package oracle.iam.notification.provider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import oracle.iam.notification.exception.NotificationProviderException;

/**
 * The e-mail provider: hands each message to the mail server of the settings mail.smtp.host and
 * mail.smtp.port over SMTP, from the sender's address or else the setting mail.from. It is
 * enabled when a mail server is set.
 */
public class EmailProvider implements NotificationProvider {

    @Override
    public String getName() {
        return "Email";
    }

    @Override
    public boolean isEnabled() {
        return System.getProperty("mail.smtp.host") != null;
    }

    @Override
    public void sendNotification(EmailPayload payload) throws NotificationProviderException {
        String from = payload.getSenderEmailID() != null ? payload.getSenderEmailID() : System.getProperty("mail.from");
        // A payload without an encoding is sent and labelled as UTF-8.
        String charset = payload.getEncoding() == null ? "UTF-8" : payload.getEncoding();
        try (Socket socket = new Socket(System.getProperty("mail.smtp.host"),
                                        Integer.parseInt(System.getProperty("mail.smtp.port", "25")))) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Commands always go out as UTF-8, while the body uses a second writer in the
            // payload's charset so its bytes match the declared Content-Type. command() flushes
            // each writer before reading a reply, so the two outputs never interleave.
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            Writer body = new OutputStreamWriter(socket.getOutputStream(), charset);
            // The server speaks first; its 220 greeting must be read before HELO.
            reply(in, "220");
            command(out, in, "HELO " + socket.getLocalAddress().getHostName(), "250");
            command(out, in, "MAIL FROM:<" + from + ">", "250");
            command(out, in, "RCPT TO:<" + payload.getRecipientEmailID() + ">", "250");
            command(out, in, "DATA", "354");
            StringBuilder data = new StringBuilder();
            data.append("From: ").append(from).append("\r\n");
            data.append("To: ").append(payload.getRecipientEmailID()).append("\r\n");
            data.append("Subject: ").append(payload.getSubject()).append("\r\n");
            data.append("Content-Type: ").append(payload.isHtml() ? "text/html" : "text/plain")
                .append("; charset=").append(charset).append("\r\n");
            data.append("Content-Transfer-Encoding: 8bit\r\n\r\n");
            // Limit -1 keeps trailing empty lines; LF and CRLF endings both become CRLF, e.g.
            // "a\nb" becomes a CRLF b CRLF.
            for (String line : payload.getLongMessage().split("\r?\n", -1)) {
                // Dot-stuffing: a line ".x" goes out as "..x", so the server does not take a
                // leading-dot line as end of data.
                data.append(line.startsWith(".") ? "." : "").append(line).append("\r\n");
            }
            // The body already ends in CRLF, so the added "." plus command's CRLF forms the
            // CRLF.CRLF terminator, answered with 250.
            command(body, in, data + ".", "250");
            command(out, in, "QUIT", "221");
        } catch (IOException e) {
            throw new NotificationProviderException(e.getMessage(), e);
        }
    }

    private static void command(Writer out, BufferedReader in, String line, String expected)
        throws IOException, NotificationProviderException {
        out.write(line + "\r\n");
        out.flush();
        reply(in, expected);
    }

    private static void reply(BufferedReader in, String expected) throws IOException, NotificationProviderException {
        String line;
        // Multi-line replies put '-' after the code, e.g. "250-SIZE" then "250 OK"; lines are
        // skipped until one without it, and only that last line is checked.
        do {
            line = in.readLine();
        } while (line != null && line.length() > 3 && line.charAt(3) == '-');
        // null means the server closed the connection; the reply text, or null, goes into the
        // error message.
        if (line == null || !line.startsWith(expected)) {
            throw new NotificationProviderException("Mail server answered " + line);
        }
    }
}
