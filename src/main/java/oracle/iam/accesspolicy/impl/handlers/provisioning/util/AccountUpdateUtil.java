/*
 * Writes access-policy changes carried by an AccountChange into the database: the account instance
 * row, the parent form row and the child form rows. Each public method builds a platform data
 * object keyed by the affected row and seeded with that row's current row version, which getRowver
 * reads through a query built from table and column naming rules. Changed values are copied in, an
 * audit reason naming the policy is pushed, and the object is saved or deleted; the reason is
 * popped in a finally block. Failures carrying errors raise tcAPIException, while failures with
 * only rejections are logged as warnings. Child deletes on disconnected resources whose form has
 * an entitlement field schedule a revoke task instead, and separation-of-duties checking is
 * started after the child rows when enabled.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning.util;

import Thor.API.Exceptions.tcAPIException;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.APIUtils;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.tcScheduleItem;
import com.thortech.xl.dataobj.tcUDProcess;
import com.thortech.xl.dataobj.tcUserProvisionObject;
import com.thortech.xl.dataobj.util.SODUtils;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;
import com.thortech.xl.orb.dataaccess.tcError;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.accesspolicy.resources.LRB;
import oracle.iam.accesspolicy.vo.AccountChange;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.ChildTableRecord;

/** This class implements the methods for updating the data on the OIM data tables like OIU and UD.
 */
public class AccountUpdateUtil {

    /**
     * Appended to a table name to form its primary key column name, e.g. table OIU gives OIU_KEY,
     * which getRowver uses in its WHERE clause.
     */
    private static final String KEY_SUFFIX = "_KEY";
    /**
     * Appended to a form name to form its row version column name, e.g. form UD_FORM gives
     * UD_FORM_ROWVER; getRowver later splits it back at the last underscore.
     */
    private static final String ROWVER_SUFFIX = "_ROWVER";
    
    /**
     * Constructor.
     */
    public AccountUpdateUtil() {
    }
    
