package oracle.iam.callbacks.common;

import java.util.logging.Level;

public class CallbackHelper {
    /**
     * Level of the callback clients' debug messages.
     */
    public static final Level CALLBACK_DEBUG_LEVEL = Level.FINE;
}
