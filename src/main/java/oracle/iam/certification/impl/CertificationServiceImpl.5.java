package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.dao.IdentityCertificationDao;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * This service adds UDF data, hierarchical catalog data and final review task actions to line
 * items loaded by the managers, and splits bulk phase 2 decisions by entity kind.
 */
public class CertificationServiceImpl extends ApplicationObjectSupport implements CertificationService, CertificationConstants {


	private IDCManager                  idcManager;
	private UserCertificationManager    userCertificationManager;
	private IdentityCertificationDao    identityCertificationDao;
	private ActionHistoryHelper         actionHistoryHelper;
	private CertificationTaskManager    certificationTaskManager;
	

	@Override
	public List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(Long certificationId,
			String taskUid, Long userId, PaginationContext paginationContext,
			SearchCriteria searchCriteria) throws CertificationServiceException {
		List<IDCAccountAttributeAndRoleWrapper> entityList = userCertificationManager
				.loadBatchUserEntitlements(certificationId, taskUid, userId, 
						searchCriteria, paginationContext);	
		// Entities are grouped by kind, with insertion order kept, so the hierarchical fill runs
		// once per kind after the loop instead of once per entity.
		LinkedHashMap<IDCAccountAttributeAndRoleWrapper, Long> hierEntRelationMap = new LinkedHashMap<>();
		LinkedHashMap<IDCAccountAttributeAndRoleWrapper, Long> hierRoleRelationMap = new LinkedHashMap<>();
		LinkedHashMap<IDCAccountAttributeAndRoleWrapper, Long> hierAccountRelationMap = new LinkedHashMap<>();
	
		IdentityCertification cert = this.idcManager.getCertification(certificationId);
		CertificationConstants.EntityType entityType;
		 
		if(entityList!=null) {
			for (IDCAccountAttributeAndRoleWrapper idcEntity : entityList)
			{
			     entityType = idcEntity.getEntityType();
			     CertificationConstants.EntityType entityTypeForUDFFetch = null;
			     Long id=null;
			     // The UDF lookup type differs from the line item type: USER_ROLE reads ROLE data
			     // and ACCOUNT reads APPLICATION_INSTANCE data. A null entity type makes this
			     // switch throw NullPointerException.
			     switch (entityType) {
				        case USER_ROLE:
				        	 id=idcEntity.getRoleId();
				        	 hierRoleRelationMap.put(idcEntity, idcEntity.getCatalogEntityKey());
				        	 entityTypeForUDFFetch = CertificationConstants.EntityType.ROLE;
				             break;
				        case ACCOUNT_ATTRIBUTE_VALUE :
				        	id=idcEntity.getAttributeValueId();
				        	hierEntRelationMap.put(idcEntity, idcEntity.getCatalogEntityKey());
				        	entityTypeForUDFFetch = CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE;
						     break;
				        case ACCOUNT:
				        	id=idcEntity.getAppInstanceSnapshotId();
				        	hierAccountRelationMap.put(idcEntity, idcEntity.getCatalogEntityKey());
				        	entityTypeForUDFFetch = CertificationConstants.EntityType.APPLICATION_INSTANCE;
						     break;
				        default:break;  
				    }
			     // Other entity types get no UDF map, but in final review they still get task
			     // actions.
			     if(id!=null){
			    	 idcEntity.setUdfMap(getEntityUDFData(entityTypeForUDFFetch, id, 3));
			     }
				 // In final review each entity gets exactly three actions, in the order p1, p2,
				 // final. Only the final one is seeded from the entity's own decision before
				 // fillCertTaskActions receives the list.
				 if (cert.getCertificationState() == CertificationConstants.STATE_FINAL_REVIEW) {
					 List<CertificationTaskAction> certTaskActList = new LinkedList<>();
					 CertificationTaskAction p1Decision = new CertificationTaskAction();
					 p1Decision.setEntityId(idcEntity.getEntityId());
					 p1Decision.setEntityType(entityType);
					 certTaskActList.add(p1Decision);
					 CertificationTaskAction p2Decision = new CertificationTaskAction();
					 p2Decision.setEntityId(idcEntity.getEntityId());
					 p2Decision.setEntityType(entityType);
					 certTaskActList.add(p2Decision);
					 CertificationTaskAction finalDecision = new CertificationTaskAction();
					 finalDecision.setEntityId(idcEntity.getEntityId());
					 finalDecision.setEntityType(entityType);
					 certTaskActList.add(finalDecision);
					 // These setters run after the add, which is fine because the list holds the
					 // same object.
					 finalDecision.setAction(idcEntity.getCertified());
					 finalDecision.setReviewerLoginName(idcEntity.getCertifiedBy());
					 finalDecision.setActionDate(idcEntity.getCertificationDate());
					 finalDecision.setActionComments(idcEntity.getComments());
					 certificationTaskManager.fillCertTaskActions(certTaskActList, CertificationConstants.STATE_FINAL_REVIEW);
					 idcEntity.setTaskActions(certTaskActList);
				}	
			}		 
			// Kinds with no entities are skipped, so fillHierarhicalEntitlements is never called
			// with an empty map.
			if (!hierEntRelationMap.isEmpty()) {
				fillHierarhicalEntitlements(hierEntRelationMap, OIMType.Entitlement);
			}
			if (!hierRoleRelationMap.isEmpty()) {
				fillHierarhicalEntitlements(hierRoleRelationMap, OIMType.Role);
			}
			if (!hierAccountRelationMap.isEmpty()) {
				fillHierarhicalEntitlements(hierAccountRelationMap, OIMType.ApplicationInstance);
			}
					
		}
		return entityList;
	}

