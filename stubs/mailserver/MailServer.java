/*
 * Stand-in for the mail server: an SMTP listener on the loopback address and the port of setting
 * mail.smtp.port that keeps, in this JVM, each message it is sent (recipient, subject, body) for
 * a caller to read through messages().
 */
package mailserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every message in one static list for the whole JVM, so messages() also returns those from
 * earlier starts; unlike a real SMTP server, it answers 250 to commands it does not know, and it
 * accepts DATA with no recipients.
 */
public class MailServer {

    /** A message as the server received it. */
    public static final class Message {
        public final String recipient;
        public final String subject;
        public final String body;

        Message(String recipient, String subject, String body) {
            this.recipient = recipient;
            this.subject = subject;
            this.body = body;
        }
    }

    private static final List<Message> MESSAGES = new ArrayList<Message>();

    private ServerSocket server;

    public static synchronized List<Message> messages() {
        return new ArrayList<Message>(MESSAGES);
    }

    public void start() throws IOException {
        server = new ServerSocket(Integer.parseInt(System.getProperty("mail.smtp.port")), 50,
                                  InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    session(socket);
                } catch (IOException e) {
                    // closed, or the client went away
                }
            }
        }, "mail server");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    private static void session(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        answer(out, "220 mail server ready");
        List<String> recipients = new ArrayList<String>();
        String line;
        while ((line = in.readLine()) != null) {
            String verb = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
            if (verb.equals("RCPT")) {
                recipients.add(line.substring(line.indexOf('<') + 1, line.lastIndexOf('>')));
                answer(out, "250 OK");
            } else if (verb.equals("DATA")) {
                answer(out, "354 end with .");
                String subject = null;
                StringBuilder body = null;
                // The Subject header is kept as sent, without decoding encoded words or joining
                // folded lines, and the body is kept without transfer decoding.
                while (!(line = in.readLine()).equals(".")) {
                    line = line.startsWith(".") ? line.substring(1) : line;
                    if (body != null) {
                        body.append(body.length() > 0 ? "\n" : "").append(line);
                    } else if (line.isEmpty()) {
                        body = new StringBuilder();
                    } else if (line.regionMatches(true, 0, "Subject: ", 0, 9)) {
                        subject = line.substring(9);
                    }
                }
                synchronized (MailServer.class) {
                    for (String recipient : recipients) {
                        MESSAGES.add(new Message(recipient, subject, body == null ? "" : body.toString()));
                    }
                }
                recipients.clear();
                answer(out, "250 kept");
            } else if (verb.equals("QUIT")) {
                answer(out, "221 bye");
                return;
            } else {
                answer(out, "250 OK");
            }
        }
    }

    private static void answer(Writer out, String line) throws IOException {
        out.write(line + "\r\n");
        out.flush();
    }
}
