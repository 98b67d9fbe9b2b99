/*
 * Writes audit records for role grants. Both audit entry points share processAudit, which skips
 * unsupported operations, resolves user and role keys with RoleGrantActionHandler.loadKeys, and
 * audits each pair by index. For each pair it finds the grant's row version: from the database for
 * CREATE and MODIFY, or from inter-event data for DELETE. It then builds a tcUSG data object and
 * notifies the auditor inside an AuditEngine transaction, under a change reason taken from the
 * context.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataobj.tcUSG;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RoleGrantAuditHandler implements AuditHandler {
    private static final String ROW_VERSION = "USG_ROWVER";
    /**
     * Error code that is fatal when keys cannot be resolved, and only logged as a warning when one
     * grant's auditor notification fails.
     */
    private static final String errCode = "IAM-3051114";

    /**
     * Same operations as the action handler, matched exactly and case-sensitively.
     */
    private static Set<String> operationsSupported = new HashSet();

    public RoleGrantAuditHandler() {
    }

    static {
        operationsSupported.add("CREATE");
        operationsSupported.add("MODIFY");
        operationsSupported.add("DELETE");
    }

    @Override
    public void initialize(HashMap<String, String> parameters) {
    }

    public void audit(long processId, long eventId, Orchestration orchestration) {
        this.processAudit(processId, eventId, orchestration);
    }

    public void audit(long processId, long eventId, BulkOrchestration orchestration) {
        this.processAudit(processId, eventId, orchestration);
    }

    /**
     * Exceptions raised outside the auditor notification, such as missing keys or a non-numeric
     * updater key, abort the whole audit as an event failure. Notification errors are caught per
     * pair in the overload below and do not stop the loop.
     */
    private void processAudit(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        final String METHOD_NAME = "audit";
        try {
          OrchestrationTarget target = orchestration.getTarget();
          String relationType = target.getType();

          String operation = orchestration.getOperation();

          RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[]{processId, eventId, operation});
          RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "relation type = " + relationType);
          RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "operation = " + operation);

          // Unsupported operations return without auditing or logging an end.
          if (!operationsSupported.contains(operation)) {
            return;
          }

          orchestration.getParameters();

          List<String> userKeys = new ArrayList<>();
          List<String> roleKeys = new ArrayList<>();

          RoleGrantActionHandler.loadKeys(userKeys, roleKeys, getClass().getName(), METHOD_NAME, orchestration);

          // Keys are paired by index, so each user key at position i is audited with the role key
          // at the same position.
          for(int i=0; i< userKeys.size(); i++){
            String userKey = userKeys.get(i);
            String roleKey = roleKeys.get(i);
            // An empty rule key makes the per-pair method use the database user as the change
            // reason key.
            String ruleKey = "";
            processAudit(orchestration, roleKey, userKey, ruleKey);
          }

        } catch (Exception e) {
          RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
          throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
        }
    }

    /**
     * Audits one grant. When no row version is found it logs a warning and returns, so nothing is
     * written for that pair.
     */
    private void processAudit(AbstractGenericOrchestration orchestration, String roleKey, String userKey, String ruleKey) {
      final String METHOD_NAME = "processAudit";
      OrchestrationTarget target = orchestration.getTarget();
      String relationType = target.getType();
      String operation = orchestration.getOperation();

      RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[]{roleKey, userKey, operation});
      boolean successfullyAudited = false;
      tcUSG usg = null;

      Relation oldData = null;
      Relation newData = null;

      // Entries are keyed by the role key concatenated with the user key; for example, role 5 and
      // user 12 give "512".
      HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
      if (interEventData != null) {
        Object obj = interEventData.get(roleKey + userKey);
        if (obj != null) {
          oldData = (Relation) interEventData.get(roleKey + userKey);
        }
      } else {
        RoleManagerUtils.logger(Level.WARNING, this.getClass().getName(), METHOD_NAME, "interEventData = null");
      }

      byte[] rowVersion = null;

      // a deleted grant has no row left, so its row version comes from the inter-event data
      if (operation.equals("DELETE")) {
        if (interEventData != null) {
          // For DELETE the operation is appended to the key as well; for example, role 5 and user
          // 12 give "512DELETE".
          rowVersion = (byte[]) interEventData.get(roleKey + userKey +operation);
        }
      } else {
        rowVersion = RoleManagerUtils.getRoleGrantRowVersion(roleKey, userKey);
      }

      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "userKey = " + userKey);
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "roleKey = " + roleKey);
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "rowVersion = " + rowVersion);

      if (rowVersion == null) {
        RoleManagerUtils.logger(Level.WARNING, this.getClass().getName(), METHOD_NAME, "rowVersion = null");
        RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, new Object[]{roleKey, userKey, operation, false});
        return;
      }
      usg = new tcUSG(RoleManagerUtils.getDataBase(), userKey, roleKey, rowVersion);

      String updateBy = null;
      String requesterId = Utils.getRequesterID();
      String loggedInUser = Utils.getLoggedUserKey();
      // The requester id takes precedence over the logged-in user key; whichever is chosen must
      // parse as a long, or NumberFormatException escapes to the outer handler.
      updateBy = (requesterId == null) ? loggedInUser : requesterId;

      if (updateBy != null) {
        Long updateByKey = Long.parseLong(updateBy);
          usg.setLong("usg_updateby".toLowerCase(), updateByKey);
      }

      AuditEngine auditEngine = AuditEngine.getAuditEngine(RoleManagerUtils.getDataBase());
      try {
        // The transaction name joins the operation and the target type with a dot; for example,
        // CREATE with type T gives "CREATE.T".
        auditEngine.startTransaction(operation + "." + relationType, RoleManager.class.getName(), RoleManagerUtils.getDataBase());
        // The change reason is the context type and subtype joined by " - ", or "API" when both
        // are null or empty.
        String changeReason = getContextInfo(ContextManager.getContextType(), ContextManager.getContextSubType());
          if(changeReason == null){
              changeReason = "API";
          }

          // A nonzero parsed rule key becomes the reason key; otherwise the database user id is
          // used, and it must be numeric.
          long changeReasonKey=0;
          if(ruleKey != null && !ruleKey.equalsIgnoreCase("")){
              changeReasonKey = Long.parseLong(ruleKey);
          }

          if(changeReasonKey == 0){
              changeReasonKey = Long.parseLong(RoleManagerUtils.getDataBase().getUser());
          }

        // pushReason and popReason bracket notifyAuditor so the reason applies to this grant's
        // record; if notifyAuditor throws, popReason is skipped.
        auditEngine.pushReason(changeReason, changeReasonKey);
        usg.notifyAuditor(getDataObjectOperation(operation));
        auditEngine.popReason();
        successfullyAudited = true;
      } catch (Exception e) {
        RoleManagerUtils.logger(Level.WARNING, this.getClass().getName(), METHOD_NAME, errCode, e.getMessage());
      } finally {
        // finishTransaction always runs, and is told whether the notification completed.
        auditEngine.finishTransaction(successfullyAudited, RoleManagerUtils.getDataBase());
      }

      RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, new Object[]{roleKey, userKey, operation, successfullyAudited});
    }

    /**
     * Maps kernel operations to data object operations: CREATE to INSERT, DELETE to DELETE, MODIFY
     * to UPDATE; any other operation gives an empty string.
     */
    private String getDataObjectOperation(String operation) {
        String dataObjectOperation = "";
        if (operation.equals("CREATE")) {
            dataObjectOperation = "INSERT";
        } else if (operation.equals("DELETE")) {
            dataObjectOperation = "DELETE";
        } else if (operation.equals("MODIFY")) {
            dataObjectOperation = "UPDATE";
        }
        return dataObjectOperation;
    }

    /**
     * Example: type X with subtype Y gives "X - Y"; only a subtype gives "Y"; only a type gives
     * "X"; neither gives null.
     */
    private String getContextInfo(ContextManager.ContextTypes contextType, String contextSubType) {
        final String METHOD_NAME = "getContextInfo";
        String contextInfo = null;
        if (contextType != null && !RoleManagerUtils.isNullOrEmpty(contextType.toString())) {
            contextInfo = contextType.toString();
        }

        if (!RoleManagerUtils.isNullOrEmpty(contextSubType)) {
            contextInfo = (contextInfo == null) ? contextSubType : contextInfo + " - " + contextSubType;
        }

        RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "contextInfo = " + contextInfo);

        return contextInfo;
    }

    /**
     * Parses the whole string as a long, or failing that its first comma-separated token; for
     * example, "42,7" gives 42. Empty input gives 0, and an unparsable first token gives 0 with a
     * warning.
     */
    private long getContextKey(String contextKey) {
        final String METHOD_NAME = "getContextKey";
        long key = 0;

        if (!RoleManagerUtils.isNullOrEmpty(contextKey)) {
            try {
                key = Long.parseLong(contextKey);
            } catch (NumberFormatException nfe) {
                StringTokenizer tokenizer = new StringTokenizer(contextKey, ",");
                if (tokenizer.hasMoreTokens()) {
                    try {
                        key = Long.parseLong(tokenizer.nextToken());
                    } catch (NumberFormatException nfe1) {
                        RoleManagerUtils.logger(Level.WARNING, this.getClass().getName(), METHOD_NAME, errCode, contextKey);
                    }
                }
            }
        }
        RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "key = " + key);

        return key;
    }

}
