/*
 * Stand-in for the kernel's event-handler root: every handler is initialized with the parameters
 * of its registration.
 */
package oracle.iam.platform.kernel.spi;

import java.util.HashMap;

public interface EventHandler {

    void initialize(HashMap<String, String> parameters);
}
