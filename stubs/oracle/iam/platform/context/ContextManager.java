/*
 * Stand-in for the platform's context manager: a per-thread stack of contexts, each with its type
 * and values, and the signed-in user with the user details that the platform's sign-in sets.
 */
package oracle.iam.platform.context;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public final class ContextManager {

    public static final String ANONYMOUSUSER = "anonymous";

    public enum USERDETAILS {
        KEY("usr_key"),
        /** The user's key as the services that stamp rows with their author read it. */
        HASHKEY("usr_key"),
        ROLES("roles"),
        /** The user's locale and e-mail address, as the notification service reads a recipient's. */
        LOCALE("usr_locale"),
        EMAIL("usr_email"),
        /** The user's name in the directory (column USR_LDAP_DN), when the user is kept there too. */
        DN("usr_ldap_dn");

        private final String key;

        USERDETAILS(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /** The kinds of context a caller runs in. */
    public enum ContextTypes {
        ADMIN, RECON, BULKLOAD, REQUEST, CERTIFICATION, POLICY
    }

    private static final class Session {
        private String user;
        private final Map<String, Object> preferences = new HashMap<String, Object>();
        private final Deque<Map<String, ContextAware>> contexts = new ArrayDeque<Map<String, ContextAware>>();
        private final Deque<ContextTypes> types = new ArrayDeque<ContextTypes>();
        private final Deque<String> names = new ArrayDeque<String>();
    }

    private static final ThreadLocal<Session> SESSION = ThreadLocal.withInitial(Session::new);

    private ContextManager() {
    }

    /**
     * The platform's sign-in: a new session of this thread, with the user and the user's details,
     * and the session's own context open.
     */
    public static void setUser(String userLogin, Map<String, Object> userDetails) {
        Session session = new Session();
        session.contexts.push(new HashMap<String, ContextAware>());
        SESSION.set(session);
        session.user = userLogin;
        if (userDetails != null) {
            session.preferences.putAll(userDetails);
        }
    }

    public static String getOIMUser() {
        return SESSION.get().user;
    }

    public static Object getUserPreference(String key) {
        return SESSION.get().preferences.get(key);
    }

    /** The value set under the name in the innermost context that holds it, unwrapped. */
    public static Object getValue(String name) {
        for (Map<String, ContextAware> context : SESSION.get().contexts) {
            ContextAware value = context.get(name);
            if (value != null) {
                return value.getObjectValue();
            }
        }
        return null;
    }

    /**
     * Sets the value under the name in the innermost context; fails outside any context and when
     * the name is set there already.
     */
    public static void setValue(String name, ContextAware value) {
        setValue(name, value, false);
    }

    /** The same, replacing a value already set when overwrite is given; a null value removes it. */
    public static void setValue(String name, ContextAware value, boolean overwrite) {
        Map<String, ContextAware> context = SESSION.get().contexts.peek();
        if (context == null) {
            throw new NoContextException("No context to set " + name + " in");
        }
        if (!overwrite && context.containsKey(name)) {
            throw new DuplicateContextValueException("The context holds " + name + " already");
        }
        if (value == null) {
            context.remove(name);
        } else {
            context.put(name, value);
        }
    }

    /** Opens a new innermost context of the type; the id and name are not kept. */
    public static void pushContext(String contextId, ContextTypes type, String contextName) {
        SESSION.get().contexts.push(new HashMap<String, ContextAware>());
        SESSION.get().types.push(type);
        SESSION.get().names.push(contextName == null ? "" : contextName);
    }

    /** Opens a new context, unnamed, of the default kind (ADMIN). */
    public static void pushContext() {
        pushContext(null, ContextTypes.ADMIN, null);
    }

    /** Closes the innermost context. */
    public static void popContext() {
        SESSION.get().contexts.pop();
        SESSION.get().types.pop();
        SESSION.get().names.pop();
    }

    /** A copy of the contexts open on this thread, as the kernel keeps them with a process that waits. */
    public static Object getContexts() {
        Session copy = new Session();
        copy(SESSION.get(), copy);
        return copy;
    }

    /** Opens such a copy's contexts on this thread in place of those open; answers a copy of these. */
    public static Object setContexts(Object contexts) {
        Object open = getContexts();
        copy((Session) contexts, SESSION.get());
        return open;
    }

    private static void copy(Session from, Session to) {
        to.contexts.clear();
        to.contexts.addAll(from.contexts);
        to.types.clear();
        to.types.addAll(from.types);
        to.names.clear();
        to.names.addAll(from.names);
    }

    /** The subtype of the innermost context: the name it was opened with; null outside any. */
    public static String getContextSubType() {
        String name = SESSION.get().names.peek();
        return name == null || name.isEmpty() ? null : name;
    }

    /** The type of the innermost context; null outside any. */
    public static ContextTypes getContextType() {
        return SESSION.get().types.peek();
    }
}
