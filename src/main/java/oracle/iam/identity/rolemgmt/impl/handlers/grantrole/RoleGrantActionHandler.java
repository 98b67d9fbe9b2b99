/*
 * Carries out role grants to users for the orchestration kernel. The single and bulk execute entry
 * points reject operations other than CREATE, MODIFY and DELETE. Both then call a shared execute,
 * which fills parallel user and role key lists through loadKeys and applies them as RoleUser
 * relations through the EntityManager service. For CREATE, processRuleKey first builds the grant
 * attributes; after CREATE and DELETE the API cache category and per-user caches are flushed. The
 * static loadKeys is also used by the audit handler, so both read the same key pairs.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import com.thortech.xl.cache.CacheUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.impl.RoleRelationOrchestration;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareArrayList;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.RelationResult;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.kernel.vo.RelationOrchestration;

/**
 * Holds no instance fields, so one instance can serve concurrent events; the only shared state is
 * the static set of supported operations.
 */
public class RoleGrantActionHandler implements ActionHandler {

    /**
     * Error code used both when execution fails and, with message arguments, when loadKeys cannot
     * find role or user keys.
     */
    private static String errCode = "IAM-3056102";

    /**
     * Names used with the ContextManager: REQUEST_DATA names the request-data map in the context,
     * and the other two name entries inside that map.
     */
    protected static final String REQUEST_ID = "requestId";
    protected static final String REQUEST_KEY = "requestKey";
    protected static final String REQUEST_DATA = "requestData";

    /**
     * Operation names accepted by both execute entry points. Matching is exact and case-sensitive,
     * so "create" is rejected here even though the shared execute compares ignoring case.
     */
    private static Set<String> operationSuppored = new HashSet<>();

    static {
        operationSuppored.add("CREATE");
        operationSuppored.add("MODIFY");
        operationSuppored.add("DELETE");
    }

    /**
     * No parameters are read; the handler needs no setup.
     */
    @Override
    public void initialize(HashMap<String, String> parameters) {

    }

