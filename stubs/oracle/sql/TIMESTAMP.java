/*
 * Stand-in for the database driver's timestamp value.
 */
package oracle.sql;

import java.sql.Timestamp;

public class TIMESTAMP {

    private final Timestamp value;

    public TIMESTAMP(Timestamp value) {
        this.value = value;
    }

    public Timestamp timestampValue() {
        return value;
    }
}
