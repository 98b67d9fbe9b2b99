package oracle.iam.reconciliation.dao;

import java.sql.ResultSet;

import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

/**
 * The data that reconciliation's actions read.
 */
public class ReconActionDao {

    /** The key of the resource object that the profile (of the same name) reconciles, null when there is none. */
    public Long getOBJKey(String profileName) {
        return new DBAccessTemplate().executeQuery("SELECT OBJ_KEY FROM OBJ WHERE OBJ_NAME = ?",
                new Object[] { profileName }, new QueryProcessor<Long>() {
                    public Long process(ResultSet rs) throws Exception {
                        return rs.next() ? rs.getLong(1) : null;
                    }
                });
    }
}