    /**
     * Always returns false.
     */
    @Override
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    /**
     * Does nothing, so a relation change already applied is not undone by this handler.
     */
    @Override
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

    }

    /**
     * Single-event entry point. It returns FAILURE for an unsupported operation instead of
     * throwing. For MODIFY it returns SUCCESS. For CREATE or DELETE it returns a list with one
     * entry per successful relation.
     */
    @Override
    public ContextAware execute(long processId, long eventId, Orchestration orchestration) {

        final String METHOD_NAME = "execute";
        ContextAware ret = null;

        RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[]{processId, eventId});

        try {

            String operation = orchestration.getOperation();
            RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "operation = " + operation);

            if (!(operationSuppored.contains(operation))) {
                return new ContextAwareString("FAILURE");
            }

            List<String> userKeys = new ArrayList<>();
            List<String> roleKeys = new ArrayList<>();

            // The key lists start empty; loadKeys fills them inside the shared execute.
            BulkRelationResult result = execute(METHOD_NAME, userKeys, roleKeys, orchestration);

            // MODIFY never assigns the relation result in the shared execute, so there would be
            // nothing to list.
            if (operation.equalsIgnoreCase("MODIFY")) {
                ret = new ContextAwareString("SUCCESS");
            } else {

                ArrayList<String> keys = new ArrayList<>();

                List<RelationResult> successes = result.getSuccessful();
                // Each successful relation becomes one string via
                // RoleManagerUtils.getRelationResult; failed relations are left out of the
                // returned list.
                for (RelationResult success : successes) {
                    keys.add(RoleManagerUtils.getRelationResult(success));
                }
                ret = new ContextAwareArrayList(keys);
            }

            RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, ret.getObjectValue());

            return ret;
        } catch (Exception e) {
            // Any exception, including the one loadKeys raises for missing keys, is logged and
            // rethrown as an event-failed exception that wraps the cause.
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode);
            throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
        }
    }

    /**
     * Bulk entry point. An unsupported operation returns an empty BulkResult. Otherwise the
     * relation result is mapped back onto the bulk orchestration by
     * RoleManagerUtils.getBulkResult. loggerEnd is reached only when the operation is supported
     * and nothing throws.
     */
    @Override
    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {

        final String METHOD_NAME = "execute (bulk)";

        RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[]{processId, eventId});

        BulkResult bulkResult = new BulkResult();

        try {

            String operation = orchestration.getOperation();
            RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "operation = " + operation);

            if (!(operationSuppored.contains(operation))) {
                return bulkResult;
            }

            List<String> userKeys = new ArrayList<>();
            List<String> roleKeys = new ArrayList<>();

            BulkRelationResult result = execute(METHOD_NAME, userKeys, roleKeys, orchestration);

            bulkResult = RoleManagerUtils.getBulkResult(result, orchestration);

        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode);
            throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
        }

        RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, bulkResult);

        return bulkResult;
    }

    /**
     * Builds the attribute list passed to addRelations. A Long rule key is shared by every entry.
     * An ArrayList of rule keys gives one map per element in list order, so the length follows
     * that list, not size. Without a rule key, the request id and key from the context plus the
     * startDate and endDate parameters go into one map. A rule key of any other type leaves the
     * list empty.
     */
    public List<HashMap<String, Object>> processRuleKey(HashMap<String, Object> params, int size) {
        List<HashMap<String, Object>> attrList = new ArrayList<>(size);
        Object ruleKey = params.get(RoleManagerConstants.ROLE_GRANT_RULE_KEY);

        if (ruleKey != null) {

            if (ruleKey instanceof Long) {
                HashMap<String, Object> attrs = new HashMap<>();
                attrs.put(RoleManagerConstants.ROLE_GRANT_RULE_KEY, ruleKey);

                for (int i = 0; i < size; i++) {
                    // The same map instance is added size times. For example, size 3 with rule key
                    // 7L gives three references to one map, so a change to one entry shows in all.
                    attrList.add(attrs);
                }
            } else if (ruleKey instanceof ArrayList) {

                ArrayList<Long> ruleKeys = (ArrayList) ruleKey;

                if (size != ruleKeys.size()) {
                }

                for (Long key : ruleKeys) {
                    HashMap<String, Object> attrs = new HashMap<>();
                    attrs.put(RoleManagerConstants.ROLE_GRANT_RULE_KEY, key);
                    attrList.add(attrs);
                }
            }
        } else {
            HashMap<String, Object> attrs = new HashMap<>();

            String requestId = fetchRequestIdFromContext();
            // Empty strings are treated like absent values and are not stored.
            if (requestId != null && !"".equals(requestId)) {
                attrs.put(RoleManagerConstants.ROLE_GRANT_REQUEST_ID, requestId);
            }

            String requestKey = fetchRequestKeyFromContext();
            if (requestKey != null && !"".equals(requestKey)) {
                attrs.put(RoleManagerConstants.ROLE_GRANT_REQUEST_KEY, requestKey);
            }

            // The plain startDate and endDate parameters are stored under the grant date constants
            // instead of their own names.
            Object startDate = params.get("startDate");
            if (startDate != null) {
                attrs.put(RoleManagerConstants.ROLE_GRANT_START_DATE, startDate);
            }
            Object endDate = params.get("endDate");
            if (endDate != null) {
                attrs.put(RoleManagerConstants.ROLE_GRANT_END_DATE, endDate);
            }

            // As with a Long rule key, every position shares this one map.
            for (int i = 0; i < size; i++) {
                attrList.add(attrs);
            }
        }

        return attrList;
    }

    /**
     * Shared by both execute entry points. It fills userKeys and roleKeys, which the caller passes
     * in empty and can read afterwards, then applies the operation as RoleUser relations. Only
     * CREATE and DELETE return the EntityManager result; MODIFY returns an empty result and
     * changes the relation only when the orchestration is a single Orchestration.
     */
    public BulkRelationResult execute(String METHOD_NAME, List<String> userKeys, List<String> roleKeys, AbstractGenericOrchestration orchestration) throws Exception {

        String operation = orchestration.getOperation();

        String relationType = "RoleUser";
        RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "relation type = " + relationType);

        // loadKeys throws when either key list cannot be resolved, so no relation call is reached
        // without keys.
        loadKeys(userKeys, roleKeys, getClass().getName(), METHOD_NAME, orchestration);

        // Both lists are read by index, and after loadKeys a single role key has been repeated to
        // match the user count.
        int size = userKeys.size();

        EntityManager entityMgr = (EntityManager) Platform.getService(EntityManager.class);
        BulkRelationResult result = new BulkRelationResult();

        if (operation.equalsIgnoreCase("CREATE")) {

            HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);

            // One attribute map per user key, matched by index to the key lists.
            List<HashMap<String, Object>> attrList = processRuleKey(params, userKeys.size());

            result = entityMgr.addRelations(relationType, roleKeys, userKeys, attrList);

            // Purging the API cache category and each user's caches after the write keeps later
            // reads from being served data cached before the grant.
            CacheUtil.purgeCategory("API");

            flushUserCaches(userKeys);
        } else if (operation.equalsIgnoreCase("MODIFY")) {
            if (orchestration instanceof Orchestration) {

                HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);

                // The participant keys are removed so that only grant attributes remain in the map
                // sent to modifyRelation.
                params.remove("roleKey");
                params.remove("userKey");

                RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "params = " + params);

                // Only the first key pair is modified.
                String roleKey = roleKeys.get(0);
                String userKey = userKeys.get(0);

                // Renames the date parameters to the grant date constants, as processRuleKey does
                // for CREATE.
                if (params.containsKey("startDate")) {
                    params.put(RoleManagerConstants.ROLE_GRANT_START_DATE, params.remove("startDate"));
                }
                if (params.containsKey("endDate")) {
                    params.put(RoleManagerConstants.ROLE_GRANT_END_DATE, params.remove("endDate"));
                }

                HashMap<String, Entity> participants = new HashMap<>();
                participants.put("role", RoleManagerUtils.getRoleEntity(roleKey));
                participants.put("user", RoleManagerUtils.getUserEntity(userKey));

                entityMgr.modifyRelation(relationType, participants, params);
            }

        } else if (operation.equalsIgnoreCase("DELETE")) {
            // An empty list whose capacity is size; no timestamps are added before
            // deleteRelations.
            List<Date> timestamps = new ArrayList<>(size);

            result = entityMgr.deleteRelations(relationType, roleKeys, userKeys, timestamps);

            //flush the cache and session map for userKeys
            CacheUtil.purgeCategory("API");
            flushUserCaches(userKeys);
        }

        RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "result = " + result);

        return result;
    }

    /**
     * Chooses its source from the static RoleManagerUtils.RELATION_ORCHESTRATION mode, not from
     * this orchestration's target type, and appends to the caller's lists. ROLE_RELATION reads the
     * target's role and user participants. RELATION reads them, then replaces both with the
     * roleKeys and userKeys parameters. ENTITY reads only parameters, wrapping a lone userKey in a
     * list and repeating a lone roleKey once per user key; for example, roleKey R with userKeys
     * [U1, U2] gives roleKeys [R, R].
     */
    public static void loadKeys(List<String> userKeys, List<String> roleKeys, String CLASS_NAME, String METHOD_NAME, AbstractGenericOrchestration orchestration) {
        OrchestrationTarget target = orchestration.getTarget();
        Object roleObj = null;
        Object userObj = null;

        if (RoleManagerUtils.RELATION_ORCHESTRATION == RoleManagerUtils.OrchType.ROLE_RELATION) {
            // The cast requires the target to be a RoleRelationOrchestration; any other target
            // type raises ClassCastException, which the callers report as an event failure.
            RoleRelationOrchestration relOrch = (RoleRelationOrchestration) target;

            HashMap<String, ContextAware> participants = relOrch.getParticipants();
            roleObj = participants.get("role").getObjectValue();
            userObj = participants.get("user").getObjectValue();
        } else if (RoleManagerUtils.RELATION_ORCHESTRATION == RoleManagerUtils.OrchType.RELATION) {

            RelationOrchestration relOrch = (RelationOrchestration) target;
            HashMap<String, ContextAware> participants = relOrch.getParticipants();

            roleObj = participants.get("role").getObjectValue();
            userObj = participants.get("user").getObjectValue();

            // the key lists in the orchestration parameters replace the participants
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "roleObj was " + roleObj);
            roleObj = RoleManagerUtils.getParameterValue(orchestration, "roleKeys");
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "roleObj changed to " + roleObj);

            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "userObj was " + userObj);
            userObj = RoleManagerUtils.getParameterValue(orchestration, "userKeys");
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "userObj changed to " + userObj);
        } else if (RoleManagerUtils.RELATION_ORCHESTRATION == RoleManagerUtils.OrchType.ENTITY) {
            userObj = RoleManagerUtils.getParameterValue(orchestration, "userKeys");

            // Falls back to the single userKey parameter and wraps it in a one-element list, so
            // the code below deals with lists only.
            if (userObj == null) {
                userObj = RoleManagerUtils.getParameterValue(orchestration, "userKey");
                if (userObj != null) {
                    String userKey = (String) userObj;
                    ArrayList<String> tmp = new ArrayList<>();
                    tmp.add(userKey);
                    userObj = (Object) tmp;
                }
            }

            roleObj = RoleManagerUtils.getParameterValue(orchestration, "roleKeys");
            if (roleObj == null) {
                roleObj = RoleManagerUtils.getParameterValue(orchestration, "roleKey");
                if (roleObj != null) {
                    // a single role key is repeated once per user key
                    String roleKey = (String) roleObj;
                    // With no user keys the role key is kept once; the check below still throws,
                    // because userObj is null.
                    int size = 1;
                    if (userObj != null) {
                        ArrayList<String> tmp = (ArrayList) userObj;
                        size = tmp.size();
                    }

                    ArrayList<String> tmp = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        tmp.add(roleKey);
                    }
                    roleObj = (Object) tmp;
                }
            }
        }

        // A missing list is fatal: the message is built from the error code with the arguments
        // roleKey and userKeys, logged, and thrown as an event-failed exception.
        if (roleObj == null || userObj == null) {
            Object[] errData = {"roleKey", "userKeys"};
            String msg = LRB.DEFAULT.getString(errCode, errData);
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
            throw RoleManagerUtils.createEventFailedException(METHOD_NAME, errCode, errData);
        }

        // Both values must be ArrayLists of strings by this point; a parameter held as another
        // type fails this cast.
        userKeys.addAll((ArrayList<String>) userObj);
        roleKeys.addAll((ArrayList<String>) roleObj);

        RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "roleKeys = " + roleKeys);
        RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "userKeys = " + userKeys);
    }

    public void flushUserCaches(List<String> userKeys) throws Exception {
        RoleManagerUtils.flushUserCaches(userKeys);
    }

    /**
     * Returns the requestId entry of the request-data map in the context, or null when the context
     * holds no such map.
     */
    public String fetchRequestIdFromContext() {
        HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager.getValue(REQUEST_DATA);
        if (requestContext != null) {
            return (String) requestContext.get(REQUEST_ID).getObjectValue();
        }
        return null;
    }

    /**
     * Same lookup as fetchRequestIdFromContext, but for the requestKey entry.
     */
    public String fetchRequestKeyFromContext() {
        HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager.getValue(REQUEST_DATA);
        if (requestContext != null) {
            return (String) requestContext.get(REQUEST_KEY).getObjectValue();
        }
        return null;
    }

}
