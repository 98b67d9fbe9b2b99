/*
 * Stand-in for the database driver's descriptor of a collection type: the type's name.
 */
package oracle.sql;

import java.sql.Connection;

public class ArrayDescriptor {

    private final String name;

    public ArrayDescriptor(String name, Connection connection) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
