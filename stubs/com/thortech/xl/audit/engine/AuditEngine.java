/*
 * Stand-in for the legacy engine's audit engine: transactions of audited changes, each with its
 * reason; the changes of a finished transaction are kept, in this JVM, as audit entries.
 */
package com.thortech.xl.audit.engine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.thortech.xl.dataobj.tcDataBase;

public class AuditEngine {

    private static final ThreadLocal<AuditEngine> ENGINE = ThreadLocal.withInitial(AuditEngine::new);
    private static final List<Map<String, Object>> ENTRIES = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private String action;
    private final Deque<Object[]> reasons = new ArrayDeque<Object[]>();
    private final List<Map<String, Object>> pending = new ArrayList<Map<String, Object>>();

    public static AuditEngine getAuditEngine(tcDataBase database) {
        return ENGINE.get();
    }

    /** The audit entries of the finished transactions, oldest first. */
    public static List<Map<String, Object>> getEntries() {
        return new ArrayList<Map<String, Object>>(ENTRIES);
    }

    public void startTransaction(String action, String source, tcDataBase database) {
        this.action = action;
        pending.clear();
    }

    public void pushReason(String reason, long reasonKey) {
        reasons.push(new Object[] { reason, reasonKey });
    }

    public void popReason() {
        reasons.poll();
    }

    /** A change of a row of the table in the running transaction, under the current reason. */
    public void record(String table, String operation, Map<String, Object> values) {
        Map<String, Object> entry = new LinkedHashMap<String, Object>(values);
        entry.put("table", table);
        entry.put("operation", operation);
        entry.put("action", action);
        Object[] reason = reasons.peek();
        entry.put("reason", reason == null ? null : reason[0]);
        entry.put("reasonKey", reason == null ? null : reason[1]);
        pending.add(entry);
    }

    /** Keeps the transaction's changes when it succeeded, else drops them. */
    public void finishTransaction(boolean success, tcDataBase database) {
        if (success) {
            ENTRIES.addAll(pending);
        }
        pending.clear();
        action = null;
    }
}
