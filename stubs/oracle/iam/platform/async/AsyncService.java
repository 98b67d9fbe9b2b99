/*
 * Stand-in for the platform's asynchronous task service: no message queue runs here, so a
 * submitted task is kept in the order it was sent.
 */
package oracle.iam.platform.async;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AsyncService {

    private final List<Serializable> submitted = new ArrayList<Serializable>();

    public synchronized void submit(Serializable task) {
        submitted.add(task);
    }

    public synchronized List<Serializable> getSubmitted() {
        return new ArrayList<Serializable>(submitted);
    }
}
