package oracle.iam.reconciliation.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.iam.platform.Platform;
import oracle.iam.reconciliation.exception.DataAccessException;

/**
 * Runs a query with its parameters on the operational data source and hands its rows to a
 * processor.
 */
public class DBAccessTemplate {

    public <T> T executeQuery(String sql, Object[] params, QueryProcessor<T> processor) {
        try (Connection con = Platform.getOperationalDS().getConnection();
             PreparedStatement stmt = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                return processor.process(rs);
            }
        } catch (Exception e) {
            throw new DataAccessException("Failed query :: " + sql, e);
        }
    }
}
