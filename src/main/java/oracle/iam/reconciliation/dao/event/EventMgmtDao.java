package oracle.iam.reconciliation.dao.event;

import java.sql.ResultSet;

import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

/**
 * The data that reconciliation events read.
 */
public class EventMgmtDao {

    /** The name of the role category (ROS) of the key, null when there is none. */
    public String getCategoryNameForId(Long categoryKey) {
        return new DBAccessTemplate().executeQuery("SELECT ROS_NAME FROM ROS WHERE ROS_KEY = ?",
                new Object[] { categoryKey }, new QueryProcessor<String>() {
                    public String process(ResultSet rs) throws Exception {
                        return rs.next() ? rs.getString(1) : null;
                    }
                });
    }
}
