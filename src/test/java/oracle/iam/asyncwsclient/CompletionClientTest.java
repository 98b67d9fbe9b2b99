/*
 * Checks the completion client end to end against a receiver published on a free local port, then
 * checks that the same call fails against a port where nothing listens. It also checks that the
 * port pool hands out recycled ports again, keyed by endpoint policy. The receiver's address
 * property is set before the receiver is built and published. The receiver is stopped in a finally
 * block, so the second call meets a closed port.
 */
package oracle.iam.asyncwsclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;

import org.junit.jupiter.api.Test;

import callbackreceiver.CompletionReceiver;
import oracle.iam.asyncwsclient.impl.CompletionClientServiceImpl;
import oracle.iam.asyncwsclient.impl.CompletionRequest;
import oracle.iam.asyncwsclient.impl.Constants;
import oracle.iam.asyncwsclient.impl.FaCallbackClientEp;
import oracle.iam.asyncwsclient.impl.Pool;
import oracle.iam.asyncwsclient.impl.PostProcessingPluginRequestPort;

class CompletionClientTest {

    /**
     * Binding to port 0 lets the system pick a free port. The socket is closed on leaving the try
     * block, so the port is only likely to stay free until something else takes it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    void sendsCompletionToEndpoint() throws Exception {
        String address = "http://localhost:" + freePort() + "/completion";
        System.setProperty(CompletionReceiver.ADDRESS, address);
        CompletionReceiver receiver = new CompletionReceiver();
        receiver.publish();
        try {
            CompletionRequest request = new CompletionRequest();
            request.setRequestID("req-7");
            request.setStatus("APPROVED");
            new CompletionClientServiceImpl().complete(request, address);
            // Waits, with a limit of 5000, for the request the receiver got, then compares its id
            // and status with what was sent.
            CompletionRequest got = receiver.take(5000);
            assertEquals("req-7", got.getRequestID());
            assertEquals("APPROVED", got.getStatus());
        } finally {
            receiver.stop();
        }
        CompletionRequest lost = new CompletionRequest();
        lost.setRequestID("req-8");
        lost.setStatus("APPROVED");
        // This is a freshly picked port with no receiver published on it, so the call is expected
        // to fail with WebServiceException.
        String closed = "http://localhost:" + freePort() + "/completion";
        assertThrows(WebServiceException.class, () -> new CompletionClientServiceImpl().complete(lost, closed));
    }

    @Test
    void poolHandsRecycledPortOutAgain() {
        Pool pool = Pool.getInstance(new FaCallbackClientEp(), "");
        // Takes a port for one address and recycles it under the same policy argument, so the next
        // take for a different address can reuse it.
        PostProcessingPluginRequestPort port = pool.take("http://localhost:1/a", "");
        pool.recycle("http://localhost:1/a", "", port);
        PostProcessingPluginRequestPort again = pool.take("http://localhost:1/b", "");
        assertSame(port, again);
        // The reused port is the same object, but its endpoint address property has been rewritten
        // to the address of the second take.
        assertEquals("http://localhost:1/b",
                ((BindingProvider) again).getRequestContext().get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY));
        // A port taken under another policy replaces the queue; the old one is then dropped on recycle.
        PostProcessingPluginRequestPort secured = pool.take("http://localhost:1/a", Constants.USERNAME_TOKEN_CLIENT_POLICY);
        assertNotSame(port, secured);
        pool.recycle("http://localhost:1/a", "", again);
        assertNotSame(again, pool.take("http://localhost:1/a", Constants.USERNAME_TOKEN_CLIENT_POLICY));
    }
}
