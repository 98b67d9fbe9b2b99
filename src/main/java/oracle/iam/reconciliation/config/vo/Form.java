package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

/**
 * The form of a reconciliation profile: its staging table (and the one of its translations), the
 * identity table it feeds, its matching rule, the target's attributes and its child forms.
 */
public class Form implements Serializable {

    private String name;
    private String stagingTableName;
    private String oimTableName;
    private String mlsStagingTable;
    private String mlsOimTable;
    private String matchingRule;
    protected TargetAttribute[] targetAttribute = new TargetAttribute[0];
    private Form[] form;

    protected Form() {
    }

    public Form(String name, String stagingTableName, String oimTableName, String mlsStagingTable, String mlsOimTable,
            String matchingRule, TargetAttribute[] targetAttribute) {
        this.name = name;
        this.stagingTableName = stagingTableName;
        this.oimTableName = oimTableName;
        this.mlsStagingTable = mlsStagingTable;
        this.mlsOimTable = mlsOimTable;
        this.matchingRule = matchingRule;
        this.targetAttribute = targetAttribute;
    }

    public String getName() {
        return name;
    }

    public String getStagingTableName() {
        return stagingTableName;
    }

    public String getOimTableName() {
        return oimTableName;
    }

    public String getMlsStagingTable() {
        return mlsStagingTable;
    }

    public String getMlsOimTable() {
        return mlsOimTable;
    }

    public String getMatchingRule() {
        return matchingRule;
    }

    public TargetAttribute[] getTargetAttributes() {
        return targetAttribute;
    }

    public void setTargetAttributes(TargetAttribute[] targetAttributes) {
        this.targetAttribute = targetAttributes;
    }

    /** The child forms, null when there are none. */
    public Form[] getForm() {
        return form;
    }

    public void setForm(Form[] form) {
        this.form = form;
    }
}
