/*
 * Stand-in for the access manager's client: SyncInfo delivers a synchronization record to the
 * access server of the host and port, through the access gate. Here it keeps, in this JVM, each
 * record it is sent with the address it was sent to (sent()); a record without a host or gate is
 * refused.
 */
package oracle.security.am.common.aaaclient;

import java.util.ArrayList;
import java.util.List;

import oracle.security.am.common.nap.constants.ObNapConstants;
import oracle.security.am.common.nap.obauthservicelib.ObSyncInfo;

public class ObAAAServiceClient {

    /** A record as sent: the server's host and port, the access gate and the transfer mode. */
    public static final class Sent {
        public final String host;
        public final int port;
        public final String accessGate;
        public final ObNapConstants.ObMode mode;
        public final ObSyncInfo info;

        Sent(String host, int port, String accessGate, ObNapConstants.ObMode mode, ObSyncInfo info) {
            this.host = host;
            this.port = port;
            this.accessGate = accessGate;
            this.mode = mode;
            this.info = info;
        }
    }

    private static final List<Sent> SENT = new ArrayList<Sent>();

    public static boolean SyncInfo(String host, int port, String accessGateId, String accessGatePassword, ObSyncInfo info) {
        return keep(host, port, accessGateId, ObNapConstants.ObMode.OPEN, info);
    }

    public static boolean SyncInfo(int port, String host, ObSyncInfo info, String accessGateId, String accessGatePassword,
                                   ObNapConstants.ObMode mode, String truststore, String keystore,
                                   String keystorePassword, String globalPassphrase) {
        return keep(host, port, accessGateId, mode, info);
    }

    private static synchronized boolean keep(String host, int port, String accessGateId, ObNapConstants.ObMode mode, ObSyncInfo info) {
        if (host == null || host.isEmpty() || accessGateId == null || accessGateId.isEmpty()) {
            throw new IllegalArgumentException("No access server host or access gate");
        }
        SENT.add(new Sent(host, port, accessGateId, mode, info));
        return true;
    }

    /** The records sent so far, oldest first. */
    public static synchronized List<Sent> sent() {
        return new ArrayList<Sent>(SENT);
    }
}
