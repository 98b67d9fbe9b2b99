package oracle.iam.certification.impl.support;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.vo.User;

/**
 * Contract for creating data owner-based certifications. Unlike the other helpers, the certifier
 * is passed as dataOwnerId rather than as a User. The two createDataOwnerCertification overloads
 * differ only in mapAttributeValuesUsers, which maps each endpoint attribute value to its endpoint
 * users. setReturnChanges is an optional list of attribute values that changed, and
 * setReturnParticipatingentities is the set of all participating app instance ids. Per the
 * parameter docs, incrementalBaseDate is the end date of the certification whose statuses are
 * copied when incrementalWithPreviousStatus is true, and otherwise the end date of the last full
 * certification. certificationCreator may be null. createCertFromItems builds the reassignment
 * certification for newReviewer from originalCertification and moves the tasks in itemIds to it.
 */
public interface DataOwnerCertificationHelper {

    /**
     * Create data owner-based certification
     * 
     * @param certificationName
     *            - name of certification
     * @param dataOwnerId
     *            - id of certifier
     * @param certificationPeriod
     *            - end date of certification period
     * @param certificationEndDate
     *            - due date of IDC
     * @param incremental
     *            - true if incremental and false otherwise
     * @param incrementalBaseDate
     *            - if "copy statuses" is true, this is the end date of the certification to base the "copy statuses" on. otherwise it's
     *            the last full certification end date
     * @param incrementalWithPreviousStatus
     *            - "copy statuses" flag
     * @param setReturnChanges
     *            - optional list of attribute values that have changed
     * @param configuration
     *            - certification configuration
     * @param certificationCreator
     *            - name of certification creator. may be null
     * @param setReturnParticipatingentities
     *            - set of all participating entity ids (app instances)
     * @param context
     *            - {@link CertificationCreationContext}
     * @return {@link IdentityCertification}
     * @throws InvalidArgumentException
     * @throws AlreadyExistsException
     */
    IdentityCertification createDataOwnerCertification(String certificationName, Long dataOwnerId, Date certificationPeriod,
            Date certificationEndDate, boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus,
            List<IDCEndPointAttributeValue> setReturnChanges, IDCConfiguration configuration, String certificationCreator,
            Set<Long> setReturnParticipatingentities, CertificationCreationContext context) throws InvalidArgumentException,
            AlreadyExistsException;

    /**
     * Create data owner-based certification
     * 
     * @param certificationName
     *            - name of certification
     * @param dataOwnerId
     *            - id of certifier
     * @param certificationPeriod
     *            - end date of certification period
     * @param certificationEndDate
     *            - due date of IDC
     * @param incremental
     *            - true if incremental and false otherwise
     * @param incrementalBaseDate
     *            - if "copy statuses" is true, this is the end date of the certification to base the "copy statuses" on. otherwise it's
     *            the last full certification end date
     * @param incrementalWithPreviousStatus
     *            - "copy statuses" flag
     * @param setReturnChanges
     *            - optional list of attribute values that have changed
     * @param mapAttributeValuesUsers
     *            - attribute values users map
     * @param configuration
     *            - certification configuration
     * @param certificationCreator
     *            - name of certification creator. may be null
     * @param setReturnParticipatingentities
     *            - set of all participating entity ids (app instances)
     * @param context
     *            - {@link CertificationCreationContext}
     * @return {@link IdentityCertification}
     * @throws InvalidArgumentException
     * @throws AlreadyExistsException
     */
    IdentityCertification createDataOwnerCertification(String certificationName, Long dataOwnerId, Date certificationPeriod,
            Date certificationEndDate, boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus,
            List<IDCEndPointAttributeValue> setReturnChanges, Map<IDCEndPointAttributeValue, List<IDCEndPointUser>> mapAttributeValuesUsers,
            IDCConfiguration configuration, String certificationCreator, Set<Long> setReturnParticipatingentities,
            CertificationCreationContext context) throws InvalidArgumentException, AlreadyExistsException;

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
