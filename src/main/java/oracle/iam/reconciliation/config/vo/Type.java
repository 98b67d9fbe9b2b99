package oracle.iam.reconciliation.config.vo;

/**
 * The data types of reconciled attributes.
 */
public enum Type {
    String, Number, Date, Double
}
