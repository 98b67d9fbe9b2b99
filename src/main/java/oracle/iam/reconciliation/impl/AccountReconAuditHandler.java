/*
 * Writes audit history for reconciliation events that arrive as bulk orchestrations. A create
 * operation builds OIU, main form and child-table data objects from each event's parameters and
 * the current database rows, and hands each one to the audit engine. Other operations read the
 * old-state XML stored per event for the batch, rebuild UD, OIU and SCH objects with those old
 * values as history and the event parameters as new values, and audit them. After that,
 * child-table rows not yet covered are audited. Events with at least one successful audit on that
 * path have their old-state rows deleted in a separate transaction. A failing event is logged and
 * the loop moves on to the next one.
 */
package oracle.iam.reconciliation.impl;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.tcOIU;
import com.thortech.xl.dataobj.tcSCH;
import com.thortech.xl.dataobj.tcTableDataObj;
import com.thortech.xl.dataobj.tcUDProcess;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import java.io.Serializable;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.reconciliation.config.api.ProfileManager;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.dao.DBUtils;
import oracle.iam.reconciliation.exception.DataAccessException;
import oracle.iam.reconciliation.impl.config.ProfileUtil;
import oracle.iam.reconciliation.utils.AccountDataXMLUtils;
import oracle.iam.reconciliation.utils.Sys;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * A post-process bulk handler. isApplicable decides per profile whether the kernel should run it.
 */
public class AccountReconAuditHandler implements PostProcessHandler, ConditionalEventHandler {
	
	/**
	 * Operation codes passed to notifyAuditor; getDataObjectOperation maps orchestration
	 * operations onto these.
	 */
	private static final String OPER_INSERT = "INSERT";
	private static final String OPER_UPDATE = "UPDATE";
	private static final String OPER_DELETE = "DELETE";
	
	/**
	 * CLOB column of RECON_ACCOUNT_OLDSTATE that holds one old-state XML snapshot per row.
	 */
	private static final String oldDataColumnName = "RE_OLD_ACCOUNT_DATA";
	/**
	 * Shared DBUtils instance, used to resolve named SQL queries such as GET_OIU_BY_ORC and
	 * GET_UDENTRY_BY_ID.
	 */
	private static DBUtils dbUtil = DBUtils.getInstance();

	public void initialize(HashMap<String, String> arg0) {

	}

	/**
	 * Dispatches on the operation, compared case-insensitively: CREATE goes to create, and every
	 * other operation goes to updateOrDelete. The returned BulkEventResult is always empty,
	 * because per-event failures are only logged.
	 */
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		BulkEventResult result = new BulkEventResult();
		String operation = orchestration.getOperation();

