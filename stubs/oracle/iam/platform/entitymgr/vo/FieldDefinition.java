/*
 * Stand-in for the entity manager's definition of a store field (column): name, type, required.
 */
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;

public class FieldDefinition implements Serializable {

    private final String name;
    private final String type;
    private final boolean required;

    public FieldDefinition(String name, String type, boolean required) {
        this.name = name;
        this.type = type;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }
}