	@Override
	public List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(Long certificationId,
			String taskUid,  Long userId, PaginationContext paginationContext,
			Map<String, Object> params) throws CertificationServiceException {
		List<IDCAccountAttributeAndRoleWrapper> entityList = userCertificationManager
				.loadBatchUserEntitlements(certificationId, userId, taskUid,
						paginationContext, params);
		IdentityCertification cert = this.idcManager.getCertification(certificationId);
		if(entityList!=null) {
			for (IDCAccountAttributeAndRoleWrapper idcEntity : entityList)
			{
			 Long id=null;
			 CertificationConstants.EntityType entityType=null;
			 // Unlike the SearchCriteria overload, this one does no hierarchical fill. It keeps
			 // entityType for the UDF lookup only, and the task actions take the item's own type.
			 switch (idcEntity.getEntityType()) {
			        case USER_ROLE:
			        	 id=idcEntity.getRoleId();
			        	 entityType = CertificationConstants.EntityType.ROLE;
			             break;
			        case ACCOUNT_ATTRIBUTE_VALUE :
			        	id=idcEntity.getAttributeValueId();
			        	 entityType = CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE;
					     break;
			        case ACCOUNT:
			        	id=idcEntity.getAppInstanceSnapshotId();
			        	 entityType = CertificationConstants.EntityType.APPLICATION_INSTANCE;
					     break;
			        default:break;  
			    }
			
			 if(id!=null){
				 idcEntity.setUdfMap(getEntityUDFData(entityType, id, 3));
			 }
			 if (cert.getCertificationState() == CertificationConstants.STATE_FINAL_REVIEW) {
				 List<CertificationTaskAction> certTaskActList = new LinkedList<>();
				 CertificationTaskAction p1Decision = new CertificationTaskAction();
				 p1Decision.setEntityId(idcEntity.getEntityId());
				 p1Decision.setEntityType(idcEntity.getEntityType());
				 certTaskActList.add(p1Decision);
				 CertificationTaskAction p2Decision = new CertificationTaskAction();
				 p2Decision.setEntityId(idcEntity.getEntityId());
				 p2Decision.setEntityType(idcEntity.getEntityType());
				 certTaskActList.add(p2Decision);
				 CertificationTaskAction finalDecision = new CertificationTaskAction();
				 finalDecision.setEntityId(idcEntity.getEntityId());
				 finalDecision.setEntityType(idcEntity.getEntityType());
				 certTaskActList.add(finalDecision);
				 finalDecision.setAction(idcEntity.getCertified());
				 finalDecision.setReviewerLoginName(idcEntity.getCertifiedBy());
				 finalDecision.setActionDate(idcEntity.getCertificationDate());
				 finalDecision.setActionComments(idcEntity.getComments());
				 certificationTaskManager.fillCertTaskActions(certTaskActList, CertificationConstants.STATE_FINAL_REVIEW);
				 idcEntity.setTaskActions(certTaskActList);
			}	
			}

		}
		
		return entityList;
	}

