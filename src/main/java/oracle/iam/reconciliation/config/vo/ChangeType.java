package oracle.iam.reconciliation.config.vo;

/**
 * How a profile's events come: the target's whole data (REGULAR) or its changes (CHANGELOG).
 */
public enum ChangeType {
    REGULAR, CHANGELOG
}
