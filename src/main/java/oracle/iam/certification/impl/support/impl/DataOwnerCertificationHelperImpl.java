/*
 * Creates data-owner certifications, in which one certifier reviews, entitlement by entitlement,
 * the users whose accounts hold each entitlement, and also builds a new certification when items
 * are reassigned to another reviewer. After checking the certifier and resolving a configuration,
 * the main method initializes the certification and walks the entitlement values in batches. For
 * each batch it bulk-loads catalog entries, attributes, application instances, accounts and users,
 * builds one reviewer item per qualifying user, and persists the batch through the entitlement
 * certification manager. Only when at least one value was persisted does it initialize the
 * workflow task, write action-history events and send notifications. A stop request on the
 * creating task, or a run that persists nothing, deletes the certification and returns null.
 */
package oracle.iam.certification.impl.support.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.CertificationWorkflowException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.AbstractCertificationHelper;
import oracle.iam.certification.impl.support.DataOwnerCertificationHelper;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.scheduler.vo.TaskSupport;

/**
 * Depends on the user, account, application instance, certification, logging and action-history
 * helpers inherited from AbstractCertificationHelper; the only state declared here is the
 * entitlement certification manager.
 */
public class DataOwnerCertificationHelperImpl extends
		AbstractCertificationHelper implements
		DataOwnerCertificationHelper {

	/**
	 * Injected through its setter and used for name population, batch persistence, task
	 * initialization and reassignment, so it must be set before either creation method runs.
	 */
	private EntitlementCertificationManager entitlementCertificationManager;

	/**
	 * Convenience overload that passes a null user map, so every value's users are built from
	 * account lookups instead of being supplied.
	 */
	@Override
	public IdentityCertification createDataOwnerCertification(
			final String certificationName, final Long certifierId,
			final Date certificationPeriod, final Date certificationEndDate,
			final boolean incremental, final Date incrementalBaseDate,
			final boolean incrementalWithPreviousStatus,
			final List<IDCEndPointAttributeValue> attributeValues,
			IDCConfiguration configuration, final String certificationCreator,
			final Set<Long> setOfUserIds,
			final CertificationCreationContext context)
			throws InvalidArgumentException, AlreadyExistsException {
		
		return createDataOwnerCertification(certificationName, certifierId, certificationPeriod, certificationEndDate,
				incremental, incrementalBaseDate, incrementalWithPreviousStatus, attributeValues, null,
				configuration, certificationCreator, setOfUserIds, context);
	}
	
	/**
	 * When attributeValueEndPointUsersMap is given, its entry for a value is used as that value's
	 * user list as is. The lookup uses the rebuilt batch objects, so an entry matches only if its
	 * key equals one of those rebuilt objects. Returns null, adding a message to the context, for
	 * an invalid certifier, no values, a stop request or nothing persisted.
	 */
	@Override
	public IdentityCertification createDataOwnerCertification(
			final String certificationName, final Long certifierId,
			final Date certificationPeriod, final Date certificationEndDate,
			final boolean incremental, final Date incrementalBaseDate,
			final boolean incrementalWithPreviousStatus,
			List<IDCEndPointAttributeValue> attributeValues,
			final Map<IDCEndPointAttributeValue, List<IDCEndPointUser>> attributeValueEndPointUsersMap,
			IDCConfiguration configuration, final String certificationCreator,
			final Set<Long> setOfUserIds,
			final CertificationCreationContext context)
			throws InvalidArgumentException, AlreadyExistsException {

		final String METHODNAME = "createDataOwnerCertification";
		
		// The certifier may come back null, which is why the message and log below guard every use
		// of it.
		final User certifier = userService.getUser(certifierId);
		if (!CertificationUtil.isValidCertifier(certifier)) {
			context.addMessage(LRB
					.getLocalizedStringByServerLocale(
							"IAM-8030109", new String[] {
									certificationName,
									(certifier != null ? certifier
											.getUserName() : "") }));
			this.logger.log(Level.WARNING,
					"---> Invalid certifier selection for certification "
							+ certificationName);
			this.logger.log(
					Level.WARNING,
					"---> Certifier is not valid(may be inactive user). Skipping certification "
							+ certificationName
							+ " for this certifier: "
							+ (certifier != null ? certifier.getFullName()
									: ""));
			return null;
		}
		// A passed configuration wins; otherwise the loaded one is used, and a default-constructed
		// one if nothing can be loaded.
		if (configuration == null) {
			configuration = loadConfiguration();
			if (configuration == null) {
				configuration = new IDCConfiguration();
			}
		}
		
		// The task is null when creation is not driven by a scheduled task, and then both stop
		// checks in the loop are skipped.
		TaskSupport taskObj = context.getCertificationCreationTask();

		// Each resume/suspend pair below times one phase; the number passed to suspend is how many
		// items that span handled, such as entitlements, accounts or users.
		MTSRMStopWatches stopWatches = new MTSRMStopWatches("Begin createEntitlementCertification batch size: " + getAttributeValuesBatchSize());
    	SRMStopWatch sw = stopWatches.getStopWatch("1. createEntitlementCertification");
		SRMStopWatch processEntitlementsWatch = stopWatches.getStopWatch("1.1 processEntitlementsBatch", "entitlements");
		SRMStopWatch fetchEntitlementCatalogWatch = stopWatches.getStopWatch("1.1.2 fetchEntitlementCatalogBatch", "ent-catalogs");
		SRMStopWatch fetchAccountsByEntitlementsWatch = stopWatches.getStopWatch("1.1.3 fetchAccountsByEntitlements", "accounts");
		SRMStopWatch fetchUsersByAccountsWatch = stopWatches.getStopWatch("1.1.4 fetchUsersByAccounts", "userAccounts");
		SRMStopWatch fetchAccountEntitlementsWatch = stopWatches.getStopWatch("1.1.5 accountEntitlements", "accountEntitlements");
		SRMStopWatch createEntUsersWatch = stopWatches.getStopWatch("1.1.6 createEntUsers", "entitlementUsers");
		SRMStopWatch swPersistBatch = stopWatches.getStopWatch("1.1.7 persistAttributeValuesBatch", "entitlements");
		SRMStopWatch setOrgNameAndManagerNameWatch = stopWatches.getStopWatch("1.1.7.9 setOrgNameAndManagerNameWatch", "entitlements");
		SRMStopWatch swTaskInitWatch = stopWatches.getStopWatch("1.2 task init watch", "items");
		SRMStopWatch swActionHistoryWatch = stopWatches.getStopWatch("1.3 action history watch", "items");
		SRMStopWatch swCertInitWatch = stopWatches.getStopWatch("1.4 cert Init watch", "items");
		SRMStopWatch fetchAttributeIdWatch = stopWatches.getStopWatch("1.1.8 fetchAttributeIdWatch", "entitlements");
		SRMStopWatch fetchAppInstanceIdWatch = stopWatches.getStopWatch("1.1.9 fetchAppInstanceIdWatch", "entitlements");
		SRMStopWatch fetchAccountsForEntDefnBatchWatch = stopWatches.getStopWatch("1.1.10 fetchAccountsForEntDefnBatchWatch", "entitlements");

		sw.start();
		
		this.logger.log(Level.FINE, "---> creating "
				+ (incremental ? "incremental" : "full") + " type "
				+ "'Data Owner'" + " certification '" + certificationName
				+ "'");
		
		this.logger.log(Level.FINE, "-> Creating certification for  "
				+ (attributeValues.size()) + " attribute values");

		final IdentityCertification idc = initialize(certificationName, 32,
				certifier, incremental, incrementalBaseDate,
				incrementalWithPreviousStatus,
				IdentityCertification.SELECTION_TYPE_USER_SELECTION,
				certificationPeriod, certificationEndDate, configuration,
				certificationCreator);
		
		/*
		 * If only high items need to be certified, filter out non-high attributes.
		 */
		int certifyEntitlementOptions = configuration.getCertifyDataOwnerEntitlements();
		// Filtering happens before the emptiness check, so when the filter leaves no values, the
		// no-values message is reported and nothing is initialized.
		if (certifyEntitlementOptions == 2) {
			attributeValues = accountService.filterHighItemAttributeValueIds (attributeValues);
		}
		
		// This return comes before initializeCertification, so there is nothing to delete yet.
		if (attributeValues == null || attributeValues.size() <= 0) {
			context.addMessage(LRB.getLocalizedStringByServerLocale(
					"IAM-8030122",
					new String[] { certifier.getFullName() }));

			this.logger.log(Level.FINE, " No attribute values found for data owner - "
					+ certifier.getFullName()
					+ ", certification will not be created.");
			return null;
		}
		// Sum of the counts returned by each batch's persist call; it decides at the end whether
		// the certification is kept.
		int totalIDCAttributeValues = 0;

		swCertInitWatch.resume();
		idcManager.initializeCertification(idc);
		// Previous certifications are fetched once here and handed to every batch's persist call.
		List<IdentityCertification> previousCertifications = getPreviousCertifications(idc);
		swCertInitWatch.suspend(1);

		// Filled only when self-certification is disallowed and the certifier appears among a
		// value's users; those users go here rather than into the value's user list, so they are
		// not persisted with the value.
		Map<IDCEndPointAttributeValue, List<IDCEndPointUser>> attributeValueUsersMapForSelfCertification = new HashMap<IDCEndPointAttributeValue, List<IDCEndPointUser>>();

		// Created outside the loop and passed to every batch's populate call, so their contents
		// carry over from one batch to the next.
		Map<Long, String> organizationIdNameMap = new HashMap<Long, String>();
		Map<Long, String> managerIdUsernameMap = new HashMap<Long, String>();
		
		this.logger.log(Level.FINE, "--> Batch size for processing of attribute values: " + getAttributeValuesBatchSize());
		ListBatcher<IDCEndPointAttributeValue> attributeValueBatcher =
				new ListBatcher<IDCEndPointAttributeValue>(attributeValues, getAttributeValuesBatchSize());
		
		// The loop advances only through the next() call at its end, so a continue added at this
		// level would repeat the same batch forever.
		while (attributeValueBatcher.hasValues()) {
			long batchTime = System.currentTimeMillis();
			this.logger.info(METHODNAME + ": Starting batch " + attributeValueBatcher.getCurrentBatchNumber() +
					" of " + attributeValueBatcher.getNumberOfBatches() +
					" for certification " + certificationName);
			
			// The stop request is checked before each batch. The initialized certification is
			// deleted with the batches already persisted.
			if (taskObj != null && taskObj.isStop()) {
				String batchNum = attributeValueBatcher.getCurrentBatchNumber()+"";
				String numBatches = attributeValueBatcher.getNumberOfBatches()+"";
				this.logger.logp(
						Level.WARNING,
						getClass().getName(),
						METHODNAME,
						LRB.getLocalizedStringByServerLocale("IAM-8030135",
								new String[] { batchNum, numBatches,certificationName }));
				idcManager.deleteCertification(idc);
				return null;
			}

			processEntitlementsWatch.resume();
			List<IDCEndPointAttributeValue> attributeValuesBatch = attributeValueBatcher.getValues();
			
			fetchEntitlementCatalogWatch.resume();
			// Find catalogs for entitlement ids.
			Map<Long, Catalog> catalogMap =
					findCatalogsForAttributeValues(attributeValuesBatch);
			fetchEntitlementCatalogWatch.suspend(attributeValuesBatch.size());

			fetchAttributeIdWatch.resume();
			//Get attributes for entitlement ids
			Map<Long, AccountAttributeValue> entityIdToAttributeIdMap =
					findAttributesByEntitlementIds(attributeValuesBatch);
			fetchAttributeIdWatch.suspend(attributeValuesBatch.size());

			fetchAppInstanceIdWatch.resume();
			// Maps each application instance id to the entitlement ids in this batch that belong
			// to it; the instances themselves are then loaded in one call and indexed by id.
			Map<Long, List<Long>> appInstanceIdToEntitlementIdMap = findApplicationInstanceDataFromEntityIds(attributeValuesBatch);
			List<ApplicationInstance> appInstances = applicationInstanceService.getApplicationInstancesByIds(new ArrayList<Long>(appInstanceIdToEntitlementIdMap.keySet()));
			Map<Long, ApplicationInstance> appInstanceIdToAppInstanceMap = new HashMap<Long, ApplicationInstance>();

			if (appInstances != null) {
				for (ApplicationInstance appInstance : appInstances) {
					appInstanceIdToAppInstanceMap.put(appInstance.getId(),
							appInstance);
				}
			}
			
			// Replaces the batch with fresh objects, one per application-instance and entitlement
			// pair, holding only those two ids; fields on the incoming objects are dropped. For
			// example, if entitlement 15 belongs to instances 7 and 9, two items result, and an
			// entitlement absent from the map drops out entirely.
			List<IDCEndPointAttributeValue> _attributeValuesBatch = new ArrayList<IDCEndPointAttributeValue>();

			for (Long appInstanceId : appInstanceIdToEntitlementIdMap.keySet()) {
				for (Long entitlementId : appInstanceIdToEntitlementIdMap.get(appInstanceId)) {
					IDCEndPointAttributeValue appInstanceEntitlement = new IDCEndPointAttributeValue();
					appInstanceEntitlement.setEndPointId(appInstanceId);
					appInstanceEntitlement.setIamAttributeValueId(entitlementId);
					_attributeValuesBatch.add(appInstanceEntitlement);
				}
			}
			attributeValuesBatch = _attributeValuesBatch;
			fetchAppInstanceIdWatch.suspend(attributeValuesBatch.size());

			//Find accounts for entitlement ids
			fetchAccountsForEntDefnBatchWatch.resume();
			// Keys take the form entitlementId@appInstanceId, and accounts are filtered by the
			// status required by the configuration and by setOfUserIds.
			Map<String, List<Account>> entityIdAppInstanceIdAccountMap =
					findAccountsFromEntityIds(appInstanceIdToEntitlementIdMap, idc.getConfiguration(), setOfUserIds, context);	
			fetchAccountsForEntDefnBatchWatch.suspend(attributeValuesBatch.size());
			
			// Used for populating organization and manager names in bulk
			Set<Long> organizationIdsForBatch = new HashSet<Long>();
			Set<Long> managerIdsForBatch = new HashSet<Long>();

			for (IDCEndPointAttributeValue attributeValue : attributeValuesBatch) {
				List<IDCEndPointUser> attributeValueUsers = null;
				
				// A supplied user list skips catalog enrichment, account lookup and auto-claim
				// marking for that value.
				if(attributeValueEndPointUsersMap != null) {
					attributeValueUsers = attributeValueEndPointUsersMap.get(attributeValue);
				}
				
				if(attributeValueUsers == null) {
					attributeValueUsers = new ArrayList<IDCEndPointUser>();
					
					List<Account> accountsForValue = null;

					try {
						this.logger.log(Level.FINE, "-----> Started getting accounts for attribute value:'"
								+ attributeValue.getValue() + "' with ID: " + attributeValue.getIamAttributeValueId());
						
						fetchAccountsByEntitlementsWatch.resume();
						
						// Without a catalog entry the value gets no enrichment and
						// accountsForValue stays null, so it is persisted with an empty user list.
						Catalog catalog = catalogMap.get(attributeValue.getIamAttributeValueId());
						
						if(null != catalog) {
							attributeValue.setAttributeId(entityIdToAttributeIdMap.get(attributeValue.getIamAttributeValueId()).getAttributeId());
							attributeValue.setValue(catalog.getEntityName());
							attributeValue.setItemRisk(catalog.getItemRisk());
							attributeValue.setGlossaryDefinition(catalog.getEntityDisplayName());
							attributeValue.setGlossaryShortDescription(catalog.getEntityDescription());
							attributeValue.setEntityType(catalog.getEntityType().getValue());
							attributeValue.setCategory(catalog.getCategoryName());
							// The catalog holds the certifier as a string and it is parsed to a
							// user id here; an unset certifier leaves the data owner null.
							attributeValue.setDataOwner(catalog.getCertifierUser() != null ? Long.valueOf(catalog.getCertifierUser()) : null);
							attributeValue.setAuditObjective(catalog.getAuditObjectives());
							attributeValue.setAttributeLabel(entityIdToAttributeIdMap.get(attributeValue.getIamAttributeValueId()).getAttributeLabel());
							attributeValue.setAttributeName(entityIdToAttributeIdMap.get(attributeValue.getIamAttributeValueId()).getAttributeName());
							if (null != appInstanceIdToAppInstanceMap.get(attributeValue.getEndPointId())) {
								attributeValue.setAppInstanceDisplayName(appInstanceIdToAppInstanceMap.get(attributeValue.getEndPointId()).getDisplayName());
								attributeValue.setNamespaceName(appInstanceIdToAppInstanceMap.get(attributeValue.getEndPointId()).getResourceType());
							}
							
							// Format entitlement's UDFs
							Map<String, Object> catalogUDFMap = new HashMap<String, Object>();
							// Only UDFs marked certifiable with a non-null value are kept, keyed
							// by their database column name.
							for (MetaData metadata : catalog.getMetadata()) {
								if (metadata.getMetaDataDefinition().isUdf()
								&& metadata.getMetaDataDefinition().isCertifiable()
								&& metadata.getValue() != null) {
									catalogUDFMap.put(metadata.getMetaDataDefinition().getDbColumnName(), metadata.getValue());
								}
							}
							attributeValue.setUdfMap(catalogUDFMap);
							
							// Builds the same composite key as findAccountsFromEntityIds;
							// entitlement 15 on instance 7 looks up "15@7".
							accountsForValue = entityIdAppInstanceIdAccountMap.get(
									attributeValue.getIamAttributeValueId() + "@" + attributeValue.getEndPointId());
						}

						fetchAccountsByEntitlementsWatch.suspend(1);
						
						this.logger.log(Level.FINE, "-----> Finished getting accounts for attribute value:'"
								+ attributeValue.getValue() 
								+ "', took time: " + fetchAccountsByEntitlementsWatch.getTime() + " millis");
					} catch (Exception e) {
						context.addMessage(LRB.getLocalizedStringByServerLocale(
								"IAM-8030026", new String[] { certificationName }));
						
						this.logger.log(Level.SEVERE, "Error while getting accounts for attribute value - " + certificationName);
						this.logger.log(Level.SEVERE, e.getMessage());
					}

					// Auto-claim stamps the value as claimed and certified now by "System" even
					// when it ends up with no users.
					if (configuration.isAllowAutoClaim()) {
						attributeValue
								.setBelongsToMe(IdentityCertification.ATTRIBUTE_VALUE_BELONGS_TO_ME);
						attributeValue.setCertificationDate(new Date());
						attributeValue.setCertifiedBy("System");
					}

					if (accountsForValue != null) {
						// Step -2: (For each account) Get Global user for the
						// account and check his active status.
						this.logger.log(Level.FINE, "-------> Started loading Account - GlobalUser map...");
						
						fetchUsersByAccountsWatch.resume();
						// User ids are gathered from all accounts so the users are fetched in a
						// single call rather than one per account.
						List<Long> userIds = new ArrayList<Long>();
						for (Account a : accountsForValue) {
							userIds.add(a.getUserId());
						}
						List<User> users = userService.getUsers(userIds);

						Map<Account, User> globalUserAccountGlobalUserMap =
								getAccountUserMap(accountsForValue, users);
						
						fetchUsersByAccountsWatch.suspend(accountsForValue.size());
						
						this.logger.log(Level.FINE, "-------> Finished loading Account - GlobalUser map, took " 
								+ fetchUsersByAccountsWatch.getTime() + " millis.");

						this.logger.log(Level.FINE, "-----> Found "
								+ accountsForValue.size() + " accounts.");
						
						fetchAccountEntitlementsWatch.resume();
						// Account attribute values are keyed by account id and looked up per
						// account below; an account may have no entry.
						Map<Long, AccountAttributeValue> attributeMap =
								accountService.getAccountAttributes(attributeValue.getAttributeId()  ,attributeValue.getIamAttributeValueId(), attributeValue.getEndPointId());	
						fetchAccountEntitlementsWatch.suspend(attributeMap.size());
						
						createEntUsersWatch.resume();
						for (Account acc : accountsForValue) {

							User gu = globalUserAccountGlobalUserMap.get(acc);
							AccountAttributeValue av = attributeMap.get(acc.getId());

							if(gu != null) {
								
								// When the configuration asks for active users only, each
								// non-active user is skipped with a message naming them.
								if ((!gu.getStatus().equals(User.UserStatus.Active))
										&& idcUtil
												.includeActiveUsersOnly(idc.getConfiguration())) {
									context.addMessage(LRB
											.getLocalizedStringByServerLocale(
													"IAM-8030126",
													new String[] { gu
															.getDisplayName() }));
									continue;
								}
								IDCEndPointUser idcEndPointUser = new IDCEndPointUser();

								idcUtil.copyUserToIDCUser(idcEndPointUser, gu, false);
								//in case of entitlements map attribute id instead of role id
								idcEndPointUser.setAttributeId(attributeValue.getAttributeId());
								IDCAccount idcAccount = CertificationUtil
										.createIDCAccountFromAccount(acc, false);
			
								// Only applicable for role certifications.
								idcAccount.setAccountType(null);
		
								// Incremental certifications clear the account state on each item.
								if (idc.isIncremental()) {
									idcAccount.setState(null);
								}
								
								idcEndPointUser.setAccount(idcAccount);
								
								idcEndPointUser.setIamUserId(gu.getId());

								// Ids are collected before the self-certification split, so users
								// routed away from the value still contribute organization and
								// manager ids.
								organizationIdsForBatch.add(gu.getOrganizationId());
								managerIdsForBatch.add(gu.getManagerId());
							
								//Since in case of entitlements, the accountAttributeValue could be null, so checking if it is null or not.
								//If it is not null, only then setting the values.
								if(av != null){
									idcEndPointUser.setSummaryRisk(av.getSummaryRisk ());
									idcEndPointUser.setItemRisk(av.getItemRisk());
									idcEndPointUser.setLastCertificationDecision(av.getLastCertificationDecision());
									idcEndPointUser.setProvisioningMethod(av.getProvisioningMethod());
									idcEndPointUser.setProvisionedBy(av.getProvisionedBy());
									idcEndPointUser.setOpenSodViolations(av.isOpenSodViolations());
								}
		
								// The certifier's own access is diverted only when
								// self-certification is disallowed; otherwise it is reviewed like
								// any other user's.
								if (configuration.isDisallowSelfCertification()
										&& certifier.getId().equals(gu.getId())) {
									if (attributeValueUsersMapForSelfCertification
											.get(attributeValue) == null) {
										attributeValueUsersMapForSelfCertification
												.put(attributeValue,
														new ArrayList<IDCEndPointUser>());
									}
									attributeValueUsersMapForSelfCertification
											.get(attributeValue)
											.add(idcEndPointUser);
								} else {
									attributeValueUsers.add(idcEndPointUser);
								}
							} else {
								this.logger.log(Level.FINE, "--No global user found for account - " + acc.getName() + 
										", excluding this account from certification");
							};
						}
						createEntUsersWatch.suspend(accountsForValue.size());
					}
				};
				
				// The list is attached for the persist step and detached again after it.
				attributeValue.setUsers(attributeValueUsers);
			}
			
			// Persist these attribute values
			try {
				this.logger.log(Level.FINE, "-----> Started persisting attribute values batch to IDC tables");
				
				swPersistBatch.resume();
				
				setOrgNameAndManagerNameWatch.resume();
				// Organization and manager names are filled on the batch's users before
				// persisting, using the ids collected above and the shared name maps.
				entitlementCertificationManager.populateOrgAndManagerInfoForEntitlementUsers(attributeValuesBatch, organizationIdsForBatch, organizationIdNameMap, managerIdsForBatch, managerIdUsernameMap);
				setOrgNameAndManagerNameWatch.suspend(attributeValuesBatch.size());
				// A second stop check between name population and persistence; as with the first,
				// the certification is deleted along with batches already persisted.
				if (taskObj != null && taskObj.isStop()) {
					String batchNum = attributeValueBatcher.getCurrentBatchNumber()+"";
					String numBatches = attributeValueBatcher.getNumberOfBatches()+"";
					this.logger.logp(
							Level.WARNING,
							getClass().getName(),
							METHODNAME,
							LRB.getLocalizedStringByServerLocale("IAM-8030136",
									new String[] { batchNum, numBatches,certificationName }));
					idcManager.deleteCertification(idc);
					return null;
				}
				
				// The returned count feeds the total that decides whether the certification
				// survives.
				totalIDCAttributeValues += entitlementCertificationManager.persistDataOwnersBatch(idc, attributeValuesBatch, previousCertifications, stopWatches);
				
				swPersistBatch.suspend(attributeValuesBatch.size());
				this.logger.log(Level.FINE, "-----> Finished persisting attribute values batch to IDC tables, took " + swPersistBatch.getTime() + " millis.");
			} catch (Exception e) {
				context.addMessage(LRB.getLocalizedStringByServerLocale(
						"IAM-8030028", new String[] {}));
				this.logger.log(Level.SEVERE, "Exception while persisting data owner certification - ", e);
			}
			this.logger.log(Level.FINE, "--> Finished processing batch of "
					+ getAttributeValuesBatchSize() + " attribute values"
					+ ", took time: " + processEntitlementsWatch.getTime() + " millis.");
			// Detaches the user lists from the batch's values once persisting has been attempted.
			for (IDCEndPointAttributeValue attributeValue : attributeValuesBatch) {
				attributeValue.setUsers(null);
			}
			processEntitlementsWatch.suspend(attributeValuesBatch.size());
        	this.logger.info("entitlement certification batch - " + attributeValueBatcher.getCurrentBatchNumber() + "\n" 
        			+ stopWatches.preetyPrintAllThreadsStopWatches());
        	
			// Integer division truncates, so a batch taking 2500 ms is reported as 2 seconds.
			long batchTimeSecs =(System.currentTimeMillis() - batchTime)/1000;
        	this.logger.info(METHODNAME + ": Finished batch " + attributeValueBatcher.getCurrentBatchNumber() +
					" of " + attributeValueBatcher.getNumberOfBatches() +
					" for certification " + certificationName +
					". Time taken: " + batchTimeSecs + " (secs)");
			attributeValueBatcher.next();
		}
		
		// Zero persisted values deletes the certification, with a different message for
		// incremental and full runs.
		if (totalIDCAttributeValues <= 0) {
			final String messageId = (incremental ? "IAM-8030120" : "IAM-8030119"); 
			context.addMessage(LRB.getLocalizedStringByServerLocale(
					messageId, new String[] { certificationName}));
			this.logger.log(Level.FINE, "Certification '" + idc.getName() + "' has no attribute values to certify"); 
			idcManager.deleteCertification(idc);
			return null;
		}
		
		swTaskInitWatch.resume();
		// Initialize Certification Task
		try {
			// A workflow failure is reported and rethrown; the certification is not deleted on
			// this path.
			entitlementCertificationManager.initializeCertificationTask(idc);
		} catch (CertificationWorkflowException wfe) {
			context.addMessage(LRB.getLocalizedStringByServerLocale(
					"IAM-8030131", new String[] {}));
			throw wfe;
		}
		swTaskInitWatch.suspend(totalIDCAttributeValues);
		
		swActionHistoryWatch.resume();
		// The first task's uid, or null when there are none, is attached to the generate and enter
		// events.
		List<CertificationTaskInfo> certTaskInfo = certificationTaskManager.getTaskInfo(idc.getId(), idc.getCertificationState());
		String taskUid = null;
		if (!certTaskInfo.isEmpty()) {
			taskUid = certTaskInfo.get(0).getUid();
		}
		
		insertGenerateScheduledEvent(idc, taskUid);
		actionHistoryHelper.insertEnterP1Event(idc, idc.getCreateDate(), taskUid);
		
		// The claim event is written only when auto-claim is on, matching the per-value stamping
		// done in the loop.
		if (configuration.isAllowAutoClaim()) insertClaimAutomaticallyEvent (idc);
		
		swActionHistoryWatch.suspend(totalIDCAttributeValues);

		// Send Notifications
		idcUtil.sendNotifications(idc);
		sw.stop();
		this.logger.info("entitlement certification stopwatch summary+ \n" +stopWatches.preetyPrintAllThreadsStopWatches());
		logCertification(
				"-> Data Owner Certification created, took " + sw.getTime()
						+ " millis. ", idc);

		return idc;
	}
	
	/**
	 * Find catalogs for a given list of IDCEndPointAttributeValue objects
	 * @param attributeValuesBatch
	 * @return map of iam_value_id and Catalog objects
	 */
	private Map<Long, Catalog> findCatalogsForAttributeValues(List<IDCEndPointAttributeValue> attributeValuesBatch) {
		
		List<Long> entitlementIds = new ArrayList<Long>();
		for (IDCEndPointAttributeValue attributeValue : attributeValuesBatch) {
			entitlementIds.add(attributeValue.getIamAttributeValueId());
		}
		List<Catalog> catalogs = accountService.findCatalogsByEntitlementIds(entitlementIds);
		Map<Long, Catalog> catalogMap = new HashMap<Long, Catalog>();
		if(catalogs != null) {
			for(Catalog catalog : catalogs) {
				catalogMap.put(Long.parseLong(catalog.getEntityKey()), catalog);
			}
		}
		return catalogMap;
	}
	
	@Deprecated
	private Map<Long, Long> findAttributeIdsFromEntityIds(List<IDCEndPointAttributeValue> attributeValuesBatch) {
		List<Long> entitlementIds = new ArrayList<Long>();
		for (IDCEndPointAttributeValue attributeValue : attributeValuesBatch) {
			entitlementIds.add(attributeValue.getIamAttributeValueId());
		}
		Map<Long, Long> attributeMap =
				accountService.getAttributeMapByEntitlementIds(entitlementIds);
		return attributeMap;
	}

	/**
	 * Returns full attribute records keyed by entitlement id; the main loop reads the attribute
	 * id, label and name from them.
	 */
	private Map<Long, AccountAttributeValue> findAttributesByEntitlementIds(List<IDCEndPointAttributeValue> attributeValuesBatch) {
			List<Long> entitlementIds = new ArrayList<Long>();
			for (IDCEndPointAttributeValue attributeValue : attributeValuesBatch) {
				entitlementIds.add(attributeValue.getIamAttributeValueId());
			}
			Map<Long, AccountAttributeValue> attributeMap =
				accountService.getAttributesByEntitlementIds(entitlementIds);
			return attributeMap;
	}

	/**
	 * Maps each entitlement id to a single application instance id in one call.
	 */
	private Map<Long, Long> findAppInstancesFromEntityIds(List<IDCEndPointAttributeValue> attributeValuesBatch) {
		List<Long> entitlementIds = new ArrayList<Long>();
		for (IDCEndPointAttributeValue attributeValue : attributeValuesBatch) {
			entitlementIds.add(attributeValue.getIamAttributeValueId());
		}
		Map<Long, Long> appInstanceMap =
				accountService.getAppInstanceMapByEntitlementIds(entitlementIds);
		return appInstanceMap;
	}

	/**
	 * Returns application instance id to entitlement ids, the grouping the main loop uses to
	 * rebuild the batch and to query accounts.
	 */
	private Map<Long, List<Long>> findApplicationInstanceDataFromEntityIds(List<IDCEndPointAttributeValue> attributeValuesBatch) {
		List<Long> entitlementIds = new ArrayList<Long>();
		for (IDCEndPointAttributeValue attributeValue : attributeValuesBatch) {
			entitlementIds.add(attributeValue.getIamAttributeValueId());
		}
		Map<Long, List<Long>> appInstanceMap =
				applicationInstanceService.getApplicationInstanceEntitlementIdsMap(entitlementIds);
		return appInstanceMap;
	}

	/**
	 * Makes one account query per application instance with its entitlement ids, using the account
	 * status required by the configuration. Results are merged with putAll, so a key returned for
	 * two instances keeps the later one, and an empty or null result adds nothing.
	 */
	private Map<String, List<Account>> findAccountsFromEntityIds(Map<Long, List<Long>> appInstaceIdToEntitlementIdMap, IDCConfiguration config, Set<Long> setOfUserIds, CertificationCreationContext context) {
		Map<String, List<Account>> accountMap = new HashMap<String, List<Account>>();
		
		int accountStatus =
				getRequiredAccountStatus(config);
		
		for(Long id : appInstaceIdToEntitlementIdMap.keySet()) {
			List<Long> entIds = appInstaceIdToEntitlementIdMap.get(id);
			Map<String, List<Account>> accountsBatch =
					accountService.getAccountsMapByEntitlementIds(entIds, id, accountStatus, setOfUserIds, context);
			if (accountsBatch != null && !accountsBatch.isEmpty()) {
				accountMap.putAll(accountsBatch);
			}
		}
		return accountMap;
	}
	
	
	/**
	 * Indexes users by id, skipping null ids, then pairs each account with its user. Accounts with
	 * a null user id or no matching user are absent from the result. Accounts are HashMap keys, so
	 * accounts that compare equal share one entry.
	 */
	private Map<Account, User> getAccountUserMap(List<Account> accounts, List<User> users){
		Map<Account, User> map = new HashMap<Account, User>();
		
		Map<Long, User> userMap = new HashMap<Long, User>();
		
		if(users != null){
			for(User u : users){
				if(u.getId() != null){
					userMap.put(u.getId(), u);
				}
			}
		}
		
		if(accounts != null){
			for (Account a : accounts) {
				if(a.getUserId() != null){
					User u = userMap.get(a.getUserId());
					if (u != null) {
						map.put(a, u);
					}
				}
			}
		}
		return map;
	}



	/**
	 * @param entitlementCertificationManager the entitlementCertificationManager to set
	 */
	public void setEntitlementCertificationManager(
			EntitlementCertificationManager entitlementCertificationManager) {
		// Must be called before either creation method.
		this.entitlementCertificationManager = entitlementCertificationManager;
	}
	
	
	/**
	 * Builds a certification for a new reviewer from selected entitlement items of an existing
	 * one. A null or empty item set returns null before anything is created. Otherwise the new
	 * certification is initialized, the manager copies the items and returns the new task uid, and
	 * the reassigned, enter and optional claim events are written before notifications are sent.
	 */
	@Override
	public IdentityCertification createCertFromItems(final IdentityCertification origCert,
			final User origReviewer, final User newReviewer,
			final Set<Long> entDefnEntityIds, final String comments)
					throws InvalidArgumentException {

		logger.fine("Creating new entitlement certification from entitlement item list "
				+ "based on certification: "
				+ origCert.getName());

		logger.fine("==> Original Certifier Id: " + origReviewer.getId());
		logger.fine("==> New Certifier Id: " + newReviewer.getId());

		if (entDefnEntityIds == null || entDefnEntityIds.isEmpty()) {
			logger.fine("==> Empty or null list of entitlements. No items to reassign.");
			return null;
		}
		logger.fine("==> Number of entitlement items: " + entDefnEntityIds.size());

		IdentityCertification newCert = initializeNewCertForReassign(origCert,
				origReviewer, newReviewer);

		idcManager.initializeCertification(newCert);

		String newTaskUid = entitlementCertificationManager.populateEntitlementCertificationWithItems (origCert, newCert, newReviewer, entDefnEntityIds);

		insertGenerateReassignedEvent(newCert, newTaskUid, origCert);
		actionHistoryHelper.insertEnterP1Event(newCert, newCert.getCreateDate(), newTaskUid);

		if (newCert.getConfiguration().isAllowAutoClaim()) insertClaimAutomaticallyEvent (newCert);

		idcUtil.sendNotifications(newCert);

		logger.fine("Created new certification from role item list "
				+ "based on certification: "
				+ origCert.getName());

		return newCert;

	}

}