    /**
     * Updates the Account data.
     * 
     * @param accountChange
     * @throws tcAPIException
     */
    public void updateUserAccount(AccountChange accountChange)
            throws tcAPIException {

        final String METHOD_NAME = "updateUserAccount";

        String userKey = accountChange.getUserKey();
        String userAccountKey = accountChange.getUserAccountKey();
        String objectKey = accountChange.getObjectKey();
        String objectInstanceKey = accountChange.getObjectInstanceKey();
        // All keys arrive as strings; changedByPolicyKey must parse as a long when the audit
        // reason is pushed below, or NumberFormatException escapes before any write.
        String changedByPolicyKey = accountChange
                .getUserAccountChangedByPolicyKey();
        String strAddlMessage = "";
        // Holds the first error or rejection of a failed save, formatted as code, severity and
        // description separated by colons.
        StringBuffer dobErrorMsg = new StringBuffer();
        Object[] params = null;
        Map<String, Object> userAccountChanges = accountChange
                .getUserAccountChanges();
 
        // The current row versions of the object instance (OBI) and account (OIU) rows are read
        // first and handed to the data object along with all keys; getRowver returns null for an
        // empty key or a failed lookup.
        tcUserProvisionObject provisionBO = new tcUserProvisionObject(
                AccessPolicyUtil.getDatabase(), objectInstanceKey,
                userAccountKey, objectKey, userKey,
                getRowver(objectInstanceKey, "OBI_ROWVER"),
                getRowver(userAccountKey, "OIU_ROWVER"));

        // Copies each changed column: Timestamp values go through setTimestamp and every other
        // value is cast to String, so the map is expected to hold only these two types; a null
        // value takes the String path.
        for (String key : userAccountChanges.keySet()) {
            
            Object value = userAccountChanges.get(key);
            if (value instanceof Timestamp) {
                provisionBO.setTimestamp(key, (Timestamp) value);
            } else {
                provisionBO.setString(key, (String) value);
            }
        }

        // The audit engine is taken for the same database the data object writes to.
        AuditEngine engine = AuditEngine.getAuditEngine(AccessPolicyUtil
                .getDatabase());
        // Pushed before the try so the finally block pops only a reason that was actually pushed;
        // the policy key becomes the reason's numeric argument.
        engine.pushReason(AccessPolicyUtil.getContextInfo(
                ContextManager.getContextType(),
                ContextManager.getContextSubType()),
                Long.parseLong(changedByPolicyKey));

        try {
        // Execute update
        boolean blnProvSucess = provisionBO.save();
        
        // save reports failure by returning false; only the first error, or when there are none
        // the first rejection, goes into the message.
        if (!blnProvSucess) {
            tcError[] objError = provisionBO.getErrors();
            tcError[] objRejections = provisionBO.getRejections();
            if (objError.length > 0) {
                // Append error message, severity, and description to string
                // buffer
                dobErrorMsg
                        .append(objError[0].isCode + ": ")
                        .append(objError[0].isSeverity + ": ")
                        .append(objError[0].isDescription);
            } else if (objRejections.length > 0) {
                // Append error message, severity, and description to string
                // buffer
                dobErrorMsg
                        .append(objRejections[0].isCode + ": ")
                        .append(objRejections[0].isSeverity + ": ")
                        .append(objRejections[0].isDescription);
            }
            // Example: an error with code C1, severity S and description D gives the text C1: S:
            // D, which becomes the last message parameter.
            strAddlMessage = dobErrorMsg.toString();
            // Positional message parameters in the order class name, user key, object key, account
            // key, detail text.
            params = new Object[] { getClass().getName(), userKey,
                    objectKey, userAccountKey, strAddlMessage };

            // Errors abort the caller with an exception; a failure with only rejections is logged
            // as a warning and the method returns normally.
            if (provisionBO.hasError()) {
                LoggerHolder.LOGGER.logp(Level.SEVERE,
                                getClass().getName(),
                                METHOD_NAME,
                                " userKey:" + userKey
                                        + " objectKey: " + objectKey
                                        + " changedByPolicyKey: "
                                        + changedByPolicyKey
                                        + " *** FAILED TO MODIFY *** with error: "
                                        + strAddlMessage);
                // Create custom exception to set informative error message
                String errMessage = LRB.DEFAULT.getString(
                		"IAM-4030312", params);
                throw new tcAPIException(errMessage);
            } else {
                LoggerHolder.LOGGER.logp(Level.WARNING,
                                getClass().getName(),
                                METHOD_NAME,
                                " userKey:" + userKey
                                        + " objectKey: " + objectKey
                                        + " changedByPolicyKey: "
                                        + changedByPolicyKey
                                        + " *** FAILED TO MODIFY *** with error: "
                                        + strAddlMessage);
            }
        }
        } finally {
            // Keeps the audit reason stack balanced whether save succeeds, fails or throws.
            engine.popReason();
        }
    }

