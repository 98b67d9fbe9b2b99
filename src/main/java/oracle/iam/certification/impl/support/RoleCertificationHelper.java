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
 * Contract for creating role-based certifications. The first createRoleCertification takes role
 * ids and policy ids without a business unit. The deprecated overload adds organizationId but has
 * no policyIds; its replacement is the one documented on it. The last overload takes both
 * organizationId and policyIds. Per the parameter docs, incrementalBaseDate is the end date of the
 * certification whose statuses are copied when incrementalWithPreviousStatus is true, and
 * otherwise the end date of the last full certification. certificationCreator and context may be
 * null. createCertFromItems builds the reassignment certification for newReviewer as a copy of
 * originalCertification and moves the tasks in itemIds to it, with createUser as the creating
 * user.
 */
public interface RoleCertificationHelper {

    /**
     * Create role-based identity certification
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
     * @param roleIds
     *            - list of role ids
     * @param policyIds
     *            - list of policy ids
     * @param configuration
     *            - certification configuration
     * @param certificationCreator
     *            - name of certification creator. may be null
     * @param context
     *            - {@link CertificationCreationContext}, may be null
     * @return {@link IdentityCertification}
     * @throws InvalidArgumentException
     * @throws AlreadyExistsException
     */
    IdentityCertification createRoleCertification(String certificationName, User certifier, boolean incremental,
            Date incrementalBaseDate, boolean incrementalWithPreviousStatus, Date certificationPeriod, Date certificationEndDate,
            Set<Long> roleIds, Set<Long> policyIds, IDCConfiguration configuration, String certificationCreator,
            CertificationCreationContext context) throws AlreadyExistsException, InvalidArgumentException;

    /**
     * @deprecated Use {@link #createRoleCertification(String, User, boolean, Date, boolean, Date, Date, Set, Set, IDCConfiguration, String, CertificationCreationContext)}
     */
    @Deprecated
    IdentityCertification createRoleCertification(String certificationName, User certifier, boolean incremental, Date incrementalBaseDate,
            boolean incrementalWithPreviousStatus, Long organizationId, Date certificationPeriod, Date certificationEndDate,
            Set<Long> roleIds, IDCConfiguration configuration, String certificationCreator, CertificationCreationContext context)
            throws AlreadyExistsException, InvalidArgumentException;

    /**
     * Create role-based identity certification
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
     * @param roleIds
     *            - list of role ids
     * @param policyIds
     *            - list of policy ids
     * @param configuration
     *            - certification configuration
     * @param certificationCreator
     *            - name of certification creator. may be null
     * @param context
     *            - {@link CertificationCreationContext}, may be null
     * @return {@link IdentityCertification}
     * @throws InvalidArgumentException
     * @throws AlreadyExistsException
     */
    IdentityCertification createRoleCertification(String certificationName, User certifier, boolean incremental, Date incrementalBaseDate,
            boolean incrementalWithPreviousStatus, Long organizationId, Date certificationPeriod, Date certificationEndDate,
            Set<Long> roleIds, Set<Long> policyIds, IDCConfiguration configuration, String certificationCreator,
            CertificationCreationContext context) throws AlreadyExistsException, InvalidArgumentException;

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
