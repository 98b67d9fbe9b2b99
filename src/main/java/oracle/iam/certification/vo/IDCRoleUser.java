package oracle.iam.certification.vo;

/** A member of a role in a role certification. */
public class IDCRoleUser extends IDCUser {
}