    /**
     * Updates the change data on the child tables.
     * 
     * @param accountChange
     * @throws tcAPIException
     */
    public void updateChildDataChanges(AccountChange accountChange)
            throws tcAPIException {

        final String METHOD_NAME = "updateChildDataChanges";

        // The account key addresses every child row and, parsed as a long, is passed to the
        // separation-of-duties calls.
        String accountKey = accountChange.getAccountKey();
        Set<String> childFormNamesSet = accountChange.getUpdatedChildFormNames();
        // sodCheckRequired is recomputed for each Add, Modify and Delete record; holderCreated
        // turns true on the first successful holder creation and then stops further attempts for
        // the rest of this call.
        boolean sodCheckRequired = false;
        boolean holderCreated = false;
        // One SODUtils instance is shared by the holder calls inside the loop and the checker call
        // after it.
        SODUtils sodutils = new SODUtils(AccessPolicyUtil.getDatabase(), AccessPolicyUtil.getDatabase());
        String strAddlMessage = "";
        StringBuffer dobErrorMsg = new StringBuffer();
        Object[] params = null;

        // Each updated child form is visited, and within it each changed record by index 0 to
        // getSize minus 1; an empty name set or a zero size writes nothing, and the final SoD step
        // is then skipped because no holder was created.
        for (String childFormName : childFormNamesSet) {

            int updatedChildRecordsCount = accountChange.getSize(childFormName);
            for (int i = 0; i < updatedChildRecordsCount; i++) {
                // Reset for every record so a failure message describes only the current row, not
                // earlier ones.
                dobErrorMsg.setLength(0);

                final String childRecordPrimaryKeyName = accountChange
                        .getChildRecordPrimaryKeyName(childFormName, i);
                final String childRecordPrimaryKeyValue = accountChange
                        .getChildRecordPrimaryKeyValue(childFormName, i);
                final String[] childRecordForeignKeyNames = accountChange
                        .getChildRecordForeignKeyNames(childFormName, i);
                final String[] childRecordForeignKeyValues = accountChange
                        .getChildRecordForeignKeyValues(childFormName, i);
                final String childRecordChangedByPolicyKey = accountChange
                        .getChildRecordChangedByPolicyKey(childFormName, i);
                final ChildTableRecord childRecord = accountChange
                        .getChildFormRecord(childFormName, i);
                // The change map may be null; the copy step below checks for that.
                final HashMap<String, Object> childRecordChanges = childRecord
                        .getChildData();
                final ChildTableRecord.ACTION action = childRecord.getAction();

                // A fresh data object per record, built with the row's keys and the current value
                // of its form_ROWVER column; when the primary key value is null or empty,
                // getRowver returns null without querying.
                final tcUDProcess childFormDAO = new tcUDProcess(
                        AccessPolicyUtil.getDatabase(), childFormName,
                        accountKey, childRecordPrimaryKeyName,
                        childRecordPrimaryKeyValue, childRecordForeignKeyNames,
                        childRecordForeignKeyValues,
                        getRowver(childRecordPrimaryKeyValue,
                                getTableRowverName(childFormName)));

                AuditEngine engine = AuditEngine.getAuditEngine(AccessPolicyUtil
                        .getDatabase());
                // Each record gets its own audit reason carrying its own policy key, popped in the
                // finally at the end of the record; a non-numeric policy key throws here, before
                // the try, so nothing is left pushed.
                engine.pushReason(AccessPolicyUtil.getContextInfo(
                        ContextManager.getContextType(),
                        ContextManager.getContextSubType()),
                        Long.parseLong(childRecordChangedByPolicyKey));

                try {
                // Add and Modify both go through save; Delete has its own path below, and any
                // other action writes nothing.
                if ((action == ChildTableRecord.ACTION.Add) || (action == ChildTableRecord.ACTION.Modify)) {
                    
                    // The property defaults to FALSE; any other value, compared without regard to
                    // case, enables the check, e.g. TRUE or YES both count as enabled.
                    String soDCheckRequired = APIUtils.getPTYProperty(AccessPolicyUtil.getDatabase(), "XL.SoDCheckRequired", "FALSE");
                    if (soDCheckRequired.equalsIgnoreCase("FALSE")) {
                        sodCheckRequired = false;
                    } else {
                        sodCheckRequired = true;
                    }
                     // A holder failure is logged and swallowed so the row change still proceeds;
                     // if creation throws or returns false, holderCreated stays false and a later
                     // record tries again.
                     try{
                    	 if(sodCheckRequired){
                    		 if(!holderCreated){
                    			 holderCreated = sodutils.createHolderInstance(Long.valueOf(accountKey));
                    		 }
                    	 }                    	
                     } catch(tcAPIException e){
                    	 params = new Object[] {e, e.getMessage()};
                    	 LoggerHolder.LOGGER.log(
		                        Level.SEVERE,
		                        "IAM-4030054", params);
                     }
                    
                    // Add child table record
                    if (childRecordChanges != null) {
                        // Same copy rule as for the account row: Timestamp values via
                        // setTimestamp, anything else cast to String; a null map copies nothing
                        // but the row is still saved.
                        for (String key : childRecordChanges.keySet()) {
                            Object value = childRecordChanges.get(key);
                            if (value instanceof Timestamp) {
                                childFormDAO.setTimestamp(key, (Timestamp) value);
                            } else {
                                childFormDAO.setString(key, (String) value);
                            }
                        }
                    }
                    // Stamps the row with the policy that caused the change; set after the copy,
                    // so a POL_KEY entry in the change map is overwritten.
                    childFormDAO.setString("POL_KEY",
                            childRecordChangedByPolicyKey);

                    boolean blnModifySucess = childFormDAO.save();
                    // Failure reporting mirrors updateUserAccount: first error, else first
                    // rejection; errors throw with IAM-4030314, while rejections only warn and the
                    // loop moves on to the next record.
                    if (!blnModifySucess) {
                        tcError[] objError = childFormDAO.getErrors();
                        tcError[] objRejections = childFormDAO.getRejections();
                        if (objError.length > 0) {
                            // Append error message, severity, and description
                            // to string buffer
                            dobErrorMsg
                                    .append(objError[0].isCode + ": ")
                                    .append(objError[0].isSeverity + ": ")
                                    .append(objError[0].isDescription);
                        } else if (objRejections.length > 0) {
                            // Append error message, severity, and description
                            // to string buffer
                            dobErrorMsg
                                    .append(objRejections[0].isCode + ": ")
                                    .append(objRejections[0].isSeverity + ": ")
                                    .append(objRejections[0].isDescription);
                        }
                        strAddlMessage = dobErrorMsg.toString();
                        // Message parameters in the order class name, policy key, account key,
                        // form name, row key, detail text.
                        params = new Object[] { getClass().getName(),
                                childRecordChangedByPolicyKey, accountKey,
                                childFormName, childRecordPrimaryKeyValue,
                                strAddlMessage };

                        if (childFormDAO.hasError()) {
                            LoggerHolder.LOGGER
                                    .logp(Level.SEVERE,
                                            getClass().getName(),
                                            METHOD_NAME,
                                            " childRecordChangedByPolicyKey:"
                                                    + childRecordChangedByPolicyKey
                                                    + " accountKey: "
                                                    + accountKey
                                                    + " childFormName: "
                                                    + childFormName
                                                    + " childRecordPrimaryKeyName: "
                                                    + childRecordPrimaryKeyName
                                                    + " childRecordPrimaryKeyValue: "
                                                    + childRecordPrimaryKeyValue
                                                    + " action: "
                                                    + action.toString()
                                                    + " *** FAILED TO ADD/MODIFY CHILD RECORD *** with error: "
                                                    + strAddlMessage);
                            // Create custom exception to set informative error
                            // message
                            String errMessage = LRB.DEFAULT
                                    .getString("IAM-4030314",
                                            params);
                            // Throwing here leaves later records unprocessed and skips the SoD
                            // checker step after the loops, though the finally still pops this
                            // record's reason.
                            throw new tcAPIException(errMessage);
                        } else {
                            LoggerHolder.LOGGER
                                    .logp(Level.WARNING,
                                            getClass().getName(),
                                            METHOD_NAME,
                                            " childRecordChangedByPolicyKey:"
                                                    + childRecordChangedByPolicyKey
                                                    + " accountKey: "
                                                    + accountKey
                                                    + " childFormName: "
                                                    + childFormName
                                                    + " childRecordPrimaryKeyName: "
                                                    + childRecordPrimaryKeyName
                                                    + " childRecordPrimaryKeyValue: "
                                                    + childRecordPrimaryKeyValue
                                                    + " action: "
                                                    + action.toString()
                                                    + " *** Process Task Failed *** with error: "
                                                    + strAddlMessage);
                        }
                    }
                } else if (action == ChildTableRecord.ACTION.Delete) {
                	
                	// Read again for deletes; the value only matters in the ordinary delete
                	// branch, since the revoke-task path never creates a holder.
                	String soDCheckRequired = APIUtils.getPTYProperty(AccessPolicyUtil.getDatabase(), "XL.SoDCheckRequired", "FALSE");
                    if (soDCheckRequired.equalsIgnoreCase("FALSE")) {
                        sodCheckRequired = false;
                    } else {
                        sodCheckRequired = true;
                    }

                    // The form key is needed both for the entitlement-field test and, parsed as a
                    // long, for looking up the revoke task.
                    String sdkKey = APIUtils.getFormKeyFromName(AccessPolicyUtil.getDatabase(), childFormName);

                    boolean hasEntitlementField = APIUtils.hasEntitlementField(AccessPolicyUtil.getDatabase(), sdkKey);
                    boolean isDisconnected = APIUtils.isDisconnectedResource(AccessPolicyUtil.getDatabase(), accountKey);

                    // For a disconnected resource whose form has an entitlement field the row is
                    // not deleted here; a revoke-entitlement task is scheduled for the account
                    // instead.
                    if(isDisconnected && hasEntitlementField){
                    	String milKey = APIUtils.getMilKeyOfRevokeEntTask(AccessPolicyUtil.getDatabase(), Long.valueOf(sdkKey));

                        // Without a configured revoke task the delete cannot be carried out, so
                        // the whole call fails and later records are not processed.
                        if(milKey==null)
                        {
                            LoggerHolder.LOGGER.log(
                            		Level.SEVERE,
                                    "Child table delete trigger task is not configured for disconnected resorce with child table " + childFormName);

                            throw new tcAPIException("Child table delete trigger task is not configured for disconnected resource " +
                                    "with child table with key '" + accountKey + "'.");
                        }

                        // Identifies the row for the task as form key and row key joined by a
                        // colon, e.g. form key 12 and row key 345 give 12:345.
                        String osiNoteValue = sdkKey+':' + childRecordPrimaryKeyValue;

                        // The item is built with an empty key and empty row version arrays; its
                        // note and child table key columns carry the row being revoked.
                        tcScheduleItem revTask = new tcScheduleItem(AccessPolicyUtil.getDatabase(), "", accountKey, milKey, new byte[0], new byte[0]);
                        revTask.setString("osi_note", osiNoteValue);
                        revTask.setString("osi_child_table_key", childRecordPrimaryKeyValue);
                        
                        // The task save runs under a second reason naming the logged-in user,
                        // pushed on top of the policy reason; if getting or parsing the user
                        // fails, the stack trace is logged and the task is saved under the policy
                        // reason alone.
                        boolean userReasonPushed = false;
                        try
                        {
                           engine.pushReason("API", Long.parseLong(APIUtils.getLoggedInUser(AccessPolicyUtil.getDatabase())));
                           userReasonPushed = true;
                        }
                        catch( Exception e )
                        {
                            LoggerHolder.LOGGER.log( Level.SEVERE,"IAM-4030000", getPrintableStackTrace(e) );
                        }
                        boolean blnTaskSucess = revTask.save();
                        // Pops only the user reason pushed above, so the finally block still finds
                        // this record's policy reason.
                        if (userReasonPushed) {
                            engine.popReason();
                        }
                        // A task that is not saved fails the delete as a failed row delete does:
                        // errors throw, while rejections only log a warning.
                        if (!blnTaskSucess) {
                            // Errors are preferred over rejections, the same order as for row
                            // saves.
                            tcError[] objError = revTask.hasError() ? revTask.getErrors() : revTask.getRejections();
                            if (objError.length > 0) {
                                dobErrorMsg
                                        .append(objError[0].isCode + ": ")
                                        .append(objError[0].isSeverity + ": ")
                                        .append(objError[0].isDescription);
                            }
                            strAddlMessage = dobErrorMsg.toString();
                            params = new Object[] { getClass().getName(),
                                    childRecordChangedByPolicyKey, accountKey,
                                    childFormName, childRecordPrimaryKeyValue,
                                    strAddlMessage };
                            // The log level follows hasError: SEVERE when the task has errors,
                            // WARNING when it has only rejections.
                            LoggerHolder.LOGGER.logp(revTask.hasError() ? Level.SEVERE : Level.WARNING,
                                    getClass().getName(), METHOD_NAME,
                                    " childRecordChangedByPolicyKey:" + childRecordChangedByPolicyKey
                                            + " accountKey: " + accountKey
                                            + " childFormName: " + childFormName
                                            + " childRecordPrimaryKeyValue: " + childRecordPrimaryKeyValue
                                            + " *** FAILED TO SAVE REVOKE ENTITLEMENT TASK *** with error: "
                                            + strAddlMessage);
                            if (revTask.hasError()) {
                                // Uses the same message key as a failed row delete, with the same
                                // parameter order.
                                throw new tcAPIException(LRB.DEFAULT.getString("IAM-4030315", params));
                            }
                        }
                    }else{
                    	
                    	// Ordinary delete: the holder is created first under the same
                    	// once-per-call rule as for Add and Modify.
                    	try{
                    		if(sodCheckRequired){
                    			if(!holderCreated){
                    				holderCreated = sodutils.createHolderInstance(Long.valueOf(accountKey));
                    			}
                    		}
                    	} catch(tcAPIException e){
                    		params = new Object[] {e, e.getMessage()};
                    		LoggerHolder.LOGGER.log(
		                        Level.SEVERE,
		                        "IAM-4030054", params);
                    	} 

                        // Delete child table record
                        boolean blnModifySucess = childFormDAO.delete();
                        // Failures are reported as on the save path, except that errors throw with
                        // IAM-4030315.
                        if (!blnModifySucess) {
                            tcError[] objError = childFormDAO.getErrors();
                            tcError[] objRejections = childFormDAO.getRejections();
                            if (objError.length > 0) {
                                // Append error message, severity, and description
                                // to string buffer
                                dobErrorMsg
                                        .append(objError[0].isCode + ": ")
                                        .append(objError[0].isSeverity + ": ")
                                        .append(objError[0].isDescription);
                            } else if (objRejections.length > 0) {
                                // Append error message, severity, and description
                                // to string buffer
                                dobErrorMsg
                                        .append(objRejections[0].isCode + ": ")
                                        .append(objRejections[0].isSeverity + ": ")
                                        .append(objRejections[0].isDescription);
                            }
                            strAddlMessage = dobErrorMsg.toString();
                            params = new Object[] { getClass().getName(),
                                    childRecordChangedByPolicyKey, accountKey,
                                    childFormName, childRecordPrimaryKeyValue,
                                    strAddlMessage };

                            if (childFormDAO.hasError()) {
                                LoggerHolder.LOGGER
                                        .logp(Level.SEVERE,
                                                getClass().getName(),
                                                METHOD_NAME,
                                                " childRecordChangedByPolicyKey:"
                                                        + childRecordChangedByPolicyKey
                                                        + " accountKey: "
                                                        + accountKey
                                                        + " childFormName: "
                                                        + childFormName
                                                        + " childRecordPrimaryKeyName: "
                                                        + childRecordPrimaryKeyName
                                                        + " childRecordPrimaryKeyValue: "
                                                        + childRecordPrimaryKeyValue
                                                        + " action: "
                                                        + action.toString()
                                                        + " *** FAILED TO DELETE CHILD RECORD *** with error: "
                                                        + strAddlMessage);
                                // Create custom exception to set informative error
                                // message
                                String errMessage = LRB.DEFAULT
                                        .getString("IAM-4030315",
                                                params);
                                throw new tcAPIException(errMessage);
                            } else {
                                LoggerHolder.LOGGER
                                        .logp(Level.WARNING,
                                                getClass().getName(),
                                                METHOD_NAME,
                                                " childRecordChangedByPolicyKey:"
                                                        + childRecordChangedByPolicyKey
                                                        + " accountKey: "
                                                        + accountKey
                                                        + " childFormName: "
                                                        + childFormName
                                                        + " childRecordPrimaryKeyName: "
                                                        + childRecordPrimaryKeyName
                                                        + " childRecordPrimaryKeyValue: "
                                                        + childRecordPrimaryKeyValue
                                                        + " action: "
                                                        + action.toString()
                                                        + " *** The Process Task Failed *** with error: "
                                                        + strAddlMessage);
                            }
                        }
                    }
                }
                } finally {
                    // Pops the policy reason pushed for this record, also when a failure exception
                    // leaves the record early.
                    engine.popReason();
                }
            }
        }
        // Runs once, after every record was handled without an exception, and only if a holder was
        // created in the loop; its failures are logged, not thrown, so the method still returns
        // normally.
        try{
        	if(holderCreated) {
        		sodutils.createSODCheckerInstance(Long.parseLong(accountKey));
        	}
        } catch(NumberFormatException e) {
        	params = new Object[] {e, e.getMessage()};
       	 	LoggerHolder.LOGGER.log(
                Level.SEVERE,
                "IAM-4030054", params);
        } catch(tcAPIException e) {
        	params = new Object[] {e, e.getMessage()};
       	 	LoggerHolder.LOGGER.log(
                Level.SEVERE,
                "IAM-4030054", params);
        }
    }