		if (operation.equalsIgnoreCase("CREATE")) {
			create(orchestration);
		} else {
			updateOrDelete(orchestration);
		}
		return result;
	}

	private void updateOrDelete(BulkOrchestration orchestration) {

		// Needs at least one parameter map. The batch key is read from the first map only, so
		// old-state rows are fetched once for the whole batch.
		HashMap<String, Serializable>[] params = orchestration.getBulkParameters();
		String operation = orchestration.getOperation();
		HashMap<Long, Serializable> accountDataXML = new HashMap<Long, Serializable>();

		// doAudit adds each audited event key to both sets here; TreeSet keeps the keys unique, so
		// each event is deleted from the old-state table once.
		Set<Long> successfullyAuditedEvents = new TreeSet<Long>();
		Set<Long> eventsList = new TreeSet<Long>();

		HashMap<Long, List<Clob>> batchOldStateData = getOldStateData((Long)params[0].get("RECON_BATCH"));
		
		for (HashMap<String, Serializable> orchParam : params) {

			// The three snapshot maps are reset for every event, so one event's old values never
			// carry over to the next.
			Map<String, Map<String, String>> oiuOldValuesMap = null;
			Map<String, Map<String, String>> udOldValuesMap = null;
			Map<String, Map<String, String>> schOldValuesMap = null;

			// Maps a child table name to the record keys already audited from the snapshot, so the
			// child-table pass below can skip them.
			Map<String, List<String>> childKeysAudited = new HashMap<String, List<String>>();

			Long re_key = (Long) orchParam.get("re_key");
			try {
				// An event with no old-state row gets an empty list here, so only its child-table
				// pass runs.
				List<Clob> oldStateData = batchOldStateData.get(re_key);
				if (oldStateData == null) {
					oldStateData = new ArrayList<Clob>();
				}

				for (Clob data : oldStateData) {

					// CLOB positions start at 1, so this reads the whole snapshot text; the long
					// length is narrowed to int by safeLongToInt.
					String xmlObject = data.getSubString(Long.parseLong("1"), AccountDataXMLUtils.safeLongToInt(data.length()));
					
					ReconLog.LOGGER.log(Level.INFO, "old state xml :: " + xmlObject);

					accountDataXML.put(re_key, xmlObject);

					// Each map is parsed only while null; because all three are cleared at the end
					// of the loop body, every CLOB is parsed afresh.
					if (oiuOldValuesMap == null )
						oiuOldValuesMap = AccountDataXMLUtils.getOIUfromXML(xmlObject);

					if (udOldValuesMap == null )
						udOldValuesMap = AccountDataXMLUtils.getUDProcessDatafromXML(xmlObject);

					if (schOldValuesMap == null )
						schOldValuesMap = AccountDataXMLUtils.getSCHfromXML(xmlObject);

					if (udOldValuesMap != null) {
						tcUDProcess udProcess = null;
						for (String key : udOldValuesMap.keySet()) {

							boolean parentEntry = true;
							Map<String, String> oldDataMap = udOldValuesMap.get(key);
							String orcKey = oldDataMap.get("ORC_KEY");
							// A snapshot entry is a parent (main form) entry when it names
							// UD_PARENT_TABLENAME; otherwise it is a child-table entry named by
							// UD_CHILD_TABLENAME.
							String msUdTableName = oldDataMap.get("UD_PARENT_TABLENAME") != null ? oldDataMap.get("UD_PARENT_TABLENAME")
									: oldDataMap.get("UD_CHILD_TABLENAME");
							if (oldDataMap.get("UD_PARENT_TABLENAME") == null)
								parentEntry = false;

							if (parentEntry) {
								// When the parent snapshot also carries OST_KEY and OIU_KEY, the
								// OIU map is replaced by one that holds this snapshot under its
								// OIU key. The OIU pass below then audits with these old values.
								if (oldDataMap.get("OST_KEY") != null && oldDataMap.get("OIU_KEY") != null) {
									oiuOldValuesMap = new HashMap<String, Map<String, String>>();
								}

								oiuOldValuesMap.put(oldDataMap.get("OIU_KEY"), oldDataMap);
							}

							String operationOnUDProcess = getDataObjectOperation(operation);
							// The record key column is the table name plus _KEY, e.g. table UD_X
							// gives UD_X_KEY. lparams fill the named query's text and rparams bind
							// the key value.
							String tableKeyName = msUdTableName + "_KEY";
							String matchRecordKey = oldDataMap.get(tableKeyName);
							Object[] lparams = { msUdTableName, tableKeyName };
							Object[] rparams = { matchRecordKey };

							// Child records audited here are remembered so the later child-table
							// pass does not audit them a second time.
							if (!parentEntry) {
								if (!childKeysAudited.containsKey(msUdTableName)) {
									List<String> list = new ArrayList<String>();
									list.add(matchRecordKey);
									childKeysAudited.put(msUdTableName, list);
								} else {
									List<String> list = childKeysAudited.get(msUdTableName);
									list.add(matchRecordKey);
									childKeysAudited.put(msUdTableName, list);
								}
							}

							tcDataSet accountDataSet = getUDEntry("GET_UDENTRY_BY_ID", lparams, rparams);

							// No current row with that key means the record is gone, so it is
							// audited as a delete whatever the orchestration operation was.
							if (accountDataSet.isEmpty()) {
								operationOnUDProcess = OPER_DELETE;
							}

							// With an empty data set, getUDProcessObject gives a null primary key
							// value and an empty row version.
							udProcess = getUDProcessObject(accountDataSet, Long.parseLong(orcKey), msUdTableName);

							// Every event parameter is copied in as a new value, including keys
							// such as re_key that may not be columns of the form.
							for (String newValue : orchParam.keySet()) {
								udProcess.setString(newValue, orchParam.get(newValue) != null ? orchParam.get(newValue).toString() : null);
							}

							// Consider the request data set of udprocess
							tcDataSet newDataSetCopy = new tcDataSet();
							// The new values are captured before setCurrentData and setData below
							// replace them with the snapshot.
							udProcess.extractDataSet(newDataSetCopy);
							// Pads the snapshot with blank values for mapped columns that exist
							// only in the new data, so those columns show up as changed from
							// empty.
							addMissingColumns(udOldValuesMap.get(key), newDataSetCopy);
							// Set the old values into Current array list so that
							// history will be maintained.
							udProcess.setCurrentData(udOldValuesMap.get(key), true);
							udProcess.setData(udOldValuesMap.get(key), true);

							// Deleted rows keep only the old values and are flagged for audit;
							// surviving rows get the new values loaded back on top of the history.
							if (operationOnUDProcess.equalsIgnoreCase(OPER_DELETE)) {
								udProcess.setDeletingFlagForAudit();
							} else {
								// Load the new data into the dataset of
								// tcUDprocess by preserving history
								udProcess.loadDataSet(newDataSetCopy);
							}
							udProcess.setReconciliationFlag(true);

							// audit uD objects
							doAudit(operation, successfullyAuditedEvents, eventsList, re_key, udProcess);
						}
					}

					// Every entry in this map is audited against the same OIU row, the one found
					// by the event's ORC_KEY, and not by the entry's own key.
					if (oiuOldValuesMap != null) {
						for (String key : oiuOldValuesMap.keySet()) {

							String obj_key = null;
							if (null != orchParam.get("OBJ_KEY")) {
								obj_key = orchParam.get("OBJ_KEY").toString();
							}

							Map<String, String> oldDataMap = oiuOldValuesMap.get(key);

							String orcKey = null;

							if (null != orchParam.get("ORC_KEY")) {
								orcKey = orchParam.get("ORC_KEY").toString();
							}

							// The current OIU row supplies the key and row version that the tcOIU
							// object is built with.
							com.thortech.xl.dataaccess.tcDataSet dataSet = getDataSetByQuery("GET_OIU_BY_ORC", orcKey);

							tcOIU moOIU = new tcOIU(XLDatabase.getInstance(), dataSet.getString("OIU_KEY"), dataSet.getByteArray("OIU_ROWVER"));
							moOIU.enableAutoSave(false);
							for (String newValue : orchParam.keySet()) {
								moOIU.setString(newValue, orchParam.get(newValue) != null ? orchParam.get(newValue).toString() : null);
							}

							// The status text is translated to an OST_KEY for the event's object.
							// A status without OBJ_KEY makes Long.parseLong throw, which ends this
							// event in the catch below.
							if (null != orchParam.get("OIM_OBJECT_STATUS")) {
								
								String oimObjectStatus = orchParam.get("OIM_OBJECT_STATUS").toString();
								tcDataSet ostKeyDataSet = getOstKeyFromOBJStatus(obj_key, oimObjectStatus);
								String ostKey = ostKeyDataSet.getString("OST_KEY");
								moOIU.setString("OST_KEY", ostKey);
							}

							// The order matters: capture the new values, overwrite with the old
							// ones as current data and data, then load the new values back, so the
							// object holds both states.
							tcDataSet newDataSetCopy = new tcDataSet();
							moOIU.extractDataSet(newDataSetCopy);

							// Set the old values into Current array list so that
							// history will be maintained.
							moOIU.setCurrentData(oldDataMap, true);
							moOIU.setData(oldDataMap, true);
							// Load the new data into the dataset of tcOIU by
							// preserving history
							moOIU.loadDataSet(newDataSetCopy);
							moOIU.setReconciliationEvent(true);
							moOIU.setReconciliationEventKey(re_key.toString());

							// audit OIU
							doAudit(operation, successfullyAuditedEvents, eventsList, re_key, moOIU);
						}
					}
					// SCH snapshot keys are SCH keys, and the row version is rebuilt from the
					// snapshot's SCH_ROWVER text.
					if (schOldValuesMap != null) {
						tcSCH sch = null;
						for (String key : schOldValuesMap.keySet()) {

							Map<String, String> oldDataMap = schOldValuesMap.get(key);
							sch = new tcSCH(getDatabase(), key, oldDataMap.get("SCH_ROWVER").getBytes());
							sch.enableAutoSave(false);
							// Set the old values into Current array list so that
							// history will be maintained.
							sch.setCurrentData(oldDataMap, true);
							for (String newValue : orchParam.keySet()) {
								sch.setString(newValue, orchParam.get(newValue) != null ? orchParam.get(newValue).toString() : null);
							}

							// Load the new data into the dataset of tcSCH by
							// preserving history
							tcDataSet newDataSetCopy = new tcDataSet();
							sch.extractDataSet(newDataSetCopy);
							sch.setData(oldDataMap, true);
							sch.loadDataSet(newDataSetCopy);

							// audit SCH
							doAudit(operation, successfullyAuditedEvents, eventsList, re_key, sch);
						}
					}
					// Clearing the maps makes the next CLOB in the list parse its own snapshot
					// instead of reusing this one.
					udOldValuesMap = null;
					oiuOldValuesMap = null;
					schOldValuesMap = null;
				}
				
				// Child-table pass: tables are named CHILD_TABLE_NAME_0 up to
				// CHILD_TABLE_NAME_(count-1); e.g. a CHILD_TABLE_COUNT of 2 reads _0 and _1. Each
				// current row is audited unless the snapshot already covered it. A count above
				// zero needs ORC_KEY.
				tcUDProcess moUDProcess = null;
				String orcKey = null;
				int childTableCount = 0;
				
				if (null != orchParam.get("ORC_KEY")) {
					orcKey = orchParam.get("ORC_KEY").toString();
				}

				if (null != orchParam.get("CHILD_TABLE_COUNT")) {
					childTableCount = Integer.parseInt(orchParam.get("CHILD_TABLE_COUNT").toString());
				}

				for (int i = 0; i < childTableCount; i++) {
					String childTableName = orchParam.get("CHILD_TABLE_NAME_" + i).toString();
					tcDataSet childDataSet = getUDEntry(orcKey, childTableName);

					for (int j = 0; j < childDataSet.getRowCount(); j++) {
						childDataSet.goToRow(j);
						String recordId = childDataSet.getString(childTableName + "_KEY");
						// Skips rows whose key was recorded in childKeysAudited while the snapshot
						// was processed.
						if (childKeysAudited.containsKey(childTableName) && childKeysAudited.get(childTableName).contains(recordId)) {
							continue;
						}

						moUDProcess = getUDProcessObject(childDataSet, Long.parseLong(orcKey), childTableName);

						// enable child table flag
						moUDProcess.setChildTableFlag(true);
						moUDProcess.setReconciliationFlag(true);
						for (String newValue : orchParam.keySet()) {

							moUDProcess.setString(newValue, orchParam.get(newValue) != null ? orchParam.get(newValue).toString() : null);
						}
						doAudit(operation, successfullyAuditedEvents, eventsList, re_key, moUDProcess);
					}
				}
				
				

			} catch (Exception e) {
				// A failure stops only this event. Objects already audited for it stay recorded in
				// both sets, so its old-state rows are still cleaned up.
				ReconLog.LOGGER.log(Level.SEVERE, "exception in Audit Handler :: " + e.getMessage(), e);
			}

		}
		// Cleanup runs only for events with at least one successful audit. A cleanup failure is
		// logged and not rethrown.
		if (eventsList.size() > 0) {
			try {
				cleanOldStateTable(eventsList);
			} catch (Exception e) {
				ReconLog.LOGGER.log(Level.SEVERE, "IAM-5010000", "Failed to cleanup RECON_ACCOUNT_OLDSTATE for keys " + eventsList);
				ReconLog.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
			}

		}
		ReconLog.LOGGER.log(Level.INFO, "Successfully audited events list :: " + successfullyAuditedEvents);
	}

	/**
	 * Joins old-state rows to the events of one batch and groups the snapshot CLOBs by event key;
	 * an event may have several. Rows with a null snapshot are skipped, so such events are absent
	 * from the result. The batch key is concatenated into the SQL text; a null key yields
	 * rb_key=null, which matches no rows.
	 */
	private HashMap<Long, List<Clob>> getOldStateData(Long batchId) {

		String sql = "select recon_account_oldstate.RE_KEY re_key, " + oldDataColumnName + " from  RECON_ACCOUNT_OLDSTATE" + " ,recon_events "
				+ "where recon_events.re_key=recon_account_oldstate.re_key and recon_events.rb_key=" + batchId;

		ReconLog.LOGGER.log(Level.INFO, "query old state table :: " + sql);
		HashMap<Long, List<Clob>> result = new HashMap<Long, List<Clob>>();
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			con = Platform.getOperationalDS().getConnection();

			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				if (rs.getObject(oldDataColumnName) == null) {
					continue;
				}
				Long reKey = rs.getLong("re_key");
				Clob value = (Clob) rs.getObject(oldDataColumnName);

				if (result.containsKey(reKey)) {
					result.get(reKey).add(value);
				} else {
					result.put(reKey, new ArrayList<Clob>(Arrays.asList(value)));
				}
			}

			return result;
		} catch (Exception e) {
			// Any failure is rethrown unchecked. In updateOrDelete this call sits outside the
			// per-event try, so the whole bulk call fails.
			throw new SuperRuntimeException(e);
		} finally {
			// Resources are closed in reverse order of opening; close errors are ignored.
			if (null != rs) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if (null != stmt) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			if (null != con) {
				try {
					con.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	/**
	 * Each call is its own audit-engine transaction, tagged with the event key as the reason. If
	 * notifyAuditor throws, the transaction finishes as failed, the key is not recorded and the
	 * exception reaches the caller's per-event catch.
	 */
	private void doAudit(String operation, Set<Long> successfullyAuditedEvents, Set<Long> eventsList, Long re_key, tcTableDataObj tableDataObj) {
		boolean successfullyAudited = false;
		AuditEngine auditEngine = AuditEngine.getAuditEngine(getDatabase());
		try {
			auditEngine.startTransaction("execute", "oracle.iam.reconciliation.impl.AccountReconAuditHandler", getDatabase());
			auditEngine.pushReason("Reconciliation", re_key);

			String oper = getDataObjectOperation(operation);
			// An operation that maps to DELETE is reported as UPDATE. UD row deletions are marked
			// separately through setDeletingFlagForAudit.
			if (OPER_DELETE.equalsIgnoreCase(oper))
				oper = OPER_UPDATE;

			tableDataObj.notifyAuditor(oper);
			auditEngine.popReason();
			successfullyAudited = true;
		} finally {
			auditEngine.finishTransaction(successfullyAudited, getDatabase());
			if (successfullyAudited) {
				successfullyAuditedEvents.add(re_key);
				eventsList.add(re_key);
			}
		}
	}

	/**
	 * Audits, for each event, its OIU row, its main form row named by TABLE_NAME, and every
	 * current child-table row. Each doAudit gets a throwaway events set, so nothing is queued for
	 * old-state cleanup on this path.
	 */
	private void create(BulkOrchestration orchestration) {
		String operation = orchestration.getOperation();
		Set<Long> successfullyAuditedEvents = new TreeSet<Long>();
		HashMap<String, Serializable>[] params = orchestration.getBulkParameters();

		for (HashMap<String, Serializable> orchParam : params) {
			Long re_key = (Long) orchParam.get("re_key");

			try {

				String obj_key = null;
				if (null != orchParam.get("OBJ_KEY")) {
					obj_key = orchParam.get("OBJ_KEY").toString();
				}

				String orcKey = null;
				if (null != orchParam.get("ORC_KEY")) {
					orcKey = orchParam.get("ORC_KEY").toString();
				}

				com.thortech.xl.dataaccess.tcDataSet dataSet = getDataSetByQuery("GET_OIU_BY_ORC", orcKey);
				tcOIU moOIU = new tcOIU(XLDatabase.getInstance(), dataSet.getString("OIU_KEY"), dataSet.getByteArray("OIU_ROWVER"));
				moOIU.enableAutoSave(false);

				for (String newValue : orchParam.keySet()) {
					moOIU.setString(newValue, orchParam.get(newValue) != null ? orchParam.get(newValue).toString() : null);
				}

				if (null != orchParam.get("OIM_OBJECT_STATUS")) {
					
					String oimObjectStatus = orchParam.get("OIM_OBJECT_STATUS").toString();
					tcDataSet ostKeyDataSet = getOstKeyFromOBJStatus(obj_key, oimObjectStatus);
					String ostKey = ostKeyDataSet.getString("OST_KEY");
					moOIU.setString("OST_KEY", ostKey);
				}

				// Load the data with history
				tcDataSet newDataSetCopy = new tcDataSet();
				moOIU.extractDataSet(newDataSetCopy);
				// No old snapshot exists on create, so the new values also serve as the history.
				Map<String, String> map = getMapFromDataSet(newDataSetCopy);
				// Set the values into Current array list so that history will be
				// maintained.
				moOIU.setCurrentData(map, true);
				moOIU.setData(map, true);
				moOIU.loadDataSet(newDataSetCopy);
				moOIU.setReconciliationEvent(true);
				moOIU.setReconciliationEventKey(re_key.toString());

				doAudit(operation, successfullyAuditedEvents, new TreeSet<Long>(), re_key, moOIU);

				String udTableName = (String) orchParam.get("TABLE_NAME");

				// Looks up the main form row by ORC_KEY; an event without TABLE_NAME or ORC_KEY
				// fails here and is logged by the catch.
				tcDataSet accountDataSet = getUDEntry(orcKey, udTableName);

				tcUDProcess udProcess = getUDProcessObject(accountDataSet, Long.parseLong(orcKey), udTableName);
				for (String newValue : orchParam.keySet()) {
					udProcess.setString(newValue, orchParam.get(newValue) != null ? orchParam.get(newValue).toString() : null);
				}
				doAudit(operation, successfullyAuditedEvents, new TreeSet<Long>(), re_key, udProcess);

				tcUDProcess moUDProcess = null;
				int childTableCount = 0;

				if (null != orchParam.get("CHILD_TABLE_COUNT")) {
					childTableCount = Integer.parseInt(orchParam.get("CHILD_TABLE_COUNT").toString());
				}

				for (int i = 0; i < childTableCount; i++) {
					String childTableName = orchParam.get("CHILD_TABLE_NAME_" + i).toString();
					tcDataSet childDataSet = getUDEntry(orcKey, childTableName);

					// Unlike the update path, no child rows are skipped here.
					for (int j = 0; j < childDataSet.getRowCount(); j++) {
						childDataSet.goToRow(j);

						moUDProcess = getUDProcessObject(childDataSet, Long.parseLong(orcKey), childTableName);

						// enable child table flag
						moUDProcess.setChildTableFlag(true);
						moUDProcess.setReconciliationFlag(true);
						for (String newValue : orchParam.keySet()) {
							moUDProcess.setString(newValue, orchParam.get(newValue) != null ? orchParam.get(newValue).toString() : null);
						}
						doAudit(operation, successfullyAuditedEvents, new TreeSet<Long>(), re_key, moUDProcess);
					}
				}
			} catch (Exception e) {
				// Logs the failure and moves on; objects audited earlier for this event stay
				// audited.
				ReconLog.LOGGER.log(Level.SEVERE, "exception in Audit Handler :: " + e.getMessage(), e);

			}
		}
	}

	/**
	 * Deletes the old-state rows of the given events as one JDBC batch, one DELETE per key.
	 * REQUIRES_NEW makes it commit or roll back on its own, apart from any caller transaction.
	 */
	private void cleanOldStateTable(Set<Long> eventsList) {
		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(DefaultTransactionDefinition.PROPAGATION_REQUIRES_NEW);
		txManager.execute(new OIMTransactionCallbackWithoutResult() {
			@Override
			public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
				Connection con = null;
				PreparedStatement stmt = null;
				try {
					con = Platform.getOperationalDS().getConnection();
					stmt = con.prepareStatement("Delete from  RECON_ACCOUNT_OLDSTATE  where re_key = ?");
					for (Long eventId : eventsList) {
						stmt.setLong(1, eventId);
						stmt.addBatch();
					}

					stmt.executeBatch();
				} catch (Throwable t) {
					// Any failure marks the new transaction for rollback and is rethrown to the
					// caller, which logs it.
					txStatus.setRollbackOnly();
					throw t;
				} finally {
					if (null != stmt) {
						try {
							stmt.close();
						} catch (SQLException e) {
							// no need to throw an exception since updates are done
						}
					}
					if (null != con) {
						try {
							con.close();
						} catch (SQLException e) {
							// no need to throw an exception since updates are done
						}
					}
				}

			}

		});

	}

	/**
	 * Single-event orchestrations are not audited here; this only logs a warning and returns null.
	 */
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		ReconLog.LOGGER.log(Level.WARNING, "This Handler is meant for auditing in non bulk/single event scenarios only");

		return null;
	}

	/**
	 * Nothing to undo, since this handler only writes audit data.
	 */
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		ReconLog.LOGGER.log(Level.WARNING, "Compensate is not required here as this handler is for auditing");
	}

	public tcDataBase getDatabase() {
		return XLDatabase.getInstance();
	}

	/**
	 * Always reports that the cancel was not handled.
	 */
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {

		ReconLog.LOGGER.log(Level.WARNING, "cancel invoked");
		return false;
	}

	/**
	 * Looks up the profile named profileName in the context and lets Sys.doAccountAudit decide
	 * whether this handler applies.
	 */
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		ProfileManager profileMgr = (ProfileManager) Platform.getBean(ProfileManager.class);
		Profile profile = profileMgr.getProfile((String) ContextManager.getValue("profileName"));
		return Sys.doAccountAudit(profile);

	}

	private boolean isNullOrEmpty(String value) {
		// Treats both null and the empty string as empty.
		return value == null || value.equals("") ? true : false;
	}

	/**
	 * Runs a named DBUtils query with a single string parameter; any failure is wrapped in a
	 * DataAccessException that names the SQL.
	 */
	private tcDataSet getDataSetByQuery(String query, String param) {
		String strQuery = dbUtil.getSQLQuery(query);
		PreparedStatementUtil pstmt = new PreparedStatementUtil();
		pstmt.setStatement(XLDatabase.getInstance(), strQuery);
		pstmt.setString(1, param);
		try {
			pstmt.execute(1);
		} catch (Exception e) {
			throw new DataAccessException("Failed query :: " + strQuery, e);
		}
		return pstmt.getDataSet();
	}

	/**
	 * The table name is concatenated into the SQL, while ORC_KEY is bound as a long. A null or
	 * non-numeric orcKey throws NumberFormatException before the query runs.
	 */
	private tcDataSet getUDEntry(String orcKey, String tableName) {
		String strQuery = "SELECT * FROM " + tableName + " WHERE ORC_KEY = ?";
		PreparedStatementUtil pstmt = new PreparedStatementUtil();
		pstmt.setStatement(XLDatabase.getInstance(), strQuery);
		pstmt.setLong(1, Long.parseLong(orcKey));
		try {
			pstmt.execute(1);
		} catch (Exception e) {
			throw new DataAccessException("Failed query :: " + strQuery, e);
		}
		return pstmt.getDataSet();
	}

	/**
	 * Finds the OST_KEY for a status of one object; obj_key must parse as a long.
	 */
	private tcDataSet getOstKeyFromOBJStatus(String obj_key, String oimObjectStatus) {

		String strQuery = "SELECT OST_KEY FROM OST WHERE OBJ_KEY = ? AND OST_STATUS = ?";
		PreparedStatementUtil pstmt = new PreparedStatementUtil();
		pstmt.setStatement(XLDatabase.getInstance(), strQuery);
		pstmt.setLong(1, Long.parseLong(obj_key));
		pstmt.setString(2, oimObjectStatus);
		try {
			pstmt.execute(1);
		} catch (Exception e) {
			throw new DataAccessException("Failed query :: " + strQuery, e);
		}
		return pstmt.getDataSet();
	}

	/**
	 * The lparams are substituted into the named query text and the rparams are bound in order as
	 * strings from index 1. For example, lparams {UD_X, UD_X_KEY} with rparams {"42"} binds "42"
	 * to the first placeholder.
	 */
	private tcDataSet getUDEntry(String query, Object[] lparams, Object[] rparams) {
		String strQuery = dbUtil.getSQLQuery(query, lparams, false);
		PreparedStatementUtil pstmt = new PreparedStatementUtil();
		pstmt.setStatement(XLDatabase.getInstance(), strQuery);
		int i = 1;

		for (Object param : rparams) {
			pstmt.setString(i++, param.toString());
		}
		try {
			pstmt.execute(1);
		} catch (Exception e) {
			throw new DataAccessException("Failed query :: " + strQuery, e);
		}

		return pstmt.getDataSet();
	}

	/**
	 * The comparison is case-sensitive: exactly CREATE gives INSERT, Constants.DELETE gives
	 * DELETE, and anything else gives UPDATE.
	 */
	private String getDataObjectOperation(String operation) {
		String dataObjectOperation = "";

		if (operation.equals("CREATE")) {
			dataObjectOperation = OPER_INSERT;
		} else if (operation.equals(Constants.DELETE)) {
			dataObjectOperation = OPER_DELETE;
		} else {
			dataObjectOperation = OPER_UPDATE;
		}
		return dataObjectOperation;
	}

	/**
	 * Returns the row version and ORC key of an OIU row, both read from the first result row. An
	 * empty or null key, or a data error (which is logged), gives an empty map.
	 */
	Map<String, Object> getOIURowVersion(String oiuKey) {
		byte[] rowver = null;
		String orc_key = null;
		Map<String, Object> rowverOrcMap = new HashMap<String, Object>();
		if (!isNullOrEmpty(oiuKey)) {
			try {
				PreparedStatementUtil pstmt = new PreparedStatementUtil();
				pstmt.setStatement(getDatabase(), dbUtil.getSQLQuery("GET_OIU_ROWVER"));
				pstmt.setLong(1, Long.parseLong(oiuKey));
				pstmt.execute();
				tcDataSet rowverDS = pstmt.getDataSet();
				rowverDS.goToRow(0);
				rowver = rowverDS.getByteArray("OIU_ROWVER");
				orc_key = rowverDS.getString("ORC_KEY");
				rowverOrcMap.put("rowver", rowver);
				rowverOrcMap.put("orc_key", orc_key);
			} catch (tcDataAccessException e) {
				ReconLog.LOGGER.log(Level.WARNING, "IAM-4055304", oiuKey);
			} catch (tcDataSetException e) {
				ReconLog.LOGGER.log(Level.WARNING, "IAM-4055304", oiuKey);

			}
		}
		return rowverOrcMap;

	}

	/**
	 * Builds a tcUDProcess over the data set's current row. Foreign keys are the columns ending in
	 * _KEY other than ORC_KEY and the table's own key. For example, columns UD_X_KEY, ORC_KEY and
	 * FOO_KEY on table UD_X give only FOO_KEY.
	 */
	private tcUDProcess getUDProcessObject(tcDataSet accountDataSet, Long orcKey, String accountTable) throws Exception {

		ArrayList<String> foreignKeyNames = new ArrayList<String>();
		ArrayList<String> foreignKeyValues = new ArrayList<String>();
		String primaryKeyName = accountTable + "_KEY";

		for (int i = 0; i < accountDataSet.getColumnCount(); i++) {
			String colname = accountDataSet.getColumnName(i);
			// The upper-cased name, in the default locale, is tested so that lower-case column
			// names also match.
			if (colname.toUpperCase(Sys.getDefaultLocale()).endsWith("_KEY") && !colname.equalsIgnoreCase("ORC_KEY")
					&& !colname.equalsIgnoreCase(primaryKeyName)) {
				foreignKeyNames.add(colname);
				foreignKeyValues.add(accountDataSet.getString(colname));
			}
		}
		String[] fKeyNames = new String[foreignKeyNames.size()];
		for (int i = 0; i < foreignKeyNames.size(); i++) {
			fKeyNames[i] = foreignKeyNames.get(i);
		}
		String[] fKeyValues = new String[foreignKeyValues.size()];
		for (int i = 0; i < foreignKeyValues.size(); i++) {
			fKeyValues[i] = foreignKeyValues.get(i);
		}
		String primaryKeyNameValue = null;
		byte[] rowversion;
		// Without a current row or key value, the object gets a null primary key value and an
		// empty row version.
		if (!accountDataSet.isEmpty() && !accountDataSet.isNull(primaryKeyName)) {
			rowversion = accountDataSet.getByteArray(accountTable + "_ROWVER");
			primaryKeyNameValue = accountDataSet.getString(primaryKeyName);
		} else {
			rowversion = new byte[0];
		}
		tcUDProcess udProcess = new tcUDProcess(XLDatabase.getInstance(), accountTable, orcKey.toString(), primaryKeyName, primaryKeyNameValue,
				fKeyNames, fKeyValues, rowversion);
		udProcess.setReconciliationFlag(true);
		udProcess.enableAutoSave(false);

		return udProcess;
	}

	/**
	 * Maps each column name to its string value on the data set's current row; an empty data set
	 * gives an empty map.
	 */
	private Map<String, String> getMapFromDataSet(tcDataSet dataset) throws tcDataSetException {
		Map<String, String> map = new HashMap<String, String>();

		try {

			if (!dataset.isEmpty()) {
				for (int i = 0; i < dataset.getColumnCount(); i++) {
					String colname = dataset.getColumnName(i);
					map.put(colname, dataset.getString(colname));
				}
			}
			return map;
		} catch (tcDataSetException e) {
			throw e;
		}
	}

	/**
	 * Changes the snapshot map in place. Every mapped OIM column, except those ending in _DN, that
	 * is present in the new data but absent from the snapshot is added with an empty value. For
	 * example, a mapped column found only in the new data becomes "" in the snapshot. Failures are
	 * logged and leave the map as it was.
	 */
	private void addMissingColumns(Map<String, String> oldSnapShotMap, tcDataSet newDataSet) {
		try {
			String profileName = (String) ContextManager.getValue("profileName");
			ProfileManager profileManager = (ProfileManager) Platform.getBean(ProfileManager.class);
			Profile prof = profileManager.getProfile(profileName);
			TargetAttribute[] targetAttribute = prof.getForm().getTargetAttributes();
			List<TargetAttribute> targetEntitiesList = new ArrayList<TargetAttribute>();

			for (int i = 0; i < targetAttribute.length; i++) {
				targetEntitiesList.add(targetAttribute[i]);
			}

			List mappedOIMColumnsList = ProfileUtil.getOIMColumnNames(targetEntitiesList);

			if (mappedOIMColumnsList != null && mappedOIMColumnsList.size() > 0) {
				for (Iterator ite = mappedOIMColumnsList.iterator(); ite.hasNext();) {
					String columnName = (String) ite.next();
					if (columnName.endsWith("_DN")) {
						continue;
					}
					boolean columnFoundInDataSet = newDataSet.hasColumn(columnName);
					boolean columnFoundInOldSnapShot = oldSnapShotMap.containsKey(columnName);
					if (columnFoundInDataSet && !columnFoundInOldSnapShot) {
						oldSnapShotMap.put(columnName, "");
					}
				}
			}
		} catch (tcDataSetException e) {
			ReconLog.LOGGER.log(Level.WARNING, e.getMessage());
		} catch (Exception e) {
			ReconLog.LOGGER.log(Level.WARNING, e.getMessage());
		}
	}
}
