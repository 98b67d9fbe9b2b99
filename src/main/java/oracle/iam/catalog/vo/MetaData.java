/*
 * Pairs one attribute value with its definition, both set and read through plain accessors with no
 * checks.
 */
package oracle.iam.catalog.vo;

import java.io.Serializable;

/**
 * A value of a catalog item's attribute, with the attribute's definition.
 */
public class MetaData implements Serializable {

    private MetaDataDefinition metaDataDefinition;
    /**
     * Object so one holder fits any data type; nothing here checks it against the definition's
     * dataType.
     */
    private Object value;

    public MetaDataDefinition getMetaDataDefinition() {
        return metaDataDefinition;
    }

    public void setMetaDataDefinition(MetaDataDefinition metaDataDefinition) {
        this.metaDataDefinition = metaDataDefinition;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }


}