	@Override
	public List<CatalogItemWrapper> getUserCertPh2Pg1ItemList(Long certificationId, String taskUid,
		PaginationContext paginationContext, SearchCriteria criteria)
		throws CertificationServiceException {	
		List<CatalogItemWrapper> catalogItemWrappers = this.userCertificationManager.getUserCertPh2Pg1ItemList(
				certificationId, taskUid, paginationContext, criteria);

		LinkedHashMap<CatalogItemWrapper, Long> hierEntRelationMap = new LinkedHashMap<>();
		LinkedHashMap<CatalogItemWrapper, Long> hierRoleRelationMap = new LinkedHashMap<>();
		LinkedHashMap<CatalogItemWrapper, Long> hierAccountRelationMap = new LinkedHashMap<>();

		if(catalogItemWrappers != null){
			for(CatalogItemWrapper catalogItemWrapper : catalogItemWrappers){
				String entityItemType = catalogItemWrapper.getEntityType();
				CertificationConstants.EntityType entityType= null;
				Long entityKey = null;

				if("ApplicationInstance".equals(entityItemType)) {
					entityKey= catalogItemWrapper.getAppInstanceSnapshotId();
					entityType = CertificationConstants.EntityType.APPLICATION_INSTANCE;
					// The catalog key must be set before the put below, because the map value is
					// read from it.
					catalogItemWrapper.setCatalogEntityKey(catalogItemWrapper.getIamId());
					catalogItemWrapper.setCatalogEntityType(OIMType.ApplicationInstance);
					hierAccountRelationMap.put(catalogItemWrapper, catalogItemWrapper.getCatalogEntityKey());

				}
				if("Entitlement".equals(entityItemType)){
					// An entitlement's UDF data is keyed by its assignment key, which takes one
					// lookup per item from the definition key. Roles and application instances use
					// keys already on the wrapper.
					entityKey =	 this.userCertificationManager.getUserCertEntAsgnKeyByEntDefKey(certificationId, catalogItemWrapper.getEntityId());
					entityType=  CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE;
					catalogItemWrapper.setCatalogEntityKey(catalogItemWrapper.getIamId());
					catalogItemWrapper.setCatalogEntityType(OIMType.Entitlement);
					hierEntRelationMap.put(catalogItemWrapper, catalogItemWrapper.getCatalogEntityKey());
				}

				if("Role".equals(entityItemType)) {
					entityKey = catalogItemWrapper.getEntityId();
					entityType = CertificationConstants.EntityType.ROLE;
					catalogItemWrapper.setCatalogEntityKey(catalogItemWrapper.getIamId());
					catalogItemWrapper.setCatalogEntityType(OIMType.Role);
					hierRoleRelationMap.put(catalogItemWrapper, catalogItemWrapper.getCatalogEntityKey());
				}


				// This call is not guarded by a null key as in loadBatchUserEntitlements, so an
				// unrecognised type string reaches it with a null type and a null key.
				catalogItemWrapper.setUdfMap(getEntityUDFData(entityType, entityKey, 3));

			}
			if (!hierEntRelationMap.isEmpty()) {
				fillHierarhicalEntitlements(hierEntRelationMap, OIMType.Entitlement);
			}
			if (!hierAccountRelationMap.isEmpty()) {
				fillHierarhicalEntitlements(hierAccountRelationMap, OIMType.ApplicationInstance);
			}
			if (!hierRoleRelationMap.isEmpty()) {
				fillHierarhicalEntitlements(hierRoleRelationMap, OIMType.Role);
			}
		}

		return catalogItemWrappers;
	 
	}

    @Override
	public Long getUserCertPh2Pg1ItemCount(Long certificationId, String taskUid, SearchCriteria criteria) throws CertificationServiceException {
    	// The count loads the full list with no pagination, so it reflects every item matching the
    	// criteria, and its cost grows with that number. A null list counts as 0.
    	List<CatalogItemWrapper> list = this.userCertificationManager.getUserCertPh2Pg1ItemList(certificationId, taskUid,  null, criteria);
    	// This returns a Long built from the list size.
    	if (list != null)
    		return new Long(list.size());
    	return 0L;
    }	

