package oracle.iam.certification.impl.support;

import java.util.Date;
import java.util.Set;

import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.vo.User;

/** Defines helper methods for creating user {@link IdentityCertification}s.
 */
public interface UserCertificationHelper {

    /** Creates a new user certification for the users passed in.
     *
     *  @param certificationName    certification name
     *  @param certifier            certifier of the certification
     *  @param isIncremental        flag indicating if this is incremental
     *  @param incrementalBaseDate  the incremental base date when incremental
     *                              certification is created
     *  @param isIncrementalWithPreviousStatus    flag indicating whether to include user/account/
     *                              attribute status or not when incremental certification is created
     *  @param certificationPeriod  certification period
     *  @param certificationEndDate certification end date
     *  @param userIds              users ids
     *  @param configuration        certification configuration
     *  @param certificationCreator certification creator
     *  @param context              certification creation context
     *
     *  @return created certification
     *
     *  @throws InvalidArgumentException    when one or more invalid arguments are passed in
     *  @throws AlreadyExistsException      if the certification's name already exists
     */
    public IdentityCertification createUserCertification(String certificationName,
                                                         User certifier,
                                                         boolean isIncremental,
                                                         Date incrementalBaseDate,
                                                         boolean isIncrementalWithPreviousStatus,
                                                         Date certificationPeriod,
                                                         Date certificationEndDate,
                                                         Set<Long> userIds,
                                                         IDCConfiguration configuration,
                                                         String certificationCreator,
                                                         CertificationCreationContext context)
            throws InvalidArgumentException, AlreadyExistsException;


    /**
     * Same as the overload above, with a business unit id added between the incremental flags and
     * the certification period. The parameters, return value and exceptions are the same.
     */
    public IdentityCertification createUserCertification(String certificationName,
                                 User certifier,
                                 boolean isIncremental,
                                 Date incrementalBaseDate,
                                 boolean isIncrementalWithPreviousStatus,
                                 Long businessUnitId,
                                 Date certificationPeriod,
                                 Date certificationEndDate,
                                 Set<Long> userIds,
                                 IDCConfiguration configuration,
                                 String certificationCreator,
                                 CertificationCreationContext context)
     throws InvalidArgumentException, AlreadyExistsException;

    /**
     * Creates a certification for newReviewer from the given entity ids of origCert, with
     * comments. It also declares SelfCertificationException. An implementing class may drop any of
     * these checked exceptions from its own throws clause.
     */
    public IdentityCertification createCertFromItems(IdentityCertification origCert,
                                                     User origReviewer,
                                                     User newReviewer,
                                                     Set<Long> entityIds,
                                                     String comments)
    throws InvalidArgumentException, SelfCertificationException;



}
