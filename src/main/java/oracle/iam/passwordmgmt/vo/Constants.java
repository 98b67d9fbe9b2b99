package oracle.iam.passwordmgmt.vo;

/**
 * Names that password notifications carry.
 */
public interface Constants {

    String TENANT_NAME = "Tenant Name";
}
