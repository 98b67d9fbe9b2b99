/*
 * Holds one data-set-only attribute as a serializable bean. The package binds it to XML by field,
 * so every field, annotated or not, maps to an element named after it. Child attributes nest to
 * any depth through the list field.
 */
package oracle.iam.request.dataset.vo;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * An attribute of a data set that the entity does not have: its type, length and flags, the
 * plug-in that gives its first value, and its child attributes.
 */
public class Attribute implements Serializable {

    private String name;
    private String type;
    private BigInteger length;
    /**
     * Boxed, so null means the value was never given, and callers must check for null before
     * unboxing; masked works the same way.
     */
    private Boolean required;
    private Boolean masked;
    /**
     * Primitive, so an attribute that never sets it counts as not available in bulk.
     */
    private boolean availableInBulk;
    private PrePopAdapter prePopulationAdapter;
    /**
     * Starts empty and has no setter; children go into the list that getAttribute returns, which
     * is this field itself.
     */
    private List<Attribute> attribute = new ArrayList<Attribute>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BigInteger getLength() {
        return length;
    }

    public void setLength(BigInteger length) {
        this.length = length;
    }

    public Boolean isRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Boolean isMasked() {
        return masked;
    }

    public void setMasked(Boolean masked) {
        this.masked = masked;
    }

    public boolean isAvailableInBulk() {
        return availableInBulk;
    }

    public void setAvailableInBulk(boolean availableInBulk) {
        this.availableInBulk = availableInBulk;
    }

    public PrePopAdapter getPrePopulationAdapter() {
        return prePopulationAdapter;
    }

    public void setPrePopulationAdapter(PrePopAdapter prePopulationAdapter) {
        this.prePopulationAdapter = prePopulationAdapter;
    }

    public List<Attribute> getAttribute() {
        return attribute;
    }
}
