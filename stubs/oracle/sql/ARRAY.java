/*
 * Stand-in for the database driver's collection value: its type and its elements. The platform's
 * stored-procedure calls bind it as an SQL array.
 */
package oracle.sql;

import java.sql.Connection;

public class ARRAY {

    private final ArrayDescriptor descriptor;
    private final Object[] elements;

    public ARRAY(ArrayDescriptor descriptor, Connection connection, Object elements) {
        this.descriptor = descriptor;
        this.elements = (Object[]) elements;
    }

    public ArrayDescriptor getDescriptor() {
        return descriptor;
    }

    public Object[] getArray() {
        return elements;
    }
}
