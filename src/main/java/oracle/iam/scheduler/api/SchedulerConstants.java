package oracle.iam.scheduler.api;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.iam.platform.Platform;
import oracle.iam.scheduler.exception.SchedulerException;

/**
 * The scheduler's settings and keys: whether it runs clustered, the next value of a sequence.
 */
public final class SchedulerConstants {

    private SchedulerConstants() {
    }

    public static boolean isClustered() {
        return Platform.getConfiguration().getSchedulerConfig().isClustered();
    }

    /** The next value of the database sequence (a plain name such as jobdetail_seq), as text. */
    public static String getNextValueFromSequence(String sequence) throws SchedulerException {
        if (!sequence.matches("\\w+")) {
            throw new SchedulerException("Not a sequence name: " + sequence);
        }
        try (Connection conn = Platform.getOperationalDS().getConnection();
             Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT " + sequence + ".NEXTVAL FROM DUAL")) {
            rs.next();
            return rs.getString(1);
        } catch (SQLException e) {
            throw new SchedulerException(e.getMessage(), e);
        }
    }
}
