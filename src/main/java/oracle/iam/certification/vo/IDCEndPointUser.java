package oracle.iam.certification.vo;

/** A user of an application certification (the account holder). */
public class IDCEndPointUser extends IDCUser {
}
