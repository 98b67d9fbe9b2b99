/*
 * Declares internal operations on top of the public CertificationAdministrationService contract.
 * Most of them create certifications of four kinds: application, data owner, role and user. Each
 * create method takes a CertificationDefinition, a selection of targets, free-text notes and a
 * CertificationCreationContext. A second group loads an event listener, processes a ModifiedUser,
 * and reads, counts, lists and deletes event trigger data keyed by rule set name.
 */
package oracle.iam.certification.internal.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.api.CertificationAdministrationService;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.EventTriggerData;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.ModifiedUser;
import oracle.iam.identity.usermgmt.vo.User;

/**
 * Callers holding this type can also reach every method of the public parent interface.
 */
public interface CertificationAdministrationServiceInternal extends CertificationAdministrationService {


    /**
     * Targets are chosen in two dimensions at once: user keys and application instance keys.
     */
    public List<Long> createApplicationCertificationsBySelectedUsers(CertificationDefinition cd, List<Long> userList, List<Long> appInstanceKeyList, String notes, CertificationCreationContext ctx) throws InvalidArgumentException,
                                                                                                                                                         AlreadyExistsException;
    
    /**
     * Scopes by organization keys instead of users; taskModifiers is a Set, so a repeated key
     * counts once.
     */
    public List<Long> createApplicationCertificationsByBusinessUnits(CertificationDefinition cd, List<Long> appInstanceKeyList, List<Long> organizationKeyList, String notes, Set<Long> taskModifiers, CertificationCreationContext ctx) throws InvalidArgumentException, AlreadyExistsException;
    
    
    
    
    
    
    /**
     * One of two overloads with this name; only this one also declares
     * CertificationEngineException.
     */
    public List<Long> createDataOwnerCertifications(CertificationDefinition cd, Map<Long, List<Long>> dataOwnersOrgUsers, List<Long> selectedDataOwners, String notes, Set<Long> taskModifiers, CertificationCreationContext ctx) throws InvalidArgumentException, AlreadyExistsException, CertificationEngineException;
    
    /**
     * Returns a single IdentityCertification rather than a list. Owners serve as map keys, so
     * IDCEndPointAttributeValue equality decides which user list each owner gets.
     */
    public IdentityCertification createDataOwnerCertification(CertificationDefinition cd, List<IDCEndPointAttributeValue> allDataOwners, Map<IDCEndPointAttributeValue, List<IDCEndPointUser>> dataOwnersOrgUserList, String notes, Set<Long> taskModifiers, CertificationCreationContext ctx) throws InvalidArgumentException, AlreadyExistsException, CertificationServiceException;
    
    /**
     * Takes only the data owner values, with no per-owner user map.
     */
    public List<Long> createDataOwnerCertifications(CertificationDefinition cd, List<IDCEndPointAttributeValue> allDataOwners, String notes, Set<Long> taskModifiers, CertificationCreationContext ctx) throws InvalidArgumentException, AlreadyExistsException;
    
    /**
     * Role variants declare only CertificationServiceException, not the argument and duplicate
     * exceptions the other create methods declare.
     */
    public List<Long> createRoleCertificationsBySelectedRoles(CertificationDefinition cd, List<Long> roleKeyList, Set<Long> roleMembers, String notes, CertificationCreationContext ctx) throws CertificationServiceException;
    
    public List<Long> createRoleCertificationsByOrganizations(CertificationDefinition cd, List<Long> roles4Organization, Set<Long> organizationKeyList, String notes, CertificationCreationContext ctx) throws CertificationServiceException;
    
    /**
     * Takes SoD definition keys and no explicit user list.
     */
    public List<Long> createUserCertificationsByBusinessUnits(CertificationDefinition cd, List<Long> sodDefinitionKeyList, String notes, Set<Long> taskModifierKeyList, CertificationCreationContext ctx) throws InvalidArgumentException, AlreadyExistsException;
    
    /**
     * Takes full User objects instead of Long keys.
     */
    public List<Long> createUserCertificationsBySelectedUsers(CertificationDefinition cd, List<User> userList, String notes, CertificationCreationContext ctx) throws InvalidArgumentException, AlreadyExistsException;
 
    
    public EventListener loadEventListenerByRuleSetName(String ruleSetName) throws CertificationEngineException;
    
    public void processModifiedUser(ModifiedUser vo) throws CertificationEngineException;

    /**
     * Returns a boxed Integer, not an int.
     */
    public Integer getTriggerDataCountByRuleSetName(String ruleSetName) throws CertificationEngineException;
    
    public List<EventTriggerData> getTriggerDataByRuleSetName (String ruleSetName) throws CertificationEngineException;
    
    public List<String> getRuleSetNamesFromTriggerData() throws CertificationEngineException;
    
    public void deleteTriggerDataByRuleSetName(String ruleSetName) throws CertificationEngineException;
}
