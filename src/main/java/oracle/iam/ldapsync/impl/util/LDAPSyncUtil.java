/*
 * Static helpers shared by the directory synchronization handlers. Named SQL queries are loaded
 * once, on first use, from a properties resource and cached in a static field. Failures become
 * EventFailedExceptions whose message comes from the LRB bundle by error code. A bulk
 * orchestration can be trimmed of its failed entities, or split into one post-process
 * orchestration per failure. The exclude filter tests a user's parameters, and
 * generateAndValidateRDN derives a common name and rejects one that another user holds.
 */
package oracle.iam.ldapsync.impl.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.util.XLDatabase;

import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.PostProcessOnlyOrchestration;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Helpers of the directory synchronization handlers: their failures, the queries they run, the
 * filter that leaves some users out of the directory (system property excludeEntityFilter:
 * "Attribute Name=value" tests joined by "|", a value ending in * matching its beginning) and the common name that names a user's entry.
 */
public final class LDAPSyncUtil {

    /**
     * This classpath resource is read as a Properties file, with each query stored under its name.
     */
    private static final String QUERIES = "META-INF/LDAPSyncQueries.sql";

    /**
     * The field stays null until the first getQuery call loads it successfully, and it is only
     * touched under the class lock taken by getQuery.
     */
    private static Properties queries;

    private LDAPSyncUtil() {
    }

    public static tcDataBase getDatabase() {
        return XLDatabase.getInstance();
    }

    /**
     * The method is synchronized so that concurrent first calls load the file once. The properties
     * are filled into a local object and published only after a full load, so a failed read leaves
     * queries null and the next call tries again. An unknown name returns null.
     */
    public static synchronized String getQuery(String name) {
        if (queries == null) {
            Properties loaded = new Properties();
            try (InputStream in = LDAPSyncUtil.class.getClassLoader().getResourceAsStream(QUERIES)) {
                loaded.load(in);
            } catch (IOException e) {
                // The IO failure becomes an unchecked SuperRuntimeException, so callers need no
                // throws clause.
                throw new SuperRuntimeException(e.getMessage(), e);
            }
            queries = loaded;
        }
        return queries.getProperty(name);
    }

    public static EventFailedException createEventFailedException(String method, String errorCode, Object... errorData) {
        // The message is the bundle text for errorCode filled with errorData. The code and data
        // are also kept on the exception for callers that read them.
        EventFailedException e = new EventFailedException(LRB.DEFAULT.getString(errorCode, errorData));
        e.setErrorCode(errorCode);
        e.setErrorData(errorData);
        return e;
    }

    public static EventFailedException createEventFailedException(Throwable cause, String method, String errorCode,
                                                                  Object... errorData) {
        EventFailedException e = createEventFailedException(method, errorCode, errorData);
        // initCause can be set only once, and the exception made above has no cause yet.
        e.initCause(cause);
        return e;
    }

    /**
     * Renders the whole trace, including nested causes, as one string.
     */
    public static String getPrintableStackTrace(Exception e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }

    /** Leaves in the bulk orchestration's parameters only those of the entities that did not fail. */
    public static void filterFailuresFromOrchestration(BulkOrchestration orchestration, String[] entityIds,
                                                       List<Integer> failureIds, int successCount) {
        // params is indexed like entityIds, so entry i belongs to entity i.
        HashMap<String, Serializable>[] params = orchestration.getBulkParameters();
        List<HashMap<String, Serializable>> kept = new ArrayList<HashMap<String, Serializable>>();
        for (int i = 0; i < entityIds.length; i++) {
            // failureIds holds positions, not keys, and contains(i) boxes i so that it matches by
            // value. For example, with three entities and failures [1], params[0] and params[2]
            // are kept.
            if (!failureIds.contains(i)) {
                kept.add(params[i]);
            }
        }
        // The bulk parameters are replaced, so later handlers see only the successful entities, in
        // their original order.
        orchestration.setBulkParameters(kept.toArray(new HashMap[successCount]));
    }

    /** The failed entity's own orchestration, which only the post-process handlers see. */
    public static PostProcessOnlyOrchestration createPostProcessOrchestration(BulkOrchestration orchestration, int index,
                                                                              String entityId) {
        // The new orchestration has the bulk's operation, sync mode and entity type, but a single
        // target, so post-process handlers can act on the failed entity alone.
        PostProcessOnlyOrchestration failed = new PostProcessOnlyOrchestration(orchestration.getOperation(),
            orchestration.isSync(), new EntityOrchestration(orchestration.getTarget().getType(), entityId));
        // index must be the entity's position in the bulk, so that it picks that entity's
        // parameters.
        failed.setParameter(orchestration.getBulkParameters()[index]);
        return failed;
    }

    private static String excludeEntityFilter() {
        // A missing, empty or blank property counts as no filter.
        String filter = Utils.getSystemProperty(Constants.EXCLUDE_ENTITY_EXPR_KEY);
        return filter == null || filter.trim().isEmpty() ? null : filter;
    }

    public static boolean isExcludeEntityFilterPresent() {
        return excludeEntityFilter() != null;
    }

