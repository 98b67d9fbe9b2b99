package oracle.iam.certification.impl.authorization;

import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/** Helpers of the certification authorization engine. */
public final class CertificationAuthorizationUtil {

    private CertificationAuthorizationUtil() {
    }

    /** The obligation of a primary reviewer: only the items whose reviewer is the subject. */
    public static SearchCriteria createPrimaryReviewerObligation(Long subjectId) {
        return new SearchCriteria("reviewerId", subjectId, SearchCriteria.Operator.EQUAL);
    }

    public static long entityIdToLong(String entityId) {
        return Long.parseLong(entityId);
    }

    /** The login of the user of the key; the key itself when there is no such user. */
    public static String getUserLoginIdFromKey(Long userKey) {
        User user = userKey == null ? null : Platform.getService(UserService.class).getUser(userKey);
        return user == null ? String.valueOf(userKey) : user.getUserName();
    }
}
