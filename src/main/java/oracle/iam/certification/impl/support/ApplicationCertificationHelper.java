package oracle.iam.certification.impl.support;

import java.util.Date;
import java.util.Set;

import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.vo.User;

/**
 * Contract for creating application-based certifications. The two createApplicationCertification
 * overloads differ only in organizationId; the shorter one takes no business unit. Per the
 * parameter docs, incrementalBaseDate is the end date of the certification whose statuses are
 * copied when incrementalWithPreviousStatus is true, and otherwise the end date of the last full
 * certification. appInstanceIds and entityIds are optional, and certificationCreator may be null.
 * Only the longer overload documents context as possibly null. createCertFromItems serves
 * reassignment: it yields a new certification for newReviewer that copies originalCertification
 * and receives the certification tasks listed in itemIds, with createUser as the creating user.
 */
public interface ApplicationCertificationHelper {

    /**
     * Create application-based identity certification
     * 
     * @param certificationName
     *            - name of certification
     * @param certifier
     *            - {@link User}
     * @param incremental
     *            - true if incremental and false otherwise
     * @param incrementalBaseDate
     *            - if "copy statuses" is true, this is the end date of the certification to base the "copy statuses" on. otherwise it's
     *            the last full certification end date
     * @param incrementalWithPreviousStatus
     *            - "copy statuses" flag
     * @param certificationPeriod
     *            - end date of certification period
     * @param certificationEndDate
     *            - due date of IDC
     * @param appInstanceIds
     *            - optional set of application ids
     * @param entityIds
     *            - optional set of entity ids
     * @param configuration
     *            - certification configuration
     * @param certificationCreator
     *            - name of certification creator. may be null
     * @param context
     *            - {@link CertificationCreationContext}
     * @return {@link IdentityCertification}
     * @throws AlreadyExistsException
     * @throws InvalidArgumentException
     */
    IdentityCertification createApplicationCertification(String certificationName, User certifier, boolean incremental,
            Date incrementalBaseDate, boolean incrementalWithPreviousStatus, Date certificationPeriod, Date certificationEndDate,
            Set<Long> appInstanceIds, Set<Long> entityIds, IDCConfiguration configuration, String certificationCreator,
            CertificationCreationContext context) throws AlreadyExistsException, InvalidArgumentException;

    /**
     * Create application-based identity certification
     * 
     * @param certificationName
     *            - name of certification
     * @param certifier
     *            - {@link User}
     * @param incremental
     *            - true if incremental and false otherwise
     * @param incrementalBaseDate
     *            - if "copy statuses" is true, this is the end date of the certification to base the "copy statuses" on. otherwise it's
     *            the last full certification end date
     * @param incrementalWithPreviousStatus
     *            - "copy statuses" flag
     * @param organizationId
     *            - optional organization id
     * @param certificationPeriod
     *            - end date of certification period
     * @param certificationEndDate
     *            - due date of IDC
     * @param appInstanceIds
     *            - optional set of application ids
     * @param entityIds
     *            - optional set of entity ids
     * @param configuration
     *            - certification configuration
     * @param certificationCreator
     *            - name of certification creator. may be null
     * @param context
     *            - {@link CertificationCreationContext}. may be null
     * @return {@link IdentityCertification}
     * @throws AlreadyExistsException
     * @throws InvalidArgumentException
     */
    IdentityCertification createApplicationCertification(String certificationName, User certifier, boolean incremental,
            Date incrementalBaseDate, boolean incrementalWithPreviousStatus, Long organizationId, Date certificationPeriod,
            Date certificationEndDate, Set<Long> appInstanceIds, Set<Long> entityIds, IDCConfiguration configuration,
            String certificationCreator, CertificationCreationContext context) throws AlreadyExistsException, InvalidArgumentException;

    /**
     * Create certification for "reassign" operation. This is basically a new certification (copy of the original one) and some tasks
     * moved to it
     * 
     * @param originalCertification
     *            - original {@link IdentityCertification}
     * @param originalReviewer
     *            - {@link User} - the original certifier
     * @param newReviewer
     *            - {@link User} - the new certifier
     * @param itemIds
     *            - set of ids of certification tasks to move to the new certification
     * @param createUser
     *            - username of creating user
     * @return {@link IdentityCertification}
     * @throws InvalidArgumentException
     */
    IdentityCertification createCertFromItems(IdentityCertification originalCertification, User originalReviewer, User newReviewer,
            Set<Long> itemIds, String createUser) throws InvalidArgumentException;

}