    /** Whether the user of the parameters stays in step with the directory: true unless a test of the filter holds. */
    public static boolean evaluateExcludeEntityFilter(HashMap<String, Serializable> params) {
        // Call this only when isExcludeEntityFilterPresent is true. Each test splits on its first
        // "=" only, so a value may itself contain "="; the name and pattern are trimmed.
        for (String test : excludeEntityFilter().split("\\|")) {
            String[] nameValue = test.split("=", 2);
            Object value = params.get(nameValue[0].trim());
            if (value instanceof ContextAware) {
                value = ((ContextAware) value).getObjectValue();
            }
            String pattern = nameValue[1].trim();
            // For example, the pattern "tmp*" matches "TMP1" and "tmpuser", and the pattern
            // "admin" needs an equal value; both ignore case. A missing parameter never matches,
            // and a single matching test is enough to exclude the user.
            if (value != null && (pattern.endsWith("*") ? value.toString().toLowerCase()
                .startsWith(pattern.substring(0, pattern.length() - 1).toLowerCase()) : value.toString().equalsIgnoreCase(pattern))) {
                return false;
            }
        }
        return true;
    }

    /** The attributes of the stored entity, as orchestration parameters. */
    public static HashMap<String, Serializable> getParamsFromUserIdentity(String entityType, String userKey) {
        EntityManager mgr = Platform.getService(EntityManager.class);
        // Every attribute of the definition is fetched. Values that are not Serializable are
        // dropped, because they cannot become orchestration parameters.
        Entity entity = mgr.findEntity(entityType, userKey, mgr.getEntityDefinition(entityType).getAttributeNames());
        HashMap<String, Serializable> params = new HashMap<String, Serializable>();
        for (Map.Entry<String, Object> e : entity.getAttributes().entrySet()) {
            if (e.getValue() instanceof Serializable) {
                params.put(e.getKey(), (Serializable) e.getValue());
            }
        }
        return params;
    }

    /** A membership's parameters as those of its user (parameter userKey), for the filter. */
    public static HashMap<String, Serializable> getOrchParamsForMembership(HashMap<String, Serializable> membershipParams) {
        Object userKey = membershipParams.get("userKey");
        if (userKey instanceof ContextAware) {
            userKey = ((ContextAware) userKey).getObjectValue();
        }
        // Without a userKey, the membership parameters themselves are returned and tested by the
        // filter as they are.
        return userKey == null ? membershipParams : getParamsFromUserIdentity("User", userKey.toString());
    }

    /**
     * Unwraps ContextAware values, as orchestration parameters may arrive wrapped.
     */
    private static Object value(Map<String, Serializable> params, String name) {
        Object value = params.get(name);
        return value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value;
    }

    /**
     * The common name that names the user's entry: the one given, else, when the names are given,
     * first name and last name. It goes into the parameters; another user who holds it fails the
     * check.
     */
    public static void generateAndValidateRDN(String entityId, AbstractGenericOrchestration orchestration,
                                              Map<String, Serializable> params) {
        Object cn = value(params, Constants.COMMON_NAME);
        if (cn == null && (params.containsKey("First Name") || params.containsKey("Last Name"))) {
            Object first = value(params, "First Name");
            Object last = value(params, "Last Name");
            // On a modify, where entityId is set and only one of the names is changing, the other
            // name comes from the stored user so the common name reflects both. With entityId
            // null, the missing name stays null.
            if (entityId != null && (!params.containsKey("First Name") || !params.containsKey("Last Name"))) {
                Set<String> names = new HashSet<String>(Set.of("First Name", "Last Name"));
                Entity user = Platform.getService(EntityManager.class).findEntity("User", entityId, names);
                first = params.containsKey("First Name") ? first : user.getAttribute("First Name");
                last = params.containsKey("Last Name") ? last : user.getAttribute("Last Name");
            }
            // For example, Ann and Lee give "Ann Lee". An empty or missing first name gives "Lee",
            // and a missing last name gives "Ann " with its trailing space.
            cn = (first == null || first.toString().isEmpty() ? "" : first + " ") + (last == null ? "" : last);
            params.put(Constants.COMMON_NAME, cn.toString());
        }
        // No common name was given and no name is changing, so there is nothing to check.
        if (cn == null) {
            return;
        }
        Set<String> keys = new HashSet<String>(Set.of("usr_key"));
        // Only usr_key is fetched. A match whose ID equals entityId is allowed, so keeping a
        // user's own common name passes, while with entityId null any holder fails the check.
        for (Entity other : Platform.getService(EntityManager.class).findEntities("User",
                new SearchCriteria(Constants.COMMON_NAME, cn.toString(), SearchCriteria.Operator.EQUAL), keys, 1, -1, null, null)) {
            if (!other.getID().equals(entityId)) {
                ValidationFailedException e = new ValidationFailedException(LRB.DEFAULT.getString("IAM-3010071", new Object[] { cn }));
                e.setErrorCode("IAM-3010071");
                throw e;
            }
        }
    }
}
