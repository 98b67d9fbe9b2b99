/*
 * Stand-in for the target systems' connectors, where provisioning ends: keeps, in this JVM, each
 * operation it is sent (operation, account key, values), oldest first.
 */
package targetsystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TargetConnector {

    public static final class Operation {
        public final String operation, accountKey;
        public final Map<String, Object> values;

        Operation(String operation, String accountKey, Map<String, Object> values) {
            this.operation = operation;
            this.accountKey = accountKey;
            this.values = values;
        }
    }

    private static final List<Operation> SENT = Collections.synchronizedList(new ArrayList<Operation>());

    private TargetConnector() {
    }

    public static void send(String operation, String accountKey, Map<String, Object> values) {
        SENT.add(new Operation(operation, accountKey,
            values == null ? null : Collections.unmodifiableMap(new LinkedHashMap<String, Object>(values))));
    }

    /** The operations sent to the account, oldest first. */
    public static List<Operation> sent(String accountKey) {
        List<Operation> found = new ArrayList<Operation>();
        synchronized (SENT) {
            for (Operation op : SENT) {
                if (op.accountKey.equals(accountKey)) {
                    found.add(op);
                }
            }
        }
        return found;
    }
}
