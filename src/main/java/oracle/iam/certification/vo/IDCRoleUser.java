package oracle.iam.certification.vo;

import java.util.List;
import java.util.Date;
/** A member of a role in a role certification. */
public class IDCRoleUser extends IDCUser {
}