    /**
     * Updates the parent table data changes.
     * 
     * @param accountChange
     * @throws tcAPIException
     */
    public void updateParentDataChange(AccountChange accountChange)
            throws tcAPIException {

        final String METHOD_NAME = "updateParentDataChange";

        // Works like updateUserAccount but on a single parent form row, addressed by form name,
        // primary key and foreign keys.
        String accountKey = accountChange.getAccountKey();
        final String parentFormName = accountChange.getParentFormName();
        final String parentFormPrimaryKeyName = accountChange
                .getParentFormPrimaryKeyName();
        final String parentFormPrimaryKeyValue = accountChange
                .getParentFormPrimaryKeyValue();
        final String[] parentFormForeignKeyNames = accountChange
                .getParentFormForeignKeyNames();
        final String[] parentFormForeignKeyValues = accountChange
                .getParentFormForeignKeyValues();
        final String changedByPolicyKey = accountChange
                .getParentDataChangedByPolicyKey();
        Map<String, Object> parentFormChanges = accountChange
                .getParentDataChanges();
        String strAddlMessage = "";
        StringBuffer dobErrorMsg = new StringBuffer();
        Object[] params = null;

        // Built with the row's current version from the form_ROWVER column, looked up by form_KEY.
        final tcUDProcess parentFormDAO = new tcUDProcess(
                AccessPolicyUtil.getDatabase(), parentFormName, accountKey,
                parentFormPrimaryKeyName, parentFormPrimaryKeyValue,
                parentFormForeignKeyNames, parentFormForeignKeyValues,
                getRowver(parentFormPrimaryKeyValue,
                        getTableRowverName(parentFormName)));

        // Same copy rule as elsewhere, but no POL_KEY column is stamped on the parent row; the
        // change map must not be null, since the loop runs before the audit reason is pushed.
        for (String key : parentFormChanges.keySet()) {
            Object value = parentFormChanges.get(key);
            if (value instanceof Timestamp) {
                parentFormDAO.setTimestamp(key, (Timestamp) value);
            } else {
                parentFormDAO.setString(key, (String) value);
            }
        }

        AuditEngine engine = AuditEngine.getAuditEngine(AccessPolicyUtil
                .getDatabase());
        // Pushed before the try so the finally pops only a reason that was pushed; the policy key
        // must parse as a long.
        engine.pushReason(AccessPolicyUtil.getContextInfo(
                ContextManager.getContextType(),
                ContextManager.getContextSubType()),
                Long.parseLong(changedByPolicyKey));

        try {
        // Modify parent table record
        boolean blnModifySucess = parentFormDAO.save();
        // Errors throw with IAM-4030313; a failure with only rejections logs a warning and returns
        // normally.
        if (!blnModifySucess) {
            tcError[] objError = parentFormDAO.getErrors();
            tcError[] objRejections = parentFormDAO.getRejections();
            if (objError.length > 0) {
                // Append error message, severity, and description to string
                // buffer
                dobErrorMsg
                        .append(objError[0].isCode + ": ")
                        .append(objError[0].isSeverity + ": ")
                        .append(objError[0].isDescription);
            } else if (objRejections.length > 0) {
                // Append error message, severity, and description to string
                // buffer
                dobErrorMsg
                        .append(objRejections[0].isCode + ": ")
                        .append(objRejections[0].isSeverity + ": ")
                        .append(objRejections[0].isDescription);
            }
            strAddlMessage = dobErrorMsg.toString();
            // Message parameters in the order class name, policy key, account key, form name, row
            // key, detail text.
            params = new Object[] { getClass().getName(), changedByPolicyKey,
                    accountKey, parentFormName, parentFormPrimaryKeyValue,
                    strAddlMessage };

            if (parentFormDAO.hasError()) {
                LoggerHolder.LOGGER
                        .logp(Level.SEVERE,
                                getClass().getName(),
                                METHOD_NAME,
                                " changedByPolicyKey:" + changedByPolicyKey
                                        + " accountKey: " + accountKey
                                        + " parentFormName: " + parentFormName
                                        + " parentFormPrimaryKeyName: "
                                        + parentFormPrimaryKeyName
                                        + " parentFormPrimaryKeyValue: "
                                        + parentFormPrimaryKeyValue
                                        + " *** FAILED TO MODIFY PARENT DATA *** with error: "
                                        + strAddlMessage);
                // Create custom exception to set informative error message
                String errMessage = LRB.DEFAULT.getString(
                		"IAM-4030313", params);
                throw new tcAPIException(errMessage);
            } else {
                LoggerHolder.LOGGER
                        .logp(Level.WARNING,
                                getClass().getName(),
                                METHOD_NAME,
                                " changedByPolicyKey:" + changedByPolicyKey
                                        + " accountKey: " + accountKey
                                        + " parentFormName: " + parentFormName
                                        + " parentFormPrimaryKeyName: "
                                        + parentFormPrimaryKeyName
                                        + " parentFormPrimaryKeyValue: "
                                        + parentFormPrimaryKeyValue
                                        + " *** Process Task Failed *** with error: "
                                        + strAddlMessage);
            }
        }
        } finally {
            // Keeps the audit reason stack balanced whether the save succeeds, fails or throws.
            engine.popReason();
        }
    }

