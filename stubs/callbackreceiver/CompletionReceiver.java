/*
 * Stand-in for the other program's web service that receives completions: a JAX-WS endpoint,
 * published on the address that the system property completion.endpoint gives, that keeps each
 * completion it receives.
 */
package callbackreceiver;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import oracle.iam.asyncwsclient.impl.CompletionPluginPort;
import oracle.iam.asyncwsclient.impl.CompletionRequest;

@WebService(serviceName = "completion_client_ep", portName = "CompletionPluginPort_pt",
            targetNamespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin",
            endpointInterface = "oracle.iam.asyncwsclient.impl.CompletionPluginPort")
public class CompletionReceiver implements CompletionPluginPort {

    public static final String ADDRESS = "completion.endpoint";

    private final BlockingQueue<CompletionRequest> received = new LinkedBlockingQueue<CompletionRequest>();
    private Endpoint endpoint;

    public void complete(CompletionRequest completionRequest) {
        received.add(completionRequest);
    }

    /** Takes the oldest completion received, waiting up to the given time for one. */
    public CompletionRequest take(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** Publishes this endpoint on the configured address and answers that address. */
    public String publish() {
        String address = System.getProperty(ADDRESS, "http://localhost:8001/completion");
        endpoint = Endpoint.publish(address, this);
        return address;
    }

    public void stop() {
        endpoint.stop();
    }
}