	@Override
	public void certifyUserCertPh2Pg1Items(Long certificationId, String taskUid,
			Set<Long> roleIds, Set<Long> appInstanceIds,
			Set<Long> entitlementDefinitionIds, Integer certified,
			Date statusEndDate, String comments)
			throws CertificationServiceException {
		// This maps the rotated item ids of each kind to certification entity ids. It matches
		// certifyRemainingUserCertPh2Pg1ItemContent except that the last argument here is false
		// and a different history event is written.
		Set<Long> roleEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(
				certificationId, taskUid, roleIds, CertificationConstants.EntityType.USER_ROLE, false);
		
		Set<Long> accountEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(
				certificationId,taskUid, appInstanceIds, CertificationConstants.EntityType.ACCOUNT, false);
		
		Set<Long> accountAttributeEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(
				certificationId, taskUid, entitlementDefinitionIds, CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE, false);
		
		
		// Roles are certified in one batch call. Entitlements and accounts are certified one call
		// per id.
		if(CertificationUtil.isValidEntitySet(roleEntityIds)) {
			this.userCertificationManager.certifyUserRoles(certificationId, taskUid, 
					0l, new ArrayList<>(roleEntityIds), certified, statusEndDate, comments, null, null);
		}
		
		if(CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			for(Long accountAttributeEntityId : accountAttributeEntityIds)
				this.userCertificationManager.certifyUserAccountAttribute(certificationId, STATE_PHASE_2, taskUid, 
						0L, accountAttributeEntityId, certified, statusEndDate, comments, null, null);
		}
		
		if(CertificationUtil.isValidEntitySet(accountEntityIds)) {
			for(Long accountEntityId : accountEntityIds)
				this.userCertificationManager.certifyUserAccount(certificationId, STATE_PHASE_2, taskUid, 
						0L, accountEntityId, certified, statusEndDate, comments, null, null);
		}

	    // The history event is written only after every certify call returns. If any of them
	    // throws, no event is recorded for the items already certified.
	    this.actionHistoryHelper.insertUserCertificationPhase2LineItemDecisionEvent(certificationId, new Date(), certified, taskUid, roleEntityIds, accountEntityIds, accountAttributeEntityIds, comments);

	}
	
	@Override
	public void certifyUserCertPh2Pg1Items(Long certificationId, String taskUid,
			SearchCriteria criteria, Integer certified, Date statusEndDate,
			String comments) throws CertificationServiceException {
		
		Set<Long> roleIds = new HashSet<>();
        Set<Long> appInstanceIds = new HashSet<>();
        Set<Long> entitlementDefinitionIds = new HashSet<>();
        
        // The sets are filled in place from the full unpaginated item list, so criteria select
        // items across all pages.
        convertSearchCriteriaToPhase2Page1EntityIds(certificationId, taskUid, criteria, roleIds, appInstanceIds, entitlementDefinitionIds);
        
        certifyUserCertPh2Pg1Items(certificationId, taskUid, 
                                    roleIds, appInstanceIds, entitlementDefinitionIds,
                                    certified, statusEndDate, comments);
	}
	
	@Override
	public void certifyRemainingUserCertPh2Pg1ItemContent(Long certificationId, String taskUid,
			Set<Long> roleIds, Set<Long> appInstanceIds,
			Set<Long> entitlementDefinitionIds, Integer certified,
			Date statusEndDate, String comments)
			throws CertificationServiceException {
		
		// Same as the overload above, except the last argument is true and a phase 2 complete
		// event is written.
		Set<Long> roleEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(
				certificationId, taskUid, roleIds, CertificationConstants.EntityType.USER_ROLE, true);
		
		Set<Long> accountEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(
				certificationId, taskUid, appInstanceIds, CertificationConstants.EntityType.ACCOUNT, true);
		
		Set<Long> accountAttributeEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(
				certificationId, taskUid, entitlementDefinitionIds, CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE, true);
		
		
		if(CertificationUtil.isValidEntitySet(roleEntityIds)) {
			this.userCertificationManager.certifyUserRoles(certificationId, taskUid, 
					0l, new ArrayList<>(roleEntityIds), certified, statusEndDate, comments, null, null);
		}
		
		if(CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			for(Long accountAttributeEntityId : accountAttributeEntityIds)
				this.userCertificationManager.certifyUserAccountAttribute(certificationId, STATE_PHASE_2, taskUid, 
						0L, accountAttributeEntityId, certified, statusEndDate, comments, null, null);
		}
		
		if(CertificationUtil.isValidEntitySet(accountEntityIds)) {
			for(Long accountEntityId : accountEntityIds)
				this.userCertificationManager.certifyUserAccount(certificationId, STATE_PHASE_2, taskUid, 
						0L, accountEntityId, certified, statusEndDate, comments, null, null);
		}

		this.actionHistoryHelper.insertUserCertificationPhase2CompleteEvent(certificationId, new Date(), certified, taskUid, roleEntityIds, accountEntityIds, accountAttributeEntityIds, comments);

	}

	@Override
	public void certifyRemainingUserCertPh2Pg1ItemContent(Long certificationId, String taskUid,
			SearchCriteria criteria, Integer certified, Date statusEndDate,
			String comments) throws CertificationServiceException {
		
		Set<Long> roleIds = new HashSet<Long>();
        Set<Long> appInstanceIds = new HashSet<Long>();
        Set<Long> entitlementDefinitionIds = new HashSet<Long>();
        
        convertSearchCriteriaToPhase2Page1EntityIds(certificationId, taskUid, criteria, roleIds, appInstanceIds, entitlementDefinitionIds);
        
        certifyRemainingUserCertPh2Pg1ItemContent(certificationId, taskUid, 
                                                   roleIds, appInstanceIds, entitlementDefinitionIds,
                                                   certified, statusEndDate, comments);
		
	}
	