    /**
     * This method returns the <b>rowver</b> column value for the specified
     * primaryKey on the specified table with name <b>rowverName</b>.
     * 
     * @param primaryKey
     * @param rowverName
     * @return
     */
    private byte[] getRowver(final String primaryKey, final String rowverName) {

        // Stays null when the key is empty or the lookup fails, and the caller's data object then
        // receives a null version.
        byte[] rowver = null;

        if (!(isNullOrEmpty(primaryKey))) {

            // The table name is everything before the last underscore, e.g. UD_FORM_ROWVER gives
            // table UD_FORM and key column UD_FORM_KEY, so the query reads SELECT UD_FORM_ROWVER
            // FROM UD_FORM WHERE UD_FORM_KEY = ?; a name without an underscore makes substring
            // throw.
            String tableName = rowverName.substring(0,
                    rowverName.lastIndexOf('_'));

            // Table and column names go into the text in upper case, while the key value is the
            // single bound parameter.
            StringBuffer rowverQuery = new StringBuffer();
            rowverQuery.append("SELECT ");
            rowverQuery.append(rowverName.toUpperCase());
            rowverQuery.append(" FROM ");
            rowverQuery.append(tableName.toUpperCase());
            rowverQuery.append(" WHERE ");
            rowverQuery.append(getTablePrimaryKeyName(tableName).toUpperCase());
            rowverQuery.append(" = ?");

            try {
                PreparedStatementUtil pstmt = new PreparedStatementUtil();
                pstmt.setStatement(AccessPolicyUtil.getDatabase(),
                        rowverQuery.toString());
                // The key must be numeric; a non-numeric key throws NumberFormatException, which
                // is not among the caught types.
                pstmt.setLong(1, Long.parseLong(primaryKey));
                pstmt.execute();
                tcDataSet rowverDS = pstmt.getDataSet();
                // Only the first row is read, as the lookup is by primary key.
                rowverDS.goToRow(0);
                rowver = rowverDS.getByteArray(rowverName);
            } catch (tcDataAccessException e) {
                Object[] params = { rowverName.toUpperCase(),
                        tableName.toUpperCase(),
                        getTablePrimaryKeyName(tableName).toUpperCase(),
                        primaryKey };
                LoggerHolder.LOGGER.log(Level.WARNING,
                        "IAM-4030303", params);
            } catch (tcDataSetException e) {
                Object[] params = { rowverName.toUpperCase(),
                        tableName.toUpperCase(),
                        getTablePrimaryKeyName(tableName).toUpperCase(),
                        primaryKey };
                LoggerHolder.LOGGER.log(Level.WARNING,
                        "IAM-4030303", params);
            }
        }
        return rowver;
    }

    /**
     * This method checks if the input string is null or empty.
     * 
     * @param value
     * @return
     */
    private boolean isNullOrEmpty(String value) {
        // Only null and the empty string count; a string of spaces is not treated as empty.
        if ((value == null) || value.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method returns the name of the primary key column for the specified
     * table.
     * 
     * @param tableName
     * @return
     */
    private String getTablePrimaryKeyName(String tableName) {
        // e.g. OIU gives OIU_KEY.
        return tableName + KEY_SUFFIX;
    }

    /**
     * This method returns the name of the row version column for the specified
     * table.
     * 
     * @param tableName
     * @return
     */
    private String getTableRowverName(String tableName) {
        // e.g. UD_FORM gives UD_FORM_ROWVER, the name getRowver splits back into table and column.
        return tableName + ROWVER_SUFFIX;
    }
    
    /**
     * Renders an exception and its stack trace as text so it can go into a log call as a single
     * parameter.
     */
    private static String getPrintableStackTrace(Exception e)

    {

      StringWriter sw = new StringWriter();

      e.printStackTrace(new PrintWriter(sw));

      return sw.toString();

    }
}
