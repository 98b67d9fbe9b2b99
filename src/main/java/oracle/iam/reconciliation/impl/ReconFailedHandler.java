/*
 * Sets RE_STATUS to a failure value for each reconciliation event that an orchestration carried.
 * Both entry points reduce their orchestration to an array of parameter maps, and one connection
 * and one prepared update serve the whole array.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Marks the reconciliation events (RECON_EVENTS, by the parameter re_key) of a failed
 * orchestration as failed.
 */
public class ReconFailedHandler {

    static final String FAILED = "Event Failed";

    public void execute(long processId, long eventId, BulkOrchestration orch) {
        fail(processId, orch.getBulkParameters());
    }

    @SuppressWarnings("unchecked")
    public void execute(long processId, long eventId, Orchestration orch) {
        // A single orchestration becomes a one-element array, so one loop handles both cases; the
        // raw array type is why the unchecked warning is suppressed.
        fail(processId, new HashMap[] { orch.getParameters() });
    }

    private void fail(long processId, HashMap<String, Serializable>[] params) {
        try (Connection con = Platform.getOperationalDS().getConnection();
             PreparedStatement stmt = con.prepareStatement("UPDATE RECON_EVENTS SET RE_STATUS = ? WHERE RE_KEY = ?")) {
            for (HashMap<String, Serializable> param : params) {
                // Maps without re_key are skipped; the key is parsed from its string form, so a
                // numeric or string value both work.
                if (null != param.get("re_key")) {
                    stmt.setString(1, FAILED);
                    stmt.setLong(2, Long.parseLong(param.get("re_key").toString()));
                    stmt.executeUpdate();
                }
            }
        } catch (Exception e) {
            // Failures are only logged, never thrown; a bad key stops the remaining rows.
            ReconLog.LOGGER.log(Level.SEVERE, "IAM-5010000", "OrcId=" + processId + " events not marked failed ::" + e.getMessage());
        }
    }
}