	/**
	 * The three output sets must be non-null and mutable. Every kind contributes its entity id as
	 * is, and duplicate ids collapse in the sets. Items of any other type string are ignored.
	 */
	private void convertSearchCriteriaToPhase2Page1EntityIds(Long certificationId, String taskUid, SearchCriteria criteria,
			Set<Long> roleIds, Set<Long> appInstanceIds, Set<Long> entitlementDefinitionIds) {
		
		List<CatalogItemWrapper> catalogItemWrappers = this.userCertificationManager.getUserCertPh2Pg1ItemList(certificationId, 
		        taskUid,  
		        null, criteria);
		if(catalogItemWrappers != null){
        	for(CatalogItemWrapper catalogItemWrapper : catalogItemWrappers){
        		String entityItemType = catalogItemWrapper.getEntityType();
        		if("ApplicationInstance".equals(entityItemType))
        			appInstanceIds.add((catalogItemWrapper.getEntityId()));
        		if("Entitlement".equals(entityItemType))
        			entitlementDefinitionIds.add(catalogItemWrapper.getEntityId());
        		if("Role".equals(entityItemType))
        			roleIds.add(catalogItemWrapper.getEntityId());
        	}
        }
	}

    @Override
	public Map<String, Map<Integer, Integer>> getUserRiskSummary(Long certificationId, String taskUid, Long userId) {
        // The DAO map and its inner maps are written into below, so they must be non-null and
        // mutable.
        Map<String, Map<Integer, Integer>> userRiskSummary = identityCertificationDao.getRiskCountMap(certificationId, userId);
        //Enforce presence of all objects and requested risk levels
        String[] categories = {"roleRiskCount", "accountRiskCount", "entitlementRiskCount"};
        // Each of the three categories is guaranteed an entry for low, medium and high, with 0
        // filling any level the DAO left out.
        Integer[] riskLevels = {RiskConstants.RISK_LEVEL_LOW, RiskConstants.RISK_LEVEL_MEDIUM, RiskConstants.RISK_LEVEL_HIGH};

        for(String category : categories){
        	Map<Integer, Integer> riskCountMap = userRiskSummary.get(category);
            if(riskCountMap == null){
                riskCountMap = new HashMap<Integer, Integer>();
                userRiskSummary.put(category, riskCountMap);
            }
        	for(Integer riskLevel : riskLevels){
                Integer count = riskCountMap.get(riskLevel);
                if(count == null){
                    riskCountMap.put(riskLevel, 0);
                }
            }
        }
        
        //Sum the counts of each risk level over all objects
        Map<Integer, Integer> userRiskSummaryTotals = new HashMap<Integer, Integer>();
        // All three levels are seeded at 0 so that each is present even when no category has a
        // count for it.
        userRiskSummaryTotals.put(RiskConstants.RISK_LEVEL_LOW, 0);  //Default initialization
        userRiskSummaryTotals.put(RiskConstants.RISK_LEVEL_MEDIUM, 0);
        userRiskSummaryTotals.put(RiskConstants.RISK_LEVEL_HIGH, 0);
        // The totals sum every category in the map, including any extra category or risk level the
        // DAO returned beyond the three enforced ones. For example, role {LOW:2}, account {LOW:1,
        // HIGH:3} and an empty entitlement map give LOW 3, MEDIUM 0, HIGH 3.
        for(java.util.Map.Entry<String, Map<Integer, Integer>> objectEntry : userRiskSummary.entrySet()) {
            Map<Integer,Integer> riskCountPerObject = objectEntry.getValue();
            for(java.util.Map.Entry<Integer,Integer> riskCountEntry : riskCountPerObject.entrySet()){
                Integer count = userRiskSummaryTotals.get(riskCountEntry.getKey());
                if(count == null){ 
                    userRiskSummaryTotals.put(riskCountEntry.getKey(), riskCountEntry.getValue());
                    continue;  
                }
                userRiskSummaryTotals.put(riskCountEntry.getKey(), riskCountEntry.getValue() + count);
            }
        }
        // The totals go in after the summing loop, so they are never added to themselves. Any
        // "totalRiskCount" entry already returned by the DAO is summed in above and then replaced
        // here.
        userRiskSummary.put("totalRiskCount", userRiskSummaryTotals);
        return userRiskSummary;
    }

}
