/*
 * Declares the administration calls of certification and holds no state of its own. Settings go
 * through save and load pairs; definitions are saved, loaded by name or id, searched, counted and
 * deleted; event listeners have create, update, delete, load, find and count calls. All methods
 * but findCustomReviewerMethods declare CertificationEngineException, and the creating calls add
 * AlreadyExistsException.
 */
package oracle.iam.certification.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.scheduler.vo.Trigger;
import oracle.soa.management.facade.Composite;

/** Administration of certifications: configuration, risk configuration, definitions and their jobs, event listeners, composites and custom reviewers. */
public interface CertificationAdministrationService {

    /**
     * The global configuration is saved and loaded as a whole IDCConfiguration, not setting by
     * setting.
     */
    void saveCertificationConfiguration(IDCConfiguration idcConfig) throws CertificationEngineException;

    IDCConfiguration loadCertificationConfiguration() throws CertificationEngineException;

    void saveRiskConfiguration(RiskConfiguration riskConfig) throws CertificationEngineException;

    RiskConfiguration loadRiskConfiguration() throws CertificationEngineException;

    /**
     * Returns the definition's id as a Long; InvalidArgumentException and AlreadyExistsException
     * are declared besides the engine exception.
     */
    Long saveCertificationDefinition(CertificationDefinition definition) throws CertificationEngineException, InvalidArgumentException, AlreadyExistsException;

    /**
     * Two overloads reach a definition, by name or by Long id.
     */
    CertificationDefinition loadCertificationDefinition(String name) throws CertificationEngineException;

    CertificationDefinition loadCertificationDefinition(Long id) throws CertificationEngineException;

    /**
     * Both definition searches take the same retAttrs set and configParams map alongside their
     * filter.
     */
    List<CertificationDefinition> findCertificationDefinitionsByType(Integer type, Set<String> retAttrs, Map<String, Object> configParams) throws CertificationEngineException;

    List<CertificationDefinition> findCertificationDefinitions(SearchCriteria searchCriteria, Set<String> retAttrs, Map<String, Object> configParams) throws CertificationEngineException;

    void deleteCertificationDefinition(Long id) throws CertificationEngineException;

    Long getCertificationDefinitionCount(SearchCriteria searchCriteria) throws CertificationEngineException;

    /**
     * Takes a scheduler Trigger and reports the outcome as a boolean rather than returning the
     * job.
     */
    boolean createCertificationJob(String certificationDefinitionName, String jobName, Trigger trigger) throws AlreadyExistsException, CertificationEngineException;

    /**
     * Maps Integer keys to lists of strings; this interface does not fix what the keys stand for.
     */
    Map<Integer, List<String>> getCertificationDefinitionDependancies(String certificationDefinitionName) throws CertificationEngineException;

    EventListener createEventListener(EventListener listener) throws CertificationEngineException, AlreadyExistsException;

    EventListener updateEventListener(EventListener listener) throws CertificationEngineException;

    void deleteEventListener(String listenerName) throws CertificationEngineException;

    EventListener loadEventListener(String listenerName) throws CertificationEngineException;

    List<EventListener> findAllActiveEventListeners() throws CertificationEngineException;

    List<EventListener> findAllEventListeners() throws CertificationEngineException;

    /**
     * Raw Set and HashMap here, unlike the generic Set and Map of the definition searches.
     */
    List<EventListener> findAllEventListeners(SearchCriteria searchCriteria, Set retAttrs, HashMap configParams) throws CertificationEngineException;

    Long getEventListenerCount(SearchCriteria searchCriteria) throws CertificationEngineException;

    boolean isExistingEventListener(String listenerName) throws CertificationEngineException;

    Map<String, Composite> findComposites(String searchExpression) throws CertificationEngineException;

    /**
     * Declares no checked exception; each result entry is a String-to-String map.
     */
    List<Map<String, String>> findCustomReviewerMethods(Integer certType);
}
