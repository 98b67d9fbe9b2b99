package oracle.iam.grc.sod.scompregn;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.grc.sod.exception.SILRegistrationException;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;

/**
 * The registrations of the systems taking part in SoD checks: each system context under the
 * registration id it was given.
 */
public class RegistrationQueryEngine {

    private static final RegistrationQueryEngine INSTANCE = new RegistrationQueryEngine();

    private final Map<Long, SystemContext> registrations = new HashMap<Long, SystemContext>();

    private long lastId;

    public static RegistrationQueryEngine getInstance(SILConfigXMLRegistry configRegistry) {
        return INSTANCE;
    }

    /** Registers the system context and answers its registration id. */
    public synchronized long register(SystemContext context) {
        registrations.put(++lastId, context);
        return lastId;
    }

    public synchronized SystemContext getSystemContextAndType(long regID) throws SILRegistrationException {
        SystemContext context = registrations.get(regID);
        if (context == null) {
            throw new SILRegistrationException("No system context is registered under " + regID);
        }
        return context;
    }
}
