/*
 * Stand-in for the database driver's collection value: its type and its elements. The platform's
 * stored-procedure calls bind it as an SQL array.
 */
package oracle.sql;

import java.sql.Connection;

public class ARRAY {

    private final Object[] elements;

    public ARRAY(ArrayDescriptor descriptor, Connection connection, Object elements) {
        this.elements = (Object[]) elements;
    }

    public Object[] getArray() {
        return elements;
    }
}
