package oracle.iam.certification.internal.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationAdministrationServiceImpl;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.ApplicationCertificationHelper;
import oracle.iam.certification.impl.support.DataOwnerCertificationHelper;
import oracle.iam.certification.impl.support.RoleCertificationHelper;
import oracle.iam.certification.impl.support.UserCertificationHelper;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.manager.EventListenerManager;
import oracle.iam.certification.manager.OBRManager;
import oracle.iam.certification.plugins.ApplicationInstanceCertificationCustomReviewer;
import oracle.iam.certification.plugins.CertificationCustomReviewer;
import oracle.iam.certification.plugins.EntitlementCertificationCustomReviewer;
import oracle.iam.certification.plugins.RoleCertificationCustomReviewer;
import oracle.iam.certification.plugins.UserCertificationCustomReviewer;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.EventTriggerData;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.ModifiedUser;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.api.OrganizationService;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.UserRoleAssignment;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.scheduler.vo.TaskSupport;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.util.StopWatch;

/**
 * Provides certification creations methods.
 */

public class CertificationAdministrationServiceInternalImpl extends CertificationAdministrationServiceImpl implements
		CertificationAdministrationServiceInternal {

	/**
	 * Class name passed to logger.throwing and to CertificationUtil.logAndConstructServerException
	 * when a method reports an error; it holds the parent service class's name, not this class's.
	 */
	private static String CLASSNAME = CertificationAdministrationServiceImpl.class.getName();
	/**
	 * Shared by every method; most skip-and-continue cases log at WARNING or FINE in addition to
	 * adding a localized message to the creation context.
	 */
	private Logger logger = SuperLogger.getLogger();
	/**
	 * Set through its setter, like every collaborator below. Used for reviewer lookups in the role
	 * paths, for role assignments, for mapping accounts to global users and for the high-risk user
	 * filters.
	 */
	private UserService userService;
	private OrganizationService organizationService;
	/**
	 * Kept here and in the parent, because setCertificationUtil hands the same instance to both.
	 * Used for most user, organization and role lookups in the application and user paths.
	 */
	private CertificationUtil certificationUtil;

	// Helpers for creating Certifications
	private ApplicationCertificationHelper applicationCertificationHelper;
	/**
	 * Supplies catalog entries, entitlement entity ids, data owner ids and accounts for the
	 * application and data owner paths.
	 */
	private AccountService accountService;
	/**
	 * Builds data owner certifications from a reviewer id and a list of attribute values; every
	 * data owner path ends in one of its two create methods.
	 */
	private DataOwnerCertificationHelper dataOwnerCertificationHelper;
	/**
	 * Builds role certifications; createRoleCertification picks between its two overloads by
	 * whether an organization id is given.
	 */
	private RoleCertificationHelper roleCertificationHelper;
	/**
	 * Builds user certifications from one reviewer and a set of user ids.
	 */
	private UserCertificationHelper userCertificationHelper;

	/**
	 * Used to filter roles by high item risk and to load roles by id in the selected-roles path.
	 */
	private RoleService roleService;

	// OBR Manager
	private OBRManager obrManager;

	// Event Listener Manager
	private EventListenerManager eventListenerManager;

	private UserManagerInternal userManagerInternal;
	private OrganizationManagerInternal organizationManagerInternal;

	/**
	 * Does nothing; every collaborator arrives through the setters, and the create methods rely on
	 * those having been called first.
	 */
	public CertificationAdministrationServiceInternalImpl() {
	}

	
	/**
	 * @param certDefn
	 * @param userIds
	 * @param endPointIds
	 * @param certificationCreator
	 * @param context
	 */
	public List<Long> createApplicationCertificationsBySelectedUsers(CertificationDefinition certDefn,
			List<Long> userIds, List<Long> endPointIds, String certificationCreator,
			CertificationCreationContext context) {

		// Passed to jobStopped so that a stop request is logged against this method.
		final String METHODNAME = "createApplicationCertificationsBySelectedUsers";

		// Get fields and properties from certDefn

		String certificationName = certDefn.getCertificationName();
		// The main reviewer id doubles as a selector. Zero or below is compared with the
		// CERTIFIER_TYPE constants. Any other value, null included, is passed to getUser as the
		// key of one named reviewer.
		Long certifierType = certDefn.getMainReviewerId();
		boolean incremental = certDefn.getIncremental();
		Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		Date certificationPeriod = certDefn.getCertificationPeriod();
		Date certificationEndDate = certDefn.getCertificationEndDate();
		IDCConfiguration configuration = certDefn.getConfiguration();

		// The configuration should have already been loaded
		if (configuration == null) {
			// Loading is tried only when the definition carries no configuration. A failure is
			// logged and a default IDCConfiguration is used, so the rest of the method never sees
			// a null configuration.
			try {
				configuration = this.loadCertificationConfiguration();
			} catch (Exception e) {
				// Exception ignored;
				logger.log(Level.SEVERE, "-----> Could not load certification configuration, using default", e);
			}
			if (configuration == null) {
				configuration = new IDCConfiguration();
			}
		}

		// Filled by the private create helpers, which append each new id. Every early return hands
		// back whatever has been added so far. A non-positive type that matches none of the
		// branches below creates nothing and returns this list empty.
		List<Long> certificationIds = new ArrayList<Long>();

		// Determine who the certifier(s) should be
		if (certifierType != null && certifierType.longValue() <= 0) {

			if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)) {
				// The plugin takes the endpoint ids as a set; a null list would make this
				// constructor throw NullPointerException.
				Set<Long> appInstIdSet = new HashSet<Long>(endPointIds);
				// The plugin answers, per reviewer id type, with a map from reviewer id to the
				// application instance ids that reviewer certifies. Only the USER entry is read
				// here.
				Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = getCustomReviewersMap(
						certDefn, appInstIdSet);
				Map<Long, Set<Long>> reviewersToAppInstsMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.USER);
				// Also reached when the plugin could not be loaded at all, because
				// getCustomReviewersMap then returns an empty map.
				if (reviewersToAppInstsMap == null || reviewersToAppInstsMap.isEmpty()) {
					logger.warning("No certifications created. Unable to get ReviewersToApplicationInstances map for CustomReviewer class = "
							+ certDefn.getCustomReviewerClassName());
					return certificationIds;
				}

				// Each reviewer gets all selected users, but only the application instances the
				// plugin assigned to them. Both collections are copied per call, so removing a
				// self-certifying reviewer from one call's users does not affect the next
				// reviewer.
				for (Long reviewerId : reviewersToAppInstsMap.keySet()) {
					// Reviewer ids with no matching user are skipped without a context message.
					User reviewer = certificationUtil.getUser(reviewerId);
					if (reviewer == null) {
						continue;
					}
					// Checked before each reviewer, so a stop request leaves earlier
					// certifications in place and returns their ids.
					if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName)) {
						return certificationIds;
					}
					createApplicationCertifications(certificationName, reviewer, null, incremental,
							incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod,
							certificationEndDate, configuration, certificationCreator, certificationIds,
							new HashSet<Long>(userIds), new ArrayList<Long>(reviewersToAppInstsMap.get(reviewerId)),
							context);
				}
			} else if (CertificationConstants.CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER.equals(certifierType)) {
				// Maps a manager's user id to the selected users in any organization that manager
				// runs. Example: users 5 and 7 both in an organization managed by 9 give {9: {5,
				// 7}}, and later one certification for 9 covering both users.
				Map<Long, Set<Long>> managerToUsersMap = new HashMap<Long, Set<Long>>();

				// A manager is added here only when its id first enters managerToUsersMap, so each
				// manager id appears once no matter how User compares for equality.
				Set<User> certifiers = new HashSet<User>();

				// for each userId get the users's organization and get the
				// managers, then
				// create certification for each manager
				for (Long userId : userIds) {

					// Selected user ids that resolve to no user are dropped in this branch without
					// a message.
					User user = certificationUtil.getUser(userId);
					if (user != null) {
						List<Organization> organizations = certificationUtil.getOrganizationsByUser(user);

						if (organizations != null) {
							for (Organization organization : organizations) {
								if (organization != null) {
									// Every manager of an organization receives the user, and a
									// user in several organizations is spread over all their
									// managers, so one user can appear in more than one
									// certification.
									List<Long> organizationManagers = organizationService
											.getOrganizationManagersAsList(organization.getId());

									if (organizationManagers != null && organizationManagers.size() != 0) {

										for (Long managerId : organizationManagers) {

											// A manager id that resolves to no user is reported
											// with the organization name and the id; the user is
											// then simply not assigned to that manager.
											User manager = certificationUtil.getUser(managerId);
											if (manager != null) {

												Set<Long> _userIds = managerToUsersMap.get(manager.getId());
												if (_userIds == null) {
													_userIds = new HashSet<Long>();
													managerToUsersMap.put(manager.getId(), _userIds);
													certifiers.add(manager);
												}
												_userIds.add(user.getId());

											} else {
												// Send feedback to user
												// Could not find manager for
												// business unit
												context.addMessage(LRB.getLocalizedStringByServerLocale(
														"IAM-8030010", new String[] { organization.getName(),
																managerId == null ? null : managerId.toString() }));
												logger.warning("-----> Manager '" + managerId + "' not found");
											}

										}

									} else {
										// No manager found. Could not create
										// certification if certifier is
										// business unit manager.

										context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030009",
												new String[] { organization.getName() }));
										// Reporting only. The user may still be covered through
										// another of their organizations that has a manager.
										logger.warning("-----> No manager(certifier) found for business unit: "
												+ organization.getName());
										logger.warning("-----> Certification NOT created for business unit: "
												+ organization.getName());
									}
								}
							}
						}
					}
				}

				// for each manager(certifier) create a certification.
				for (User certifier : certifiers) {
					if (certifier != null) {
						if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
							return certificationIds;
						}
						// Each manager gets only the users mapped to them, but the full list of
						// selected application instances.
						createApplicationCertifications(certificationName, certifier, null, incremental,
								incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod,
								certificationEndDate, configuration, certificationCreator, certificationIds,
								managerToUsersMap.get(certifier.getId()), endPointIds, context);
					}
				}
			} else if (CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER.equals(certifierType)) {
				// Same grouping as the business unit branch, but keyed by each user's own manager,
				// so each user goes to at most one reviewer.
				Map<Long, Set<Long>> managerToUsersMap = new HashMap<Long, Set<Long>>();

				Set<User> certifiers = new HashSet<User>();

				for (Long userId : userIds) {
					User user = certificationUtil.getUser(userId);
					if (user != null) {
						// A user whose manager cannot be found is reported with IAM-8030013 and
						// left out of every certification.
						User manager = certificationUtil.getUser(user.getManagerId());
						if (manager != null) {
							Set<Long> _userIds = managerToUsersMap.get(manager.getId());
							if (_userIds == null) {
								_userIds = new HashSet<Long>();
								managerToUsersMap.put(manager.getId(), _userIds);
								certifiers.add(manager);
							}
							_userIds.add(user.getId());
						} else {

							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030013",
									new String[] { user.getDisplayName() }));
							logger.warning("-----> Manager for global User not found for global user id : " + userId);
							logger.warning("-----> Certificaiton wont include global user with id : " + userId);

						}
					} else {
						// Reported with the raw id, since an unknown user has no display name.
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030014",
								new String[] { userId == null ? null : userId.toString() }));
						logger.warning("-----> Global User not found for id : " + userId);
						logger.warning("-----> Certificaiton wont include global user with id : " + userId);
					}
				}
				for (User certifier : certifiers) {
					if (certifier != null) {
						if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
							return certificationIds;
						}
						createApplicationCertifications(certificationName, certifier, null, incremental,
								incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod,
								certificationEndDate, configuration, certificationCreator, certificationIds,
								managerToUsersMap.get(certifier.getId()), endPointIds, context);
					}
				}
			} else if (CertificationConstants.CERTIFIER_TYPE_APP_INSTANCE_OWNER.equals(certifierType)) {

				// Owner id mapped to the application instances whose catalog entry names that
				// owner; instances without an owner have already been reported inside the helper.
				Map<Long, Set<Long>> ownerAppInstanceIdsMap = populateOwnerAppInstanceIdsMap(endPointIds, context);
				// An empty map, when no selected instance has an owner, creates nothing and adds
				// no further message.
				if (ownerAppInstanceIdsMap.keySet() != null && ownerAppInstanceIdsMap.keySet().size() > 0) {

					for (Long ownerId : ownerAppInstanceIdsMap.keySet()) {

						User owner = certificationUtil.getUser(ownerId);
						if (owner != null) {
							if (jobStopped(context, METHODNAME, owner.getDisplayName(), certificationName)) {
								return certificationIds;
							}
							// Every owner reviews all selected users, limited to the application
							// instances they own.
							createApplicationCertifications(certificationName, owner, null, incremental,
									incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod,
									certificationEndDate, configuration, certificationCreator, certificationIds,
									new HashSet<Long>(userIds), new ArrayList<Long>(ownerAppInstanceIdsMap.get(ownerId)),
									context);

						} else {
							// Could not find owner of Application Instance
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030108",
									new String[] { ownerId == null ? null : ownerId.toString() }));
							// Logged only at FINE; the context message above is what the caller
							// sees.
							logger.fine("----> App Instance owner not found for owner Id: " + ownerId);
							logger.fine("----> Certification will not be created for owner Id: " + ownerId);
						}
					}
				}
			}
		} else {
			// A reviewer is specified. Get the corresponding user.
			User certifier = certificationUtil.getUser(certifierType);
			// An unknown named reviewer creates nothing and adds no message, and the empty list is
			// returned.
			if (certifier != null) {
				// The named reviewer gets a single call that covers every selected user and every
				// selected application instance.
				createApplicationCertifications(certificationName, certifier, null, incremental, incrementalBaseDate,
						incrementalWithPreviousStatus, certificationPeriod, certificationEndDate, configuration,
						certificationCreator, certificationIds, new HashSet<Long>(userIds), endPointIds, context);
			}

		}

		return certificationIds;
	}

	/**
	 * @param certDefn
	 * @param organizationIds
	 * @param endPointIds
	 * @param certificationCreator
	 * @param userIdFilter
	 * @param context
	 * @return
	 */
	public List<Long> createApplicationCertificationsByBusinessUnits(CertificationDefinition certDefn,
			List<Long> organizationIds, List<Long> endPointIds, String certificationCreator, Set<Long> userIdFilter,
			CertificationCreationContext context) {

		final String METHODNAME = "createApplicationCertificationsByBusinessUnits";

		// Get fields and properties from certDefn

		String certificationName = certDefn.getCertificationName();
		// Same split on the main reviewer id as the selected-users method, but the users are drawn
		// from the given organizations, using the configuration's hierarchy flag and depth when
		// asking for each organization's users.
		Long certifierType = certDefn.getMainReviewerId();
		boolean incremental = certDefn.getIncremental();
		Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		Date certificationPeriod = certDefn.getCertificationPeriod();
		Date certificationEndDate = certDefn.getCertificationEndDate();

		IDCConfiguration configuration = certDefn.getConfiguration();
		// A failed load is logged and replaced by a default configuration, so the hierarchy
		// settings read below are never taken from a null object.
		if (configuration == null) {
			try {
				configuration = this.loadCertificationConfiguration();
			} catch (Exception e) {
				// Exception ignored;
				logger.log(Level.SEVERE, "-----> Could not load certification configuration, using default", e);
			}
			if (configuration == null) {
				configuration = new IDCConfiguration();
			}
		}

		// Returned as is from every exit, including the early exits for filtered-out users.
		List<Long> certificationIds = new ArrayList<Long>();

		if (certifierType != null && certifierType.longValue() <= 0) {

			// Only this branch and the application instance owner branch build one union of users
			// across all organizations before choosing reviewers.
			if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)) {

				// Union of users over all selected organizations, so a user in two organizations
				// is certified once per reviewer.
				Set<Long> userIdSet = new HashSet<Long>();

				for (Organization organization : organizationService.getOrganizations(organizationIds)) {
					userIdSet.addAll(certificationUtil.getUserIds(organization, configuration.isHierarchical(),
							configuration.getHierarchyDepth()));
				}

				// Apply the event listener userId filter
				if (userIdFilter != null && userIdFilter.size() > 0) {
					// Example: users {1, 2, 3} with filter {2, 3, 9} leave {2, 3}; with filter {9}
					// nothing is left, IAM-8030020 is reported and the method returns at once.
					userIdSet = filterEventListenerUserIds(userIdSet, userIdFilter);
					if (userIdSet.size() == 0) {
						// send feedback to user
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030020", null));
						logger.warning("All userIds for the selected BusinessUnits were filtered out by event listener");
						return certificationIds;
					}
				}

				// The plugin is given the application instance ids, not the users; each reviewer
				// then gets every filtered user with only their own instances.
				Set<Long> appInstIdSet = new HashSet<Long>(endPointIds);
				Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = getCustomReviewersMap(
						certDefn, appInstIdSet);
				Map<Long, Set<Long>> reviewersToAppInstsMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.USER);
				if (reviewersToAppInstsMap == null || reviewersToAppInstsMap.isEmpty()) {
					logger.warning("No certifications created. Unable to get ReviewersToApplicationInstances map for CustomReviewer class = "
							+ certDefn.getCustomReviewerClassName());
					return certificationIds;
				}

				for (Long reviewerId : reviewersToAppInstsMap.keySet()) {
					User reviewer = certificationUtil.getUser(reviewerId);
					if (reviewer == null) {
						continue;
					}
					if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName)) {
						return certificationIds;
					}
					// Each reviewer gets its own copy of userIdSet, so a self-certification removal
					// does not reach the reviewers that follow.
					createApplicationCertifications(certificationName, reviewer, null, incremental,
							incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod,
							certificationEndDate, configuration, certificationCreator, certificationIds, new HashSet<Long>(userIdSet),
							new ArrayList<Long>(reviewersToAppInstsMap.get(reviewerId)), context);
				}
			} else if (CertificationConstants.CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER.equals(certifierType)) {

				// Each organization is handled on its own here, and its id is passed on as the
				// business unit of each certification; no other branch in this method passes an
				// organization id.
				for (Organization organization : organizationService.getOrganizations(organizationIds)) {

					// An organization with no users, or with none left after the event listener
					// filter, is reported and skipped while the other organizations still proceed.
					Set<Long> userIds = certificationUtil.getUserIds(organization, configuration.isHierarchical(),
							configuration.getHierarchyDepth());

					// Has no users to certify
					if (userIds.size() == 0) {
						// Send feedback to user
						// Business unit has no users to certify
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030011",
								new String[] { organization.getName() }));

						logger.warning("BusinessUnit '" + organization.getName() + "' has no users to certify");
						continue;
					}

					// Apply the event listener filter
					if (userIdFilter != null && userIdFilter.size() > 0) {
						userIds = filterEventListenerUserIds(userIds, userIdFilter);
						if (userIds.size() == 0) {
							// Send feedback to user
							// All userIds for BusinessUnit were filtered out by
							// event listener
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030012",
									new String[] { organization.getName() }));

							logger.warning("All userIds for BusinessUnit '" + organization.getName()
									+ "' were filtered out by event listener");
							continue;
						}
					}

					// Managers are read per organization, after the users, so an organization
					// without users never reaches the manager lookup.
					List<Long> organizationManagers = organizationService
							.getOrganizationManagersAsList(organization.getId());

					if (organizationManagers != null && organizationManagers.size() != 0) {
						// When multiple certifiers are not allowed this shrinks the list to its
						// first manager, leaving one certification per organization.
						checkAllowMultipleCertifiers(organizationManagers, configuration);

						// Each listed manager gets a certification over the same organization
						// users and all selected application instances.
						for (Long managerId : organizationManagers) {

							User certifier = certificationUtil.getUser(managerId);
							if (certifier != null) {
								if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
									return certificationIds;
								}
								createApplicationCertifications(certificationName, certifier, organization.getId(),
										incremental, incrementalBaseDate, incrementalWithPreviousStatus,
										certificationPeriod, certificationEndDate, configuration, certificationCreator,
										certificationIds, userIds, endPointIds, context);
							}
						}

					} else {
						// Could not create certification for organization
						// No manager found
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030009",
								new String[] { organization.getName() }));

						logger.warning("-----> No manager(certifier) found for business unit: "
								+ organization.getName());
						logger.warning("-----> Certification NOT created for business unit: "
								+ organization.getName());
					}
				}

			} else if (CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER.equals(certifierType)) {

				// Collects users from all organizations under their manager's User object, so a
				// manager whose reports sit in several organizations gets one certification.
				Map<User, Set<Long>> certifierToUsersMap = new HashMap<User, Set<Long>>();

				for (Organization organization : organizationService.getOrganizations(organizationIds)) {

					Set<Long> userIds = certificationUtil.getUserIds(organization, configuration.isHierarchical(),
							configuration.getHierarchyDepth());

					// Has no users to certify
					if (userIds.size() == 0) {
						// Send feeback to user
						// Business unit has no users to certify
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030011",
								new String[] { organization.getName() }));

						logger.warning("BusinessUnit '" + organization.getName() + "' has no users to certify");
						continue;
					}

					// Apply the event listener filter
					if (userIdFilter != null && userIdFilter.size() > 0) {
						userIds = filterEventListenerUserIds(userIds, userIdFilter);
						if (userIds.size() == 0) {
							// Send feedback to user
							// All userIds for BusinessUnit were filtered out by
							// event listener
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030012",
									new String[] { organization.getName() }));

							logger.warning("All userIds for BusinessUnit '" + organization.getName()
									+ "' were filtered out by event listener");
							continue;
						}
					}

					// Null entries in the user id set are skipped.
					for (Long userId : userIds) {

						if (userId != null) {

							User _user = certificationUtil.getUser(userId);
							User certifier = certificationUtil.getUser(_user.getManagerId());

							// A user with no manager found is reported by display name and left
							// out of every certification.
							if (certifier != null) {
								// Add userId to the certifier user set

								Set<Long> _userIds = certifierToUsersMap.get(certifier);
								if (_userIds == null) {
									_userIds = new HashSet<Long>();
									certifierToUsersMap.put(certifier, _userIds);
								}
								_userIds.add(userId);
							} else {
								// Send feedback to user
								// Could not find manager for global User
								context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030013",
										new String[] { _user.getDisplayName() }));
								logger.warning("-----> No Manager found for user  : " + userId);
								logger.warning("-----> Certificaiton will not include user : " + userId);
							}
						}
					}
				}

				// One certification per manager, in the map's iteration order, each with that
				// manager's users and all selected application instances.
				for (User certifier : certifierToUsersMap.keySet()) {
					if (certifier != null) {
						if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
							return certificationIds;
						}
						createApplicationCertifications(certificationName, certifier, null, incremental,
								incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod,
								certificationEndDate, configuration, certificationCreator, certificationIds,
								certifierToUsersMap.get(certifier), endPointIds, context);
					}
				}
			} else if (CertificationConstants.CERTIFIER_TYPE_APP_INSTANCE_OWNER.equals(certifierType)) {

				// The owner map is built first; if no instance has an owner, no users are gathered
				// and nothing is created.
				Map<Long, Set<Long>> ownerAppInstanceIdsMap = populateOwnerAppInstanceIdsMap(endPointIds, context);
				if (ownerAppInstanceIdsMap.keySet() != null && ownerAppInstanceIdsMap.keySet().size() > 0) {

					// Union of all organizations' users, filtered once and shared as a source for
					// every owner.
					Set<Long> userIds = new HashSet<Long>();

					for (Organization organization : organizationService.getOrganizations(organizationIds)) {
						userIds.addAll(certificationUtil.getUserIds(organization, configuration.isHierarchical(),
								configuration.getHierarchyDepth()));
					}

					// Apply the event listener userId filter
					if (userIdFilter != null && userIdFilter.size() > 0) {
						userIds = filterEventListenerUserIds(userIds, userIdFilter);
						if (userIds.size() == 0) {
							// send feedback to user
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030020", null));
							logger.warning("All userIds for the selected BusinessUnits were filtered out by event listener");
							return certificationIds;
						}
					}

					// Each owner gets a fresh copy of the user set with only the instances they
					// own.
					for (Long ownerId : ownerAppInstanceIdsMap.keySet()) {
						User owner = certificationUtil.getUser(ownerId);
						if (owner != null) {
							if (jobStopped(context, METHODNAME, owner.getDisplayName(), certificationName)) {
								return certificationIds;
							}
							createApplicationCertifications(certificationName, owner, null, incremental,
									incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod,
									certificationEndDate, configuration, certificationCreator, certificationIds,
									new HashSet<Long>(userIds), new ArrayList<Long>(ownerAppInstanceIdsMap.get(ownerId)), context);

						} else {
							// Could not find owner of Application Instance
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030108",
									new String[] { ownerId == null ? null : ownerId.toString() }));
							logger.fine("----> App Instance owner not found for owner Id: " + ownerId);
							logger.fine("----> Certification will not be created for owner Id: " + ownerId);
						}
					}
				}
			}

		} else {
			// A reviewer is specified. Get the corresponding user.
			User certifier = certificationUtil.getUser(certifierType);

			// An unknown named reviewer creates nothing and adds no message.
			if (certifier != null) {
				// Users are gathered only after the reviewer is known to exist, so the
				// organization lookups are not made for an unknown reviewer.
				Set<Long> userIds = new HashSet<Long>();
				for (Organization organization : organizationService.getOrganizations(organizationIds)) {
					userIds.addAll(certificationUtil.getUserIds(organization, configuration.isHierarchical(),
							configuration.getHierarchyDepth()));
				}

				// Apply the event listener userId filter
				if (userIdFilter != null && userIdFilter.size() > 0) {
					userIds = filterEventListenerUserIds(userIds, userIdFilter);
					if (userIds.size() == 0) {
						// send feedback to user
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030020", null));
						logger.warning("All userIds for the selected BusinessUnits were filtered out by event listener");
						return certificationIds;
					}
				}

				// The set goes to a single call, so it is passed without copying.
				createApplicationCertifications(certificationName, certifier, null, incremental, incrementalBaseDate,
						incrementalWithPreviousStatus, certificationPeriod, certificationEndDate, configuration,
						certificationCreator, certificationIds, userIds, endPointIds, context);

			}

		}

		return certificationIds;

	}

	/**
	 * Creates one application certification for a reviewer, after first splitting off the
	 * reviewer's own user into a separate certification when self-certification is disallowed. The
	 * reviewer's id is removed from userIds in place, so the caller's set changes too. Every
	 * failure, including a missing alternate reviewer, is caught and turned into a context
	 * message, so the caller's loop moves on to the next reviewer. New ids are appended to
	 * certificationIds.
	 */
	private void createApplicationCertifications(String certificationName, User certifier, Long businessUnitId,
			boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus,
			Date certificationPeriod, Date certificationEndDate, IDCConfiguration configuration,
			String certificationCreator, List<Long> certificationIds, Set<Long> userIds, List<Long> endPointIds,
			CertificationCreationContext context) {

		try {
			// Create an extra certification for the certifier if
			// the certifier is one of the users that would be
			// part of the certification
			if (configuration.isDisallowSelfCertification() && userIds.contains(certifier.getId())) {
				// Example: reviewer 9 with users {5, 7, 9} is left with {5, 7}, and user 9 goes to
				// the alternate reviewer in a certification of its own. If no alternate can be
				// found, the lookup throws InvalidArgumentException, the catch below reports
				// IAM-8030110, and this reviewer gets no certification at all.
				User alternateCertifier = findAlternateReviewerToAvoidSelfCertification(certifier, configuration,
						certificationName);
				if (alternateCertifier != null) {
					// Removal comes before the main certification is created, so the reviewer
					// never appears among the users they review.
					userIds.remove(certifier.getId());
					// The alternate certification is created first, so its id comes before the
					// main one in certificationIds.
					createAlternateApplicationCertification(certificationName, alternateCertifier, certifier,
							certificationPeriod, certificationEndDate, businessUnitId, endPointIds, configuration,
							certificationCreator, certificationIds, context);
				}
			}

			// The endpoint ids are copied into a set for the helper. A null result adds no id and
			// no message.
			IdentityCertification idc = applicationCertificationHelper.createApplicationCertification(
					certificationName, certifier, incremental, incrementalBaseDate, incrementalWithPreviousStatus,
					businessUnitId, certificationPeriod, certificationEndDate, userIds, new HashSet(endPointIds),
					configuration, certificationCreator, context);

			if (idc != null) {
				certificationIds.add(idc.getId());
			}
		} catch (CertificationServiceException ie) {
			// log certification exception and continue
			context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030109",
					new String[] { certificationName, certifier.getDisplayName() }));
			// Service failures are reported with IAM-8030109 and any other exception with
			// IAM-8030110; neither is rethrown.
			logger.log(Level.SEVERE, "----> Unable to create certification: " + certificationName + " for certfier - "
					+ certifier.getFullName(), ie);
		} catch (Exception te) {
			context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030110",
					new String[] { certificationName, certifier.getDisplayName() }));
			logger.log(
					Level.SEVERE,
					"----> Unable to create certification task for : " + certificationName + " for certfier - "
							+ certifier.getFullName(), te);
		}
	}

	/**
	 * Creates the split-off certification that puts the original reviewer, as the only user, under
	 * the alternate reviewer. It is always non-incremental, with no base date and no previous
	 * status carried over, whatever the definition says. Exceptions are left to the caller, whose
	 * catch reports them.
	 */
	private void createAlternateApplicationCertification(String certificationName, User certifierManager,
			User globalUser, Date certificationPeriod, Date certificationEndDate, Long businessUnitId,
			List<Long> endPointIds, IDCConfiguration configuration, String certificationCreator,
			List<Long> certificationIds, CertificationCreationContext context) throws InvalidArgumentException,
			AlreadyExistsException, CertificationServiceException {

		// One user only: the reviewer whose self-certification is being avoided.
		Set<Long> alternateUserIds = new HashSet<Long>();
		alternateUserIds.add(globalUser.getId());

		IdentityCertification idc = applicationCertificationHelper.createApplicationCertification(certificationName,
				certifierManager, false, null, false, businessUnitId, certificationPeriod, certificationEndDate,
				alternateUserIds, new HashSet(endPointIds), configuration, certificationCreator, context);
		if (idc != null) {
			certificationIds.add(idc.getId());
		}

	}

	/**
	 * Groups the given application instances by the owner named in each catalog entry. Both the
	 * catalog's certifier user and its entity key are parsed with Long.parseLong, so a non-numeric
	 * value throws NumberFormatException out of this method. Example: entries (owner "42", key
	 * "100") and (owner "42", key "101") plus one entry without owner give {42: {100, 101}} and
	 * one IAM-8030111 message. A null or empty catalog list yields an empty map.
	 */
	private Map<Long, Set<Long>> populateOwnerAppInstanceIdsMap(List<Long> endPointIds,
			CertificationCreationContext context) {

		// Only instances with a catalog entry returned here can be assigned to an owner.
		List<Catalog> appInstanceCatalogs = accountService.findCatalogs(endPointIds);

		Map<Long, Set<Long>> ownerAppInstanceIdsMap = new HashMap<Long, Set<Long>>();

		if (appInstanceCatalogs != null && appInstanceCatalogs.size() > 0) {
			for (Catalog appInstanceCatalog : appInstanceCatalogs) {

				// Catalog entries without a certifier user are reported by entity name and left
				// out.
				if (appInstanceCatalog.getCertifierUser() != null) {
					if (ownerAppInstanceIdsMap.get(Long.parseLong(appInstanceCatalog.getCertifierUser())) == null) {
						// If application instance catalogue had an owner
						// against it.
						ownerAppInstanceIdsMap.put(Long.parseLong(appInstanceCatalog.getCertifierUser()),
								new HashSet<Long>());
					}
					ownerAppInstanceIdsMap.get(Long.parseLong(appInstanceCatalog.getCertifierUser())).add(
							Long.parseLong(appInstanceCatalog.getEntityKey()));
				} else {
					// No owner found for this catalog
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030111",
							new String[] { appInstanceCatalog.getEntityName() }));
					logger.fine(" app instance " + appInstanceCatalog.getEntityName()
							+ " has no certifier, skipping...");
				}
			}
		}

		return ownerAppInstanceIdsMap;
	}

	/**
	 * Creates DataOwner Certifications, either for the given data owners or
	 * for the given end point attributes.
	 */
	public List<Long> createDataOwnerCertifications(CertificationDefinition certDefn,
			Map<Long, List<Long>> endPointIdAttributeIdMap, List<Long> dataOwnerIds, String certificationCreator,
			Set<Long> setOfUserIds, CertificationCreationContext context) throws InvalidArgumentException,
			AlreadyExistsException, CertificationEngineException {

		// Get fields and properties from certDefn

		String certificationName = certDefn.getCertificationName();
		Long certifierId = certDefn.getMainReviewerId();
		boolean incremental = certDefn.getIncremental();
		Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		Date certificationPeriod = certDefn.getCertificationPeriod();
		Date certificationEndDate = certDefn.getCertificationEndDate();

		// No fallback here: a null configuration is passed on, and each of the two private paths
		// loads one itself when needed.
		IDCConfiguration configuration = certDefn.getConfiguration();

		List<Long> certificationIds = null;

		// With no data owners given, the items come from the endpoint attribute map; otherwise
		// every entitlement each owner holds is gathered. Both paths end in
		// createDataOwnerCertificationsByDataOwnerAttributeMap.
		if (dataOwnerIds == null || dataOwnerIds.isEmpty()) {
			certificationIds = createDataOwnerCertifiationsByEndPointAttributes(certDefn, certificationName,
					certifierId, certificationPeriod, certificationEndDate, incremental, incrementalBaseDate,
					incrementalWithPreviousStatus, endPointIdAttributeIdMap, configuration, certificationCreator,
					setOfUserIds, context);

		} else {
			// The owner ids are copied into a set, so an owner listed twice is handled once.
			certificationIds = createDataOwnerCertifiationsByDataOwners(certDefn, certificationName, certifierId,
					certificationPeriod, certificationEndDate, incremental, incrementalBaseDate,
					incrementalWithPreviousStatus, new HashSet<Long>(dataOwnerIds), configuration, certificationCreator,
					setOfUserIds, context);
		}

		return certificationIds;
	}

	/**
	 * 
	 * @param certDefn
	 * @param attributeValues
	 * @param attributeValueEndPointUsersMap
	 * @param certificationCreator
	 * @param setOfUserIds
	 * @param context
	 * @return
	 * @throws CertificationEngineException
	 * @throws InvalidArgumentException
	 * @throws AlreadyExistsException
	 */
	public IdentityCertification createDataOwnerCertification(CertificationDefinition certDefn,
			List<IDCEndPointAttributeValue> attributeValues,
			Map<IDCEndPointAttributeValue, List<IDCEndPointUser>> attributeValueEndPointUsersMap,
			String certificationCreator, Set<Long> setOfUserIds, CertificationCreationContext context)
			throws CertificationEngineException, InvalidArgumentException, AlreadyExistsException {

		// Name passed to logAndConstructServerException when this method fails.
		final String METHODNAME = "createDataOwnerCertification";

		// Get fields and properties from certDefn

		String certificationName = certDefn.getCertificationName();
		Long certifierId = certDefn.getMainReviewerId();
		boolean incremental = certDefn.getIncremental();
		Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		Date certificationPeriod = certDefn.getCertificationPeriod();
		Date certificationEndDate = certDefn.getCertificationEndDate();

		// Used without a fallback: a null configuration makes the next check throw, and the catch
		// below turns that into CertificationEngineException.
		IDCConfiguration configuration = certDefn.getConfiguration();
		try {

			// Self-certification means some account holding one of the attribute values belongs to
			// the reviewer. In that case the whole certification goes to the alternate reviewer
			// instead of being split.
			if (configuration.isDisallowSelfCertification()
					&& foundSelfCertInAccountUsers(certificationUtil.getUser(certifierId), attributeValues, context)) {
				User alternateCertifier = findAlternateReviewerToAvoidSelfCertification(
						certificationUtil.getUser(certifierId), configuration, certificationName);
				if (alternateCertifier != null) {
					// Only the reviewer id changes; the attribute values, the user map and the
					// user id filter stay as given.
					certifierId = alternateCertifier.getId();
				}
			}

			// The only data owner call that also passes the attribute-value-to-endpoint-users map.
			return dataOwnerCertificationHelper.createDataOwnerCertification(certificationName, certifierId,
					certificationPeriod, certificationEndDate, incremental, incrementalBaseDate,
					incrementalWithPreviousStatus, attributeValues, attributeValueEndPointUsersMap, configuration,
					certificationCreator, setOfUserIds, context);

		} catch (Exception e) {

			// Every exception, including InvalidArgumentException from the alternate lookup, is
			// logged and rethrown as CertificationEngineException.
			final CertificationEngineException ex = CertificationUtil.logAndConstructServerException(CLASSNAME,
					METHODNAME, e);
			throw ex;
		}
	}

	/**
	 * 
	 * @param certDefn
	 * @param attributeValues
	 * @param certificationCreator
	 * @param context
	 * @return
	 * @throws InvalidArgumentException
	 * @throws AlreadyExistsException
	 */
	public List<Long> createDataOwnerCertifications(CertificationDefinition certDefn,
			List<IDCEndPointAttributeValue> attributeValues, String certificationCreator, Set<Long> setOfUserIds,
			CertificationCreationContext context) throws InvalidArgumentException, AlreadyExistsException {
		// Get fields and properties from certDefn

		String certificationName = certDefn.getCertificationName();
		// The reviewer id selects the grouping below and is passed on unchanged to the shared
		// creation method.
		Long certifierId = certDefn.getMainReviewerId();
		boolean incremental = certDefn.getIncremental();
		Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		Date certificationPeriod = certDefn.getCertificationPeriod();
		Date certificationEndDate = certDefn.getCertificationEndDate();

		IDCConfiguration configuration = certDefn.getConfiguration();

		// The configuration should have already been loaded
		if (configuration == null) {
			try {
				configuration = this.loadCertificationConfiguration();
			} catch (Exception e) {
				// Exception ignored;
				logger.log(Level.SEVERE, "-----> Could not load certification configuration, using default", e);
			}
			if (configuration == null) {
				configuration = new IDCConfiguration();
			}
		}

		List<Long> certifications = new ArrayList<Long>();

		// Get the data owner for each attribute and group
		// the attributes by data owner Id for certification creation.
		Map<Long, List<IDCEndPointAttributeValue>> dataOwnerIdAttributeValuesMap = new HashMap<Long, List<IDCEndPointAttributeValue>>();

		// In data owner mode each value goes to the owner of its entitlement; any other reviewer
		// id gets all values as a single group under its own id.
		if (certifierId == CertificationConstants.CERTIFIER_TYPE_DATA_OWNER) {

			for (IDCEndPointAttributeValue v : attributeValues) {

				// Example: values A and B owned by user 4 and C with no owner give {4: [A, B]} and
				// one IAM-8030019 message naming C, which is left out.
				Long ownerId = accountService.getDataOwnerIdByEntityId(v.getIamAttributeValueId());

				if (ownerId != null) {

					if (dataOwnerIdAttributeValuesMap.containsKey(ownerId)) {
						// Key exists. Add value to list for dataOwnerId key
						List<IDCEndPointAttributeValue> attributeValuesForDataOwner = dataOwnerIdAttributeValuesMap
								.get(ownerId);
						attributeValuesForDataOwner.add(v);
					} else {
						// Key does not exist. Add new list to map.
						List<IDCEndPointAttributeValue> attributeValuesForDataOwner = new ArrayList<IDCEndPointAttributeValue>();
						attributeValuesForDataOwner.add(v);
						dataOwnerIdAttributeValuesMap.put(ownerId, attributeValuesForDataOwner);
					}
				} else {
					// Send feedback to user
					// Could not find entitlement certifier for entitlement
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030019",
							new String[] { v.getValue() }));
					logger.log(Level.INFO, "-----> Could not find entitlement certifier for " + v.getValue());
					logger.log(Level.INFO, "-----> Certification will not include entitlement " + v.getValue());
				}
			}

		} else {
			// The caller's list becomes the group itself, not a copy.
			dataOwnerIdAttributeValuesMap.put(certifierId, attributeValues);
		}

		// The map, not the raw list, is what decides how many certifications are made.
		certifications.addAll(createDataOwnerCertificationsByDataOwnerAttributeMap(certDefn, certificationName,
				certifierId, certificationPeriod, certificationEndDate, incremental, incrementalBaseDate,
				incrementalWithPreviousStatus, dataOwnerIdAttributeValuesMap, configuration, certificationCreator, setOfUserIds, context));

		return certifications;
	}

	/**
	 * Expands an endpoint-to-attribute map into one value per entitlement entity, records each
	 * value's data owner, and groups the values by owner before handing them to the shared
	 * creation method. Throws IAM-8010026 when the map is null, or when it yields no values and
	 * getCertifyDataOwnerEntitlements is not 2. With the value 2, an empty grouping goes on, and
	 * what it produces depends on the reviewer mode.
	 */
	private List<Long> createDataOwnerCertifiationsByEndPointAttributes(CertificationDefinition certDefn,
			String certificationName, Long certifierId, Date certificationPeriod, Date certificationEndDate,
			boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus,
			Map<Long, List<Long>> endPointIdAttributeIdMap, IDCConfiguration configuration,
			String certificationCreator, Set<Long> setOfUserIds, CertificationCreationContext context)
			throws InvalidArgumentException, AlreadyExistsException, CertificationEngineException {

		final String METHODNAME = "createDataOwnerCertifiationsByEndPointAttributes";

		List<Long> certificationIds = new ArrayList<Long>();
		List<IDCEndPointAttributeValue> allAttributeValues = new ArrayList<IDCEndPointAttributeValue>();
		Map<Long, List<IDCEndPointAttributeValue>> dataOwnerIdAttributeValuesMap = new HashMap<Long, List<IDCEndPointAttributeValue>>();

		// Check for EndPointAttrValues
		if (endPointIdAttributeIdMap == null) {
			final InvalidArgumentException ex = new InvalidArgumentException("IAM-8010026",
					new String[] { certificationName });
			logger.throwing(CLASSNAME, METHODNAME, ex);
			throw ex;
		}

		// Each attribute's values (entitlements) of each end point, with their data owners
		for (Long endPointId : endPointIdAttributeIdMap.keySet()) {
			for (Long attributeId : endPointIdAttributeIdMap.get(endPointId)) {
				// Each entity id becomes a value holding only its id and owner; attribute and
				// endpoint ids are filled in later, and only if a self-certification check runs.
				for (Long entityId : accountService.getEntityIdsByAttributeId(endPointId, attributeId)) {
					IDCEndPointAttributeValue v = new IDCEndPointAttributeValue();
					v.setIamAttributeValueId(entityId);
					v.setDataOwnerId(accountService.getDataOwnerIdByEntityId(entityId));
					allAttributeValues.add(v);
				}
			}
		}

		// The configuration is loaded only after the entity lookups, and only if the caller passed
		// none.
		if (configuration == null) {
			configuration = this.loadCertificationConfiguration();
		}

		// Example: two endpoints whose attributes yield no entities leave the list empty; unless
		// getCertifyDataOwnerEntitlements returns 2, the method throws IAM-8010026 naming the
		// certification.
		if (allAttributeValues.isEmpty()
				&& configuration.getCertifyDataOwnerEntitlements() != 2) {
			final InvalidArgumentException ex = new InvalidArgumentException("IAM-8010026",
					new String[] { certificationName });
			logger.throwing(CLASSNAME, METHODNAME, ex);
			throw ex;
		}

		// Group attribute values with the same data owner
		for (IDCEndPointAttributeValue attValue : allAttributeValues) {
			// Values whose owner lookup gave null share a null key; the data owner mode later
			// skips that key with IAM-8030018.
			if (dataOwnerIdAttributeValuesMap.get(attValue.getDataOwnerId()) == null) {
				dataOwnerIdAttributeValuesMap.put(attValue.getDataOwnerId(), new ArrayList<IDCEndPointAttributeValue>());
			}
			dataOwnerIdAttributeValuesMap.get(attValue.getDataOwnerId()).add(attValue);
		}

		certificationIds.addAll(createDataOwnerCertificationsByDataOwnerAttributeMap(certDefn, certificationName,
				certifierId, certificationPeriod, certificationEndDate, incremental, incrementalBaseDate,
				incrementalWithPreviousStatus, dataOwnerIdAttributeValuesMap, configuration, certificationCreator, setOfUserIds, context));
		return certificationIds;
	}

	/**
	 * Builds one group per data owner holding a value for every entity the owner has, then passes
	 * the groups on. An owner with no entities still gets an empty group and goes through the
	 * creation step.
	 */
	private List<Long> createDataOwnerCertifiationsByDataOwners(CertificationDefinition certDefn,
			String certificationName, Long certifierId, Date certificationPeriod, Date certificationEndDate,
			boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus,
			Set<Long> dataOwnerIds, IDCConfiguration configuration, String certificationCreator, Set<Long> setOfUserIds,
			CertificationCreationContext context) throws InvalidArgumentException, AlreadyExistsException,
			CertificationEngineException {

		if (configuration == null) {
			configuration = this.loadCertificationConfiguration();
		}
		List<Long> certifications = new ArrayList<Long>();

		Map<Long, List<IDCEndPointAttributeValue>> dataOwnerIdAttributeValuesMap = new HashMap<Long, List<IDCEndPointAttributeValue>>();

		// Retrieve all values for data owner from system
		for (Long dataOwnerId : dataOwnerIds) {

			// The returned list is iterated directly, so the account service must return a list,
			// possibly empty, for every owner.
			List<Long> entityIds = accountService.getEntityIdsByDataOwnerId(dataOwnerId);
			List<IDCEndPointAttributeValue> attributeValuesForDataOwner = new ArrayList<IDCEndPointAttributeValue>();
			for (Long entityId : entityIds) {
				// Create IDCEndPointAttributeValue for entityId
				IDCEndPointAttributeValue v = new IDCEndPointAttributeValue();
				v.setIamAttributeValueId(entityId);
				attributeValuesForDataOwner.add(v);
			}
			
			if (dataOwnerIdAttributeValuesMap.get(dataOwnerId) == null) {
				dataOwnerIdAttributeValuesMap.put(dataOwnerId, new ArrayList<IDCEndPointAttributeValue>());
			}

			dataOwnerIdAttributeValuesMap.put(dataOwnerId, attributeValuesForDataOwner);
		}

		// The reviewer id from the definition still decides the mode; owners here only shape the
		// grouping.
		certifications.addAll(createDataOwnerCertificationsByDataOwnerAttributeMap(certDefn, certificationName,
				certifierId, certificationPeriod, certificationEndDate, incremental, incrementalBaseDate,
				incrementalWithPreviousStatus, dataOwnerIdAttributeValuesMap, configuration, certificationCreator, setOfUserIds, context));
		return certifications;
	}

	/**
	 * Turns owner-grouped attribute values into certifications in one of three modes chosen by the
	 * reviewer id: custom plugin reviewers, one named reviewer, or one certification per data
	 * owner, which is also the mode for a null id. Each helper call is wrapped so a failure adds
	 * IAM-8030109 and processing continues, and the per-reviewer loops return the ids made so far
	 * on a stop request.
	 */
	private List<Long> createDataOwnerCertificationsByDataOwnerAttributeMap(CertificationDefinition certDefn,
			String certificationName, Long certifierId, Date certificationPeriod, Date certificationEndDate,
			boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus,
			Map<Long, List<IDCEndPointAttributeValue>> dataOwnerIdAttributeValuesMap, IDCConfiguration configuration,
			String certificationCreator, Set<Long> setOfUserIds, CertificationCreationContext context)
			throws InvalidArgumentException, AlreadyExistsException {

		final String METHODNAME = "createDataOwnerCertificationsByDataOwnerAttributeMap";

		List<Long> certificationIds = new ArrayList<Long>();

		// Any id other than null and the data owner type, including the custom method type, lands
		// in this first branch.
		if (certifierId != null && !certifierId.equals(CertificationConstants.CERTIFIER_TYPE_DATA_OWNER)) {

			if (certifierId.equals(CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD)) {
				// The plugin sees every entitlement id across all groups, with duplicates removed,
				// and reassigns them to its own reviewers; the owner grouping is discarded.
				Set<Long> entDefnIdSet = new HashSet<Long>();
				for (List<IDCEndPointAttributeValue> attrValues : dataOwnerIdAttributeValuesMap.values()) {
					for (IDCEndPointAttributeValue attrVal : attrValues) {
						entDefnIdSet.add(attrVal.getIamAttributeValueId());
					}
				}
				Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = getCustomReviewersMap(
						certDefn, entDefnIdSet);
				// Only reviewers of the USER id type are used; an empty or missing entry ends the
				// method with no certifications.
				Map<Long, Set<Long>> reviewersToEntDefnsMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.USER);
				if (reviewersToEntDefnsMap == null || reviewersToEntDefnsMap.isEmpty()) {
					logger.warning("No certifications created. Unable to get ReviewersToEntitlementDefinitions map for CustomReviewer class = "
							+ certDefn.getCustomReviewerClassName());
					return certificationIds;
				}

				for (Long reviewerId : reviewersToEntDefnsMap.keySet()) {
					User reviewer = certificationUtil.getUser(reviewerId);
					if (reviewer == null) {
						continue;
					}
					// Starts as the plugin's reviewer and is replaced only when an alternate is
					// found for a self-certification.
					Long finalReviewerId = reviewerId;
					if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName)) {
						return certificationIds;
					}

					// Fresh value objects holding only the entitlement id, so the owners recorded
					// on the original values are not carried over.
					List<IDCEndPointAttributeValue> attrValuesForReviewer = new ArrayList<IDCEndPointAttributeValue>();
					Set<Long> reviewerEntDefnIdSet = reviewersToEntDefnsMap.get(reviewerId);
					for (Long attrValId : reviewerEntDefnIdSet) {
						IDCEndPointAttributeValue v = new IDCEndPointAttributeValue();
						v.setIamAttributeValueId(attrValId);
						attrValuesForReviewer.add(v);
					}

					// Example: if reviewer 7 holds an account with one of these entitlements, the
					// whole list goes to the alternate reviewer instead of 7.
					if (configuration.isDisallowSelfCertification()) {
						if (foundSelfCertInAccountUsers(reviewer, attrValuesForReviewer, context)) {

							// This lookup sits outside the try below, so a missing alternate
							// throws InvalidArgumentException out of the method and ends the loop.
							User alternateCertifier = findAlternateReviewerToAvoidSelfCertification(reviewer,
									configuration, certificationName);
							if (alternateCertifier != null) {

								finalReviewerId = alternateCertifier.getId();
							}
						}
					}

					try {
						// Certification is created for each reviewer
						IdentityCertification idc = dataOwnerCertificationHelper.createDataOwnerCertification(
								certificationName, finalReviewerId, certificationPeriod, certificationEndDate,
								incremental, incrementalBaseDate, incrementalWithPreviousStatus, attrValuesForReviewer,
								configuration, certificationCreator, setOfUserIds, context);

						if (idc != null) {
							certificationIds.add(idc.getId());
						}
					} catch (Exception ie) {
						// log certification exception and continue
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030109", new String[] {
								certificationName, String.valueOf(certifierId) }));
						logger.log(Level.SEVERE, "Unable to create certification: " + certificationName, ie);
					}
				}
			} else {
				// A named reviewer gets every value from every group in a single certification,
				// without a self-certification check.
				List<IDCEndPointAttributeValue> allAttributeValues = new ArrayList<IDCEndPointAttributeValue>();
				for (List<IDCEndPointAttributeValue> attrValues : dataOwnerIdAttributeValuesMap.values()) {
					allAttributeValues.addAll(attrValues);
				}
				// Any exception is reported with IAM-8030109 and swallowed, leaving the returned
				// list empty.
				try {
					// Only create one certification for the specified reviewer
					IdentityCertification idc = dataOwnerCertificationHelper.createDataOwnerCertification(
							certificationName, certifierId, certificationPeriod, certificationEndDate, incremental,
							incrementalBaseDate, incrementalWithPreviousStatus, allAttributeValues, configuration,
							certificationCreator, setOfUserIds, context);
					if (idc != null) {
						certificationIds.add(idc.getId());
					}
				} catch (Exception ie) {
					// log certification exception and continue
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030109",
							new String[] { certificationName, String.valueOf(certifierId) }));
					logger.log(Level.SEVERE, "Unable to create certification: " + certificationName, ie);
				}
			}
		} else {

			// One certification per owner key; each owner reviews only the values grouped under
			// them.
			for (Long dataOwnerId : dataOwnerIdAttributeValuesMap.keySet()) {
				// A null or 0 owner id is skipped with IAM-8030018 instead of being looked up as a
				// user.
				if (dataOwnerId == null || dataOwnerId == 0) {
					// skip
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030018", new String[] {
							certificationName, String.valueOf(dataOwnerId) }));
					logger.log(Level.WARNING, "Data ownerID is invalid, skipping create of certification");
					continue;
				}

				// The reviewer starts as the data owner and is replaced only when a
				// self-certification is found and an alternate exists.
				Long finalReviewerId = dataOwnerId;
				User reviewer = certificationUtil.getUser(dataOwnerId);

				if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName)) {
					return certificationIds;
				}
				// As in the custom branch, the alternate lookup is outside the try, so a missing
				// alternate ends the whole method with InvalidArgumentException.
				if (configuration.isDisallowSelfCertification()) {
					if (foundSelfCertInAccountUsers(reviewer, dataOwnerIdAttributeValuesMap.get(dataOwnerId), context)) {

						User alternateCertifier = findAlternateReviewerToAvoidSelfCertification(reviewer,
								configuration, certificationName);
						if (alternateCertifier != null) {

							finalReviewerId = alternateCertifier.getId();
						}
					}
				}

				// A failure for one owner is reported and the loop moves on to the next owner.
				try {
					// Certification is created for each data owner
					IdentityCertification idc = dataOwnerCertificationHelper.createDataOwnerCertification(
							certificationName, finalReviewerId, certificationPeriod, certificationEndDate, incremental,
							incrementalBaseDate, incrementalWithPreviousStatus,
							dataOwnerIdAttributeValuesMap.get(dataOwnerId), configuration, certificationCreator, setOfUserIds, context);
					if (idc != null) {
						certificationIds.add(idc.getId());
					}
				} catch (Exception ie) {
					// log certification exception and continue
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030109", new String[] {
							certificationName, String.valueOf(certifierId) }));
					logger.log(Level.SEVERE, "Unable to create certification: " + certificationName, ie);
				}
			}
		}
		return certificationIds;

	}

	/**
	 * Reports whether the reviewer owns an account holding any of the given values; reviewers
	 * rejected by CertificationUtil.isValidCertifier never match. As a side effect each value gets
	 * its attribute id and endpoint id set from its entity id, and those same value objects are
	 * later passed to the certification helper. Stops at the first account whose global user has
	 * the reviewer's id.
	 */
	private boolean foundSelfCertInAccountUsers(User certifier, List<IDCEndPointAttributeValue> l,
			CertificationCreationContext context) {

		if (!CertificationUtil.isValidCertifier(certifier)) {
			return false;
		}

		for (IDCEndPointAttributeValue v : l) {

			// These lookups run for every value checked, so values before a match are enriched and
			// values after it are not.
			v.setAttributeId(accountService.getAttributeIdByEntityId(v.getIamAttributeValueId()));
			v.setEndPointId(accountService.getAppInstanceIDByEntityId(v.getIamAttributeValueId()));

			List<Account> accountsForValue = accountService.getAccountsByAttributeValue(v.getIamAttributeValueId(),
					v.getEndPointId(), context);
			// Maps each account to its global user; accounts with no user map to null and are
			// ignored below.
			Map<Account, User> _uMap = userService.getAccountGlobalUserMap(accountsForValue);

			for (Account a : _uMap.keySet()) {
				User u = _uMap.get(a);
				// Matches by id, so a different User object for the same person still counts.
				if (u != null && certifier.getId().equals(u.getId())) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * 
	 * @param certDefn
	 * @param roleIds
	 * @param certificationCreator
	 * @param context
	 * @return
	 */
	public List<Long> createRoleCertificationsBySelectedRoles(CertificationDefinition certDefn, List<Long> roleIds,
			Set<Long> setOfUserIds, String certificationCreator, CertificationCreationContext context)
			throws CertificationServiceException {

		final String METHODNAME = "createRoleCertificationsBySelectedRoles";

		// Get fields and properties from certDefn

		String certificationName = certDefn.getCertificationName();
		Long certifierType = certDefn.getMainReviewerId();
		boolean incremental = certDefn.getIncremental();
		Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		Date certificationPeriod = certDefn.getCertificationPeriod();
		Date certificationEndDate = certDefn.getCertificationEndDate();
		IDCConfiguration configuration = certDefn.getConfiguration();

		// The configuration should have already been loaded
		if (configuration == null) {
			try {
				configuration = this.loadCertificationConfiguration();
			} catch (Exception e) {
				// Exception ignored;
				logger.log(Level.SEVERE, "-----> Could not load certification configuration, using default", e);
			}
			if (configuration == null) {
				configuration = new IDCConfiguration();
			}
		}

		List<Long> certificationIds = new ArrayList<Long>();

		// apply certify role option for high risk roles
		Set<Long> roleIdSet = new HashSet<Long>(roleIds);
		// Example: with certifyRoleOptions 1 and selected roles {10, 11} where only 11 is high
		// risk, only 11 is certified; if none is, IAM-8030113 is reported and nothing is created.
		if ((configuration.getCertifyRoleOptions() == 1)) {

			// The filter is given the original list, and its result replaces the copied set.
			roleIdSet = roleService.filterRolesByItemRisk(roleIds, RiskConstants.RISK_LEVEL_HIGH);
			if (roleIdSet == null || roleIdSet.size() == 0) {
				// Log context message
				context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030113",
						new String[] { certificationName }));
				logger.warning("Selected roles don't include roles with high item risk to certify");
				return certificationIds;
			}
		}

		// Non-positive ids select a rule; null skips to the else branch and is passed to getUser.
		if (certifierType != null && certifierType <= 0) {
			if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)) {
				// The plugin receives the role ids left after any high-risk filter and maps
				// reviewers to the roles each certifies.
				Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = getCustomReviewersMap(
						certDefn, roleIdSet);
				Map<Long, Set<Long>> reviewersToRolesMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.USER);

				if (reviewersToRolesMap == null || reviewersToRolesMap.isEmpty()) {
					logger.warning("No certifications created. Unable to get ReviewersToRoles map for CustomReviewer class = "
							+ certDefn.getCustomReviewerClassName());
					return certificationIds;
				}

				for (Long reviewerId : reviewersToRolesMap.keySet()) {
					// The role paths look users up through userService rather than
					// certificationUtil.
					User reviewer = userService.getUser(reviewerId);
					if (reviewer == null) {
						continue;
					}

					if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName)) {
						return certificationIds;
					}
					// Each call can return two ids, when the reviewer also holds one of the roles
					// and self-certification is disallowed.
					List<Long> certIds = createRoleCertification(certificationName, reviewer, incremental,
							incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod,
							certificationEndDate, reviewersToRolesMap.get(reviewerId), setOfUserIds, configuration, certificationCreator,
							context);

					if (certIds != null) {
						certificationIds.addAll(certIds);
					}
				}
			} else if (CertificationConstants.CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER.equals(certifierType)) {

				// Manager id to the roles linked to any organization that manager runs; each
				// manager is added to certifiers once, when first seen.
				Map<Long, Set<Long>> managerToRolesMap = new HashMap<Long, Set<Long>>();
				Set<User> certifiers = new HashSet<User>();

				for (Long roleId : roleIdSet) {

					Role role = roleService.getRole(roleId);
					if (role != null) {
						// Organizations are found from the role, so a role linked to several
						// organizations is given to all their managers.
						List<Organization> organizations = organizationService
								.getOrganizationsByRole(role.getId());

						if (organizations != null) {
							for (Organization organization : organizations) {
								if (organization != null) {
									List<Long> orgManagers = organizationService
											.getOrganizationManagersAsList(organization.getId());
									if (orgManagers != null && orgManagers.size() != 0) {

										for (Long managerId : orgManagers) {

											User manager = userService.getUser(managerId);
											if (manager != null) {

												Set<Long> _roleIds = managerToRolesMap.get(manager.getId());
												if (_roleIds == null) {
													_roleIds = new HashSet<Long>();
													managerToRolesMap.put(manager.getId(), _roleIds);
													certifiers.add(manager);
												}
												_roleIds.add(role.getId());

											} else {
												// Send feedback to user
												// Could not find manager for
												// business unit
												context.addMessage(LRB.getLocalizedStringByServerLocale(
														"IAM-8030010", new String[] { organization.getName(),
																String.valueOf(managerId) }));
												logger.warning("-----> Manager '" + managerId + "' not found");
											}

										}

									} else {
										// No manager found. Could not create
										// certification if certifier is
										// business unit manager.
										// Log context message
										context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030009",
												new String[] { organization.getName() }));
										logger.warning("-----> No manager(certifier) found for organization: "
												+ organization.getName());
										logger.warning("-----> Certification NOT created for organization: "
												+ organization.getName());
									}
								}
							}
						}
					}
				}

				for (User certifier : certifiers) {

					if (certifier != null) {
						if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
							return certificationIds;
						}
						List<Long> certIds = createRoleCertification(certificationName, certifier, incremental,
								incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod,
								certificationEndDate, managerToRolesMap.get(certifier.getId()), setOfUserIds, configuration,
								certificationCreator, context);

						if (certIds != null) {
							certificationIds.addAll(certIds);
						}
					}
				}
			} else if (CertificationConstants.CERTIFIER_TYPE_ROLE_OWNER.equals(certifierType)) {

				// Example: roles 10 and 11 both owned by user 4 give {4: {10, 11}} and one
				// certification for 4.
				Map<Long, Set<Long>> ownerToRolesMap = new HashMap<Long, Set<Long>>();

				Set<User> certifiers = new HashSet<User>();

				for (Long roleId : roleIdSet) {

					Role role = roleService.getRole(roleId);
					if (role != null) {
						// Only the certifier user in the role's catalog entry counts as the owner.
						User owner = findFirstRoleOwner(role);

						if (owner != null) {

							Set<Long> _roleIds = ownerToRolesMap.get(owner.getId());
							if (_roleIds == null) {
								_roleIds = new HashSet<Long>();
								ownerToRolesMap.put(owner.getId(), _roleIds);
								certifiers.add(owner);
							}
							_roleIds.add(role.getId());

						} else {
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030015",
									new String[] { role.getName() }));
							logger.warning("-----> Role Owner not found for role id : " + roleId);
							logger.warning("-----> Certificaiton wont include role with id : " + roleId);
						}

					}
				}

				for (User certifier : certifiers) {

					if (certifier != null) {
						if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
							return certificationIds;
						}
						List<Long> certIds = createRoleCertification(certificationName, certifier, incremental,
								incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod,
								certificationEndDate, ownerToRolesMap.get(certifier.getId()), setOfUserIds, configuration,
								certificationCreator, context);

						if (certIds != null) {
							certificationIds.addAll(certIds);
						}
					}
				}
			}
		} else {
			// A reviewer is specified. Get the corresponding user.
			User certifier = userService.getUser(certifierType);

			// The named reviewer gets one call over every role left after the high-risk filter.
			if (certifier != null) {

				List<Long> certIds = createRoleCertification(certificationName, certifier, incremental,
						incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod,
						certificationEndDate, roleIdSet, setOfUserIds, configuration, certificationCreator,
						context);

				if (certIds != null) {
					certificationIds.addAll(certIds);
				}
			}

		}
		return certificationIds;
	}

	/**
	 * 
	 * @param certDefn
	 * @param organizationIds
	 * @param certificationCreator
	 * @param context
	 * @return
	 * @throws CertificationServiceException
	 */
	public List<Long> createRoleCertificationsByOrganizations(CertificationDefinition certDefn,
			List<Long> organizationIds, Set<Long> setOfUserIds, String certificationCreator,
			CertificationCreationContext context) throws CertificationServiceException {
		final String METHODNAME = "createRoleCertificationsByOrganizations";

		// Get fields and properties from certDefn

		String certificationName = certDefn.getCertificationName();
		Long certifierType = certDefn.getMainReviewerId();
		boolean incremental = certDefn.getIncremental();
		Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		Date certificationPeriod = certDefn.getCertificationPeriod();
		Date certificationEndDate = certDefn.getCertificationEndDate();
		IDCConfiguration configuration = certDefn.getConfiguration();
		if (configuration == null) {
			try {
				configuration = this.loadCertificationConfiguration();
			} catch (Exception e) {
				// Exception ignored;
				logger.log(Level.SEVERE, "-----> Could not load certification configuration, using default", e);
			}
			if (configuration == null) {
				configuration = new IDCConfiguration();
			}
		}

		List<Long> certificationIds = new ArrayList<Long>();

		// Unlike the selected-roles path, the high-risk option is applied inside getRoleIds, whose
		// last argument is true only when certifyRoleOptions is 1.
		if (certifierType != null && certifierType <= 0) {
			if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)) {
				// Roles from all organizations are merged into one set before the plugin is
				// called.
				Set<Long> roleIdSet = new HashSet<Long>();
				for (Organization org : organizationService.getOrganizations(organizationIds)) {
					Set<Long> roleIds = certificationUtil.getRoleIds(org, configuration.isHierarchical(),
							configuration.getHierarchyDepth(),
							configuration.getCertifyRoleOptions() == 1);
					if (roleIds != null && !roleIds.isEmpty()) {
						roleIdSet.addAll(roleIds);
					}
				}

				// An empty role set is checked before the plugin is called and only logged,
				// without a context message.
				if (roleIdSet.isEmpty()) {
					logger.warning("No certifications created. No roles to certify for certification definition = "
							+ certDefn.getCertificationName());
					return certificationIds;
				}

				Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = getCustomReviewersMap(
						certDefn, roleIdSet);
				Map<Long, Set<Long>> reviewersToRolesMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.USER);

				if (reviewersToRolesMap == null || reviewersToRolesMap.isEmpty()) {
					logger.warning("No certifications created. Unable to get ReviewersToRoles map for CustomReviewer class = "
							+ certDefn.getCustomReviewerClassName());
					return certificationIds;
				}

				for (Long reviewerId : reviewersToRolesMap.keySet()) {
					User reviewer = userService.getUser(reviewerId);
					if (reviewer == null) {
						continue;
					}

					if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName)) {
						return certificationIds;
					}
					List<Long> certIds = createRoleCertification(certificationName, reviewer, incremental,
							incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod,
							certificationEndDate, reviewersToRolesMap.get(reviewerId), setOfUserIds, configuration, certificationCreator,
							context);

					if (certIds != null) {
						certificationIds.addAll(certIds);
					}
				}
			} else if (CertificationConstants.CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER.equals(certifierType)) {

				// Each organization gets its own certifications, with the organization id passed
				// on.
				for (Organization organization : organizationService.getOrganizations(organizationIds)) {

					// getRoleIds is used unchecked here, so it must return a set, possibly empty.
					Set<Long> roleIds = certificationUtil.getRoleIds(organization, configuration.isHierarchical(),
							configuration.getHierarchyDepth(),
							configuration.getCertifyRoleOptions() == 1);

					// Has no roles to certify
					if (roleIds.size() == 0) {
						// Send feedback to user
						// Business unit has no roles to certify
						String messageId = "IAM-8030130";
						// Example: certification Q1 and organization Sales give the parameter
						// Q1_Sales under IAM-8030130; with certifyRoleOptions 1 it becomes
						// IAM-8030114 with just Sales.
						String messageParameter = certificationName + "_" + organization.getName();
						String msg = "Organization '" + organization.getName() + "' has no roles to certify";
						if (configuration.getCertifyRoleOptions() == 1) {
							messageId = "IAM-8030114";
							messageParameter = organization.getName();
							msg = msg + " which have a high item risk";
						}
						context.addMessage(LRB.getLocalizedStringByServerLocale(messageId,
								new String[] { messageParameter }));

						logger.warning(msg);
						continue;
					}

					List<Long> businessUnitManagers = organizationService
							.getOrganizationManagersAsList(organization.getId());
					if (businessUnitManagers != null && businessUnitManagers.size() != 0) {
						// When multiple certifiers are not allowed, only the first manager remains
						// in the list.
						checkAllowMultipleCertifiers(businessUnitManagers, configuration);

						for (Long managerId : businessUnitManagers) {
							User certifier = userService.getUser(managerId);

							if (certifier != null) {
								if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
									return certificationIds;
								}
								// The only role path that passes an organization id, which selects
								// the organization overload of the helper.
								List<Long> certIds = createRoleCertification(certificationName, certifier, incremental,
										incrementalBaseDate, incrementalWithPreviousStatus, organization.getId(),
										certificationPeriod, certificationEndDate, roleIds, setOfUserIds, configuration,
										certificationCreator, context);

								if (certIds != null) {
									certificationIds.addAll(certIds);
								}
							}
						}

					} else {
						// Could not create certification for organization
						// No manager found
						// Log context message
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030009",
								new String[] { organization.getName() }));
						logger.warning("-----> No manager(certifier) found for Organization : "
								+ organization.getName());
						logger.warning("-----> Certification NOT created for Organization : "
								+ organization.getName());
					}

				}

			} else if (CertificationConstants.CERTIFIER_TYPE_ROLE_OWNER.equals(certifierType)) {

				// Owner id to role ids across all organizations; a role reachable from two
				// organizations lands in the same owner's set once.
				Map<Long, Set<Long>> ownerToRolesMap = new HashMap<Long, Set<Long>>();

				Set<User> certifiers = new HashSet<User>();
				// A list, so a role found through two organizations is added twice; the per-owner
				// id set below removes the repeat.
				List<Role> roles = new ArrayList<Role>();

				for (Organization org : organizationService.getOrganizations(organizationIds)) {
					Set<Long> roleIds = certificationUtil.getRoleIds(org, configuration.isHierarchical(),
							configuration.getHierarchyDepth(),
							configuration.getCertifyRoleOptions() == 1);
					// Roles are loaded in bulk per organization before owners are looked up.
					roles.addAll(certificationUtil.getRoles(new ArrayList<Long>(roleIds)));
				}

				for (Role role : roles) {
					if (role != null) {
						User owner = findFirstRoleOwner(role);

						if (owner != null) {

							Set<Long> _roleIds = ownerToRolesMap.get(owner.getId());
							if (_roleIds == null) {
								_roleIds = new HashSet<Long>();
								ownerToRolesMap.put(owner.getId(), _roleIds);
								certifiers.add(owner);
							}
							_roleIds.add(role.getId());

						} else {
							// Log context message
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030015",
									new String[] { role.getName() }));
							logger.warning("-----> Role Owner not found for role id : " + role.getId());
							logger.warning("-----> Certificaiton wont include role with id : " + role.getId());
						}

					}
				}

				for (User certifier : certifiers) {
					if (certifier != null) {
						if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
							return certificationIds;
						}
						List<Long> certIds = createRoleCertification(certificationName, certifier, incremental,
								incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod,
								certificationEndDate, ownerToRolesMap.get(certifier.getId()), setOfUserIds, configuration,
								certificationCreator, context);

						if (certIds != null) {
							certificationIds.addAll(certIds);
						}

					}
				}
			}
		} else {
			// A reviewer is specified. Get the corresponding user.
			User certifier = userService.getUser(certifierType);
			// An unknown named reviewer creates nothing and adds no message.
			if (certifier != null) {
				Set<Long> roleIds = new HashSet<Long>();
				for (Organization org : organizationService.getOrganizations(organizationIds)) {
					roleIds.addAll(certificationUtil.getRoleIds(org, configuration.isHierarchical(),
							configuration.getHierarchyDepth(),
							configuration.getCertifyRoleOptions() == 1));
				}

				// The merged role set is passed without an emptiness check, so an empty set still
				// reaches createRoleCertification.
				List<Long> certIds = createRoleCertification(certificationName, certifier, incremental,
						incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod,
						certificationEndDate, roleIds, setOfUserIds, configuration, certificationCreator, context);

				if (certIds != null) {
					certificationIds.addAll(certIds);
				}
			}
		}
		return certificationIds;
	}

	/**
	 * Creates the role certification for one reviewer and, when self-certification is disallowed
	 * and the reviewer holds any of the roles, a second certification in which an alternate
	 * reviewer reviews only those shared roles for the reviewer alone. The main certification
	 * keeps all roles. Returns zero, one or two ids; a null helper result adds IAM-8030112, and
	 * any exception adds IAM-8030034 while keeping ids already made.
	 */
	private List<Long> createRoleCertification(String certificationName, User certifier, boolean incremental,
			Date incrementalBaseDate, boolean incrementalWithPreviousStatus, Long organizationId,
			Date certificationPeriod, Date certificationEndDate, Set<Long> roleIds, Set<Long> setOfUserIds,
			IDCConfiguration configuration, String certificationCreator, CertificationCreationContext context) {

		List<Long> certificationIds = new ArrayList<Long>();

		boolean createAlternateCertification = false;

		List<UserRoleAssignment> certifierRoles = userService.getUserRoleAssignments(certifier);

		List<Long> certifierRoleIds = new ArrayList<Long>();
		if (configuration.isDisallowSelfCertification()) {

			if (certifierRoles != null && !certifierRoles.isEmpty()) {
				for (UserRoleAssignment ur : certifierRoles) {
					certifierRoleIds.add(ur.getRoleId());
				}
			}

			// Example: roles {10, 11, 12} and reviewer roles [11, 20] overlap on 11, so the flag
			// is set and IAM-8030116 names the reviewer.
			if (CollectionUtils.containsAny(roleIds, certifierRoleIds)) {

				context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030116", new String[] {
						certifier.getFullName(), certificationName }));

				logger.info(" certifier: " + certifier.getFullName() + " has some roles "
						+ "that are included in certification " + certificationName + ". Need to create "
						+ " alternative certification.");

				createAlternateCertification = true;
			}
		}

		try {

			IdentityCertification idc;

			// Without an organization the helper overload that takes no organization id is used.
			if (organizationId == null) {
				idc = roleCertificationHelper.createRoleCertification(certificationName, certifier, incremental,
						incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
						roleIds, setOfUserIds, configuration, certificationCreator, context);
			
			} else {
				idc = roleCertificationHelper.createRoleCertification(certificationName, certifier, incremental,
						incrementalBaseDate, incrementalWithPreviousStatus, organizationId, certificationPeriod,
						certificationEndDate, roleIds, setOfUserIds, configuration, certificationCreator, context);
			}
			if (idc != null) {
				certificationIds.add(idc.getId());
			} else {
				context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030112",
						new String[] { certificationName }));
				logger.warning(" could not create certification :" + certificationName
						+ " check logs for details.");
			}

			if (createAlternateCertification) {

				// roles of the certification that are assigned to the original certifier
				Collection<Long> rolesToInclude = CollectionUtils.intersection(roleIds, certifierRoleIds);
				// Continuing the example, the roles to include are {11}. A missing alternate
				// throws here, after the main certification id is already in the list; the catch
				// reports IAM-8030034 and that id is still returned.
				User alternateCertifier = findAlternateReviewerToAvoidSelfCertification(certifier, configuration,
						certificationName);

				// A copy of the configuration, so turning off role policies for the alternate
				// certification leaves the shared configuration untouched for later reviewers.
				IDCConfiguration config = new IDCConfiguration();
				BeanUtils.copyProperties(configuration, config);
				config.setCertifyRolePolicies(false);

				// The alternate certification covers only the original reviewer's own user id, not
				// the caller's user set.
				Set<Long> usersToInclude = new HashSet<Long>();
				usersToInclude.add(certifier.getId());

				// Always created without an organization id, even when the main certification had
				// one.
				idc = roleCertificationHelper.createRoleCertification(certificationName, alternateCertifier,
						incremental, incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod,
						certificationEndDate, new HashSet(rolesToInclude), usersToInclude, config,
						certificationCreator, context);
				
				if (idc != null) {
					certificationIds.add(idc.getId());
				} else {
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030112",
							new String[] { certificationName }));
					logger.warning(" could not create certification :" + certificationName
							+ " check logs for details.");
				}
			}

		} catch (AlreadyExistsException e) {
			// Each exception type is reported the same way with IAM-8030034 and not rethrown.
			context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030034",
					new String[] { e.getLocalizedMessage() }));
			logger.log(Level.SEVERE, "error while creating role certification, certification name:" + certificationName,
					e);
		} catch (CertificationServiceException e) {
			context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030034",
					new String[] { e.getLocalizedMessage() }));
			logger.log(Level.SEVERE, "error while creating role certification, certification name:" + certificationName,
					e);
		}catch (Exception e) {
			context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030034",
					new String[] { e.getLocalizedMessage() }));
			logger.log(Level.SEVERE, "error while creating role certification, certification name:" + certificationName,
					e);
		}

		return certificationIds;
	}

	/**
	 * Returns the user named as certifier in the role's catalog entry, or null when the role has
	 * no catalog entry or the entry names no certifier. A non-numeric certifier string makes
	 * Long.parseLong throw NumberFormatException.
	 */
	private User findFirstRoleOwner(Role role) {

		User owner = null;
		if (role.getCatalog() != null) {

			String userIdString = role.getCatalog().getCertifierUser();
			if (userIdString != null) {
				owner = userService.getUser(Long.parseLong(userIdString));
			} else {
				logger.info("role : " + role.getName() + " has no owner in catalog.");
			}
		}
		return owner;
	}

	/**
	 * Creates a User Certification by BusinessUnits. This method will create
	 * one or more new certifications based on the certifierType.
	 */
	public List<Long> createUserCertificationsByBusinessUnits(CertificationDefinition certDefn,
			List<Long> organizationIds, String certificationCreator, Set<Long> userIdFilter,
			CertificationCreationContext context) throws InvalidArgumentException, AlreadyExistsException {

		final String METHODNAME = "createUserCertificationsByBusinessUnits";

		// Get fields and properties from certDefn
		String certificationName = certDefn.getCertificationName();
		Long certifierType = certDefn.getMainReviewerId();
		boolean incremental = certDefn.getIncremental();
		Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		Date certificationPeriod = certDefn.getCertificationPeriod();
		Date certificationEndDate = certDefn.getCertificationEndDate();
		IDCConfiguration configuration = certDefn.getConfiguration();

		// The configuration should have already been loaded
		if (configuration == null) {
			try {
				configuration = this.loadCertificationConfiguration();
			} catch (Exception e) {
				// Exception ignored;
				logger.log(Level.SEVERE, "-----> Could not load certification configuration, using default", e);
			}
			if (configuration == null) {
				configuration = new IDCConfiguration();
			}
		}

		List<Long> certificationIds = new ArrayList<Long>();

		// Null and zero are rejected up front here; other non-positive values fall through the
		// branch chain and, if none matches, the empty list is returned.
		if (certifierType == null || certifierType == 0L) {
			logger.warning("No certifications created. Invalid certifierType. certificationName = " + certificationName
					+ " certifierType = " + certifierType);
			return certificationIds;
		}

		// A positive id names one reviewer, who gets all users of all selected organizations in a
		// single certification.
		if (certifierType > 0) {

			// A reviewer is specified. Get the corresponding user.
			User certifier = certificationUtil.getUser(certifierType);
			// An unknown reviewer is only logged; no context message is added.
			if (certifier == null) {
				logger.warning("No certifications created. Error retrieving reviewer information using user key = "
						+ certifierType);
				return certificationIds;
			}

			Set<Long> userIds = new HashSet<Long>();
			// Organizations come from certificationUtil in the user paths, while the application
			// and role paths use organizationService.
			for (Organization organization : certificationUtil.getOrganizations(organizationIds)) {
				userIds.addAll(certificationUtil.getUserIds(organization, configuration.isHierarchical(),
						configuration.getHierarchyDepth()));
			}

			// Apply the event listener userId filter
			if (userIdFilter != null && userIdFilter.size() > 0) {
				// An empty result after the event listener filter adds IAM-8030020 and ends the
				// method.
				userIds = filterEventListenerUserIds(userIds, userIdFilter);
				if (userIds.size() == 0) {
					// send feedback to user, no need to log
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030020", null));
					return certificationIds;
				}
			}

			// Remove non high risk UserIds if option is selected
			userIds = filterHighRiskUserIds(userIds, configuration, "Selected Organizations", null);
			// filterHighRiskUserIds leaves the set unchanged unless getCertifyUsers is 1 to 4; an
			// empty result has already been logged there.
			if (userIds == null || userIds.size() == 0) {
				return certificationIds;
			}

			createUserEntitlementCertifications(certificationName, certifier, null, incremental, incrementalBaseDate,
					incrementalWithPreviousStatus, certificationPeriod, certificationEndDate, configuration,
					certificationCreator, certificationIds, userIds, context);

		} else if (CertificationConstants.CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER.equals(certifierType)) {

			for (Organization organization : certificationUtil.getOrganizations(organizationIds)) {

				Set<Long> userIds = certificationUtil.getUserIds(organization, configuration.isHierarchical(),
						configuration.getHierarchyDepth());

				// Has no users to certify
				if (userIds.size() == 0) {
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030011",
							new String[] { organization.getName() }));

					continue;
				}

				// Apply the event listener filter
				if (userIdFilter != null && userIdFilter.size() > 0) {
					userIds = filterEventListenerUserIds(userIds, userIdFilter);
					if (userIds.size() == 0) {
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030012",
								new String[] { organization.getName() }));
						continue;
					}
				}

				// Remove non high risk UserIds if option is selected
				userIds = filterHighRiskUserIds(userIds, configuration, "Organization", organization.getName());

				// Organizations that lose all users to the risk filter are skipped without a
				// context message.
				if (userIds == null || userIds.size() == 0) {
					continue;
				}

				// Managers are read only after both filters, so organizations with no users left
				// never reach this lookup.
				List<Long> organizationManagers = certificationUtil.getOrganizationManagersAsList(organization.getId());

				if (organizationManagers != null && organizationManagers.size() != 0) {

					// When multiple certifiers are not allowed the list is cut to its first
					// manager, in place.
					checkAllowMultipleCertifiers(organizationManagers, configuration);
					for (Long managerId : organizationManagers) {
						User certifier = certificationUtil.getUser(managerId);

						if (certifier != null) {

							if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
								return certificationIds;
							}
							createUserEntitlementCertifications(certificationName, certifier, organization.getId(),
									incremental, incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod,
									certificationEndDate, configuration, certificationCreator, certificationIds, userIds,
									context);
						}
					}
				} else {
					// Could not create certification for organization
					// No manager found
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030009",
							new String[] { organization.getName() }));
				}
			}
		} else if (CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER.equals(certifierType)) {

			// Groups the filtered users of all organizations under their manager's User object, so
			// each manager gets one certification.
			Map<User, Set<Long>> certifierToUsersMap = new HashMap<User, Set<Long>>();

			for (Organization organization : certificationUtil.getOrganizations(organizationIds)) {

				Set<Long> userIds = certificationUtil.getUserIds(organization, configuration.isHierarchical(),
						configuration.getHierarchyDepth());

				// Has no users to certify
				if (userIds.size() == 0) {
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030011",
							new String[] { organization.getName() }));
				}

				// Apply the event listener filter
				if (userIdFilter != null && userIdFilter.size() > 0) {
					userIds = filterEventListenerUserIds(userIds, userIdFilter);
					if (userIds.size() == 0) {
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030012",
								new String[] { organization.getName() }));

						continue;
					}
				}

				// Remove non high risk UserIds if option is selected
				userIds = filterHighRiskUserIds(userIds, configuration, "Organization", organization.getName());

				if (userIds == null || userIds.size() == 0) {
					continue;
				}

				for (Long userId : userIds) {

					if (userId != null) {
						User user = certificationUtil.getUser(userId);
						User certifier = certificationUtil.getUser(user.getManagerId());

						if (certifier != null) {
							// Add userId to the certifier user set

							Set<Long> _users = certifierToUsersMap.get(certifier);
							if (_users == null) {
								_users = new HashSet<Long>();
								certifierToUsersMap.put(certifier, _users);
							}
							_users.add(userId);
						} else {
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030013",
									new String[] { user.getDisplayName() }));

						}
					}
				}
			}
			// Only non-null reviewers are ever put into the map, so the keys need no null check.
			for (User certifier : certifierToUsersMap.keySet()) {

				if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
					return certificationIds;
				}
				createUserEntitlementCertifications(certificationName, certifier, null, incremental,
						incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
						configuration, certificationCreator, certificationIds, certifierToUsersMap.get(certifier),
						context);
			}
		} else if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)) {

			// Union of users across organizations; the plugin then decides the reviewers.
			Set<Long> userIds = new HashSet<Long>();
			for (Organization organization : certificationUtil.getOrganizations(organizationIds)) {
				userIds.addAll(certificationUtil.getUserIds(organization, configuration.isHierarchical(),
						configuration.getHierarchyDepth()));
			}

			// Apply the event listener userId filter
			if (userIdFilter != null && userIdFilter.size() > 0) {
				userIds = filterEventListenerUserIds(userIds, userIdFilter);
				if (userIds.size() == 0) {
					// send feedback to user, no need to log
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030020", null));
					return certificationIds;
				}
			}

			// Remove non high risk UserIds if option is selected
			userIds = filterHighRiskUserIds(userIds, configuration, "Selected Organizations", null);
			if (userIds == null || userIds.size() == 0) {
				return certificationIds;
			}

			// Here the plugin is given user ids and maps each reviewer to the users they review.
			Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = getCustomReviewersMap(
					certDefn, userIds);
			Map<Long, Set<Long>> reviewersToUsersMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.USER);

			if (reviewersToUsersMap == null || reviewersToUsersMap.isEmpty()) {
				logger.warning("No certifications created. Unable to get ReviewersToUsers map for CustomReviewer class = "
						+ certDefn.getCustomReviewerClassName());
				return certificationIds;
			}

			for (Long reviewerId : reviewersToUsersMap.keySet()) {
				User reviewer = certificationUtil.getUser(reviewerId);
				if (reviewer == null) {
					continue;
				}

				if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName)) {
					return certificationIds;
				}
				createUserEntitlementCertifications(certificationName, reviewer, null, incremental,
						incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
						configuration, certificationCreator, certificationIds,
						reviewersToUsersMap.get(reviewer.getId()), context);
			}
		}

		return certificationIds;
	}

	/**
	 * @param certDefn
	 * @param userList
	 * @param certificationCreator
	 * @param context
	 * @throws AlreadyExistsException
	 * @throws InvalidArgumentException
	 */

	public List<Long> createUserCertificationsBySelectedUsers(CertificationDefinition certDefn,
			List<oracle.iam.identity.usermgmt.vo.User> userList, String certificationCreator,
			CertificationCreationContext context) throws InvalidArgumentException, AlreadyExistsException {

		final String METHODNAME = "createUserCertificationsBySelectedUsers";

		// Get fields and properties from certDefn

		String certificationName = certDefn.getCertificationName();
		Long certifierType = certDefn.getMainReviewerId();
		boolean incremental = certDefn.getIncremental();
		Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		Date certificationPeriod = certDefn.getCertificationPeriod();
		Date certificationEndDate = certDefn.getCertificationEndDate();
		IDCConfiguration configuration = certDefn.getConfiguration();

		// The configuration should have already been loaded
		if (configuration == null) {
			try {
				configuration = this.loadCertificationConfiguration();
			} catch (Exception e) {
				// Exception ignored;
				logger.log(Level.SEVERE, "-----> Could not load certification configuration, using default", e);
			}
			if (configuration == null) {
				configuration = new IDCConfiguration();
			}
		}

		List<Long> certificationIds = new ArrayList<Long>();

		if (certifierType == null || certifierType == 0L) {
			logger.warning("No certifications created. Invalid certifierType. certificationName = " + certificationName
					+ " certifierType = " + certifierType);
			return certificationIds;
		}

		// User ids come from the given user objects, and the risk filter runs before the reviewer
		// branch is chosen.
		Set<Long> userIdSet = new HashSet<Long>(certificationUtil.getUserIdsFromUserList(userList));
		// Remove non high risk UserIds if option is selected
		userIdSet = filterHighRiskUserIds(userIdSet, configuration, "Selected users", null);

		// No users left after the risk filter: nothing is created and no context message is added.
		if (userIdSet == null || userIdSet.size() == 0) {
			return certificationIds;
		}

		// A positive id names one reviewer for all remaining users.
		if (certifierType > 0) {

			// A reviewer is specified. Get the corresponding user.
			User certifier = certificationUtil.getUser(certifierType);
			if (certifier != null) {
				createUserEntitlementCertifications(certificationName, certifier, null, incremental,
						incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
						configuration, certificationCreator, certificationIds, userIdSet, context);
			} else {
				logger.warning("No certifications created. Error retrieving reviewer information using user key = "
						+ certifierType);
			}

		} else if (CertificationConstants.CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER.equals(certifierType)) {

			// Manager id to the users in the organizations that manager runs; each manager is
			// added to certifiers once, when first seen.
			Map<Long, Set<Long>> managerToUsersMap = new HashMap<Long, Set<Long>>();
			Set<User> certifiers = new HashSet<User>();

			for (Long userId : userIdSet) {
				User user = certificationUtil.getUser(userId);
				if (user == null) {
					continue;
				}

				List<Organization> organizations = certificationUtil.getOrganizationsByUser(user);
				if (organizations == null) {
					continue;
				}

				for (Organization organization : organizations) {
					if (organization == null) {
						continue;
					}

					List<Long> organizationManagers = certificationUtil.getOrganizationManagersAsList(organization
							.getId());
					if (organizationManagers != null && organizationManagers.size() != 0) {

						for (Long managerId : organizationManagers) {
							User manager = certificationUtil.getUser(managerId);
							if (manager == null) {
								// Could not find manager for business unit
								context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030010", new String[] {
										organization.getName(), String.valueOf(managerId) }));
							} else {
								Set<Long> _userIds = managerToUsersMap.get(manager.getId());
								if (_userIds == null) {
									_userIds = new HashSet<Long>();
									managerToUsersMap.put(manager.getId(), _userIds);
									certifiers.add(manager);
								}
								_userIds.add(user.getId());
							}
						}
					} else {
						// Could not create certification for organization
						// No manager found
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030009",
								new String[] { organization.getName() }));
					}
				}
			}

			for (User certifier : certifiers) {
				if (certifier == null) {
					continue;
				}
				if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
					return certificationIds;
				}
				createUserEntitlementCertifications(certificationName, certifier, null, incremental,
						incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
						configuration, certificationCreator, certificationIds, managerToUsersMap.get(certifier.getId()),
						context);
			}

		} else if (CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER.equals(certifierType)) {

			// This mode reads the manager key straight from each user object instead of looking
			// users up, and fetches all managers in one getUsers call; stop watches time both
			// steps for FINE logging.
			final StopWatch swManagerToUsersMap = new StopWatch();
			swManagerToUsersMap.start("managersToUserMap");
			logger.fine("---> Started populating the managerToUserMap.");
			Map<Long, Set<Long>> managerToUsersMap = new HashMap<Long, Set<Long>>();
			final Set<Long> certifierIds = new HashSet<Long>();

			for (oracle.iam.identity.usermgmt.vo.User oimUser : userList) {

				// Users without an id are skipped.
				Long userId = (oimUser.getId() != null ? Long.valueOf(oimUser.getId()) : null);
				if (userId == null) {
					continue;
				}

				// A user with no manager key is reported with IAM-8030013 and left out.
				Long managerId = (oimUser.getManagerKey() != null ? Long.valueOf(oimUser.getManagerKey()) : null);
				if (managerId == null) {
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030013",
							new String[] { oimUser.getDisplayName() }));
					continue;
				}

				// Example: users 5 and 7 with manager key 9 give {9: {5, 7}} and one entry 9 in
				// certifierIds.
				Set<Long> tmpUserIds = managerToUsersMap.get(managerId);
				if (tmpUserIds == null) {
					tmpUserIds = new HashSet<Long>();
					managerToUsersMap.put(managerId, tmpUserIds);
					certifierIds.add(managerId);
				}
				tmpUserIds.add(Long.valueOf(oimUser.getId()));

			}
			swManagerToUsersMap.stop();
			logger.fine("---> Finished populating the managerToUserMap." + swManagerToUsersMap.shortSummary()
					+ swManagerToUsersMap.prettyPrint());

			final StopWatch swManagerList = new StopWatch();
			swManagerList.start("managersList");
			logger.fine("---> Started populating the manager list.");
			// All attributes are requested for the managers in a single batch call.
			List<User> certifiers = certificationUtil.getUsers(new ArrayList<Long>(certifierIds),
					userService.getAllUserAttributes(), null);
			swManagerList.stop();
			logger.fine("---> Finished populating the manager list." + swManagerList.shortSummary()
					+ swManagerList.prettyPrint());

			logger.fine("---> Total Time for user manager look up: "
					+ (swManagerList.getTotalTimeMillis() + swManagerToUsersMap.getTotalTimeMillis()) + " millis.");

			// Each manager fetched is matched back to their users by id through managerToUsersMap.
			for (User certifier : certifiers) {
				if (certifier == null) {
					continue;
				}
				if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
					return certificationIds;
				}
				createUserEntitlementCertifications(certificationName, certifier, null, incremental,
						incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
						configuration, certificationCreator, certificationIds, managerToUsersMap.get(certifier.getId()),
						context);
			}

		} else if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)) {

			// The plugin receives the user ids left after the risk filter.
			Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = getCustomReviewersMap(
					certDefn, userIdSet);
			Map<Long, Set<Long>> reviewersToUsersMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.USER);

			if (reviewersToUsersMap == null || reviewersToUsersMap.isEmpty()) {
				logger.warning("No certifications created. Unable to get ReviewersToUsers map for CustomReview class = "
						+ certDefn.getCustomReviewerClassName());
				return certificationIds;
			}

			for (Long reviewerId : reviewersToUsersMap.keySet()) {
				User reviewer = certificationUtil.getUser(reviewerId);
				if (reviewer == null) {
					continue;
				}

				if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName)) {
					return certificationIds;
				}
				createUserEntitlementCertifications(certificationName, reviewer, null, incremental,
						incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
						configuration, certificationCreator, certificationIds,
						reviewersToUsersMap.get(reviewer.getId()), context);
			}

		} else {
			// Non-positive values other than the known types end here with a warning and an empty
			// list.
			logger.warning("No certifications created. Unknown certifierType: " + certifierType);
		}

		return certificationIds;
	}

	/**
	 * Loads the custom reviewer plugin named in the definition and asks it to assign the given
	 * item ids to reviewers. The plugin point is chosen by certification type: 3 uses the user, 12
	 * the role, 16 the application instance and 32 the entitlement custom reviewer interface; any
	 * other type returns an empty map. A missing class name, no items, a null instance or a
	 * PluginException all return an empty map, which every caller treats as no certifications.
	 */
	private Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> getCustomReviewersMap(
			CertificationDefinition certDefn, Set<Long> itemIdSet) {

		// Collections.emptyMap is immutable; callers only read from the result.
		if (certDefn == null || itemIdSet == null || itemIdSet.isEmpty()) {
			return Collections.emptyMap();
		}

		String customReviewerClassStr = certDefn.getCustomReviewerClassName();
		if (customReviewerClassStr == null || customReviewerClassStr.isEmpty()) {
			return Collections.emptyMap();
		}

		Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> retMap = new HashMap<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>>();

		String pluginPointId = null;
		// Unboxed by the switch below, so a null certification type throws NullPointerException
		// there.
		Integer certType = certDefn.getCertificationType();
		// Select the plugin point for the certification type
		switch (certType) {
		case 3:
			pluginPointId = UserCertificationCustomReviewer.class.getName();
			break;
		case 12:
			pluginPointId = RoleCertificationCustomReviewer.class.getName();
			break;
		case 16:
			pluginPointId = ApplicationInstanceCertificationCustomReviewer.class.getName();
			break;
		case 32:
			pluginPointId = EntitlementCertificationCustomReviewer.class.getName();
			break;
		default:
			return retMap;
		}

		CertificationCustomReviewer customReviewerPluginInstance = null;
		PluginRegistry pluginRegistry = null;
		Map metaMap = null;
		try {
			logger.fine("Getting CertificationCustomReviewer plugin instance using PluginPointId: " + pluginPointId
					+ " and PluginId: " + customReviewerClassStr);
			pluginRegistry = PluginFramework.getPluginRegistry();

			// The plugin descriptor is read only for its metadata, which is logged at FINE and
			// later given to the instance.
			Plugin customReviewerPlugin = pluginRegistry.getPlugin(pluginPointId, customReviewerClassStr);
			if (customReviewerPlugin != null) {
				logger.fine("Found CertificationCustomReviewer plugin");
				metaMap = customReviewerPlugin.getMetadata();
				if (metaMap != null) {
					logger.fine("Found CertificationCustomReviewer metadata map");
					for (Object key : metaMap.keySet()) {
						Object value = metaMap.get(key);
						logger.fine("  metaMap key: " + key + " value: " + value);
					}
				}
			}

			// The instance is looked up by the same plugin point and class name; a null here ends
			// with an empty map.
			customReviewerPluginInstance = (CertificationCustomReviewer) pluginRegistry.getPluginInstance(pluginPointId,
					customReviewerClassStr);
			if (customReviewerPluginInstance == null) {
				logger.warning("No certifications will be created. CustomReviewerPlugin instance was null for PluginId: "
						+ customReviewerClassStr);
				return retMap;
			}

			logger.fine("Got CertificationCustomReviewer plugin instance using PluginPointId: "
					+ UserCertificationCustomReviewer.class.getName() + " and PluginId: " + customReviewerClassStr);
		} catch (PluginException ex) {
			logger.warning("No certifications created. Caught PluginException: " + ex);
			return retMap;
		}

		// The metadata is passed on even when no descriptor or metadata was found, in which case
		// it is null.
		customReviewerPluginInstance.setMetadataMap(metaMap);
		// The plugin's own map, keyed by reviewer id type, is returned unchanged to the caller.
		retMap = customReviewerPluginInstance.getCustomReviewerMap(certDefn, itemIdSet);
		return retMap;
	}

	/**
	 * Counterpart of createApplicationCertifications for user certifications. When
	 * self-certification is disallowed and the reviewer is among the users, the reviewer is
	 * removed from userIds in place and handed to an alternate reviewer in a separate
	 * certification, then the main certification is created. SuperRuntimeException adds
	 * IAM-8030007 plus the exception's own localized error; any other exception adds IAM-8030007
	 * plus its toString. Nothing is rethrown.
	 */
	private void createUserEntitlementCertifications(String certificationName, User certifier, Long businessUnitId,
			boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus,
			Date certificationPeriod, Date certificationEndDate, IDCConfiguration configuration,
			String certificationCreator, List<Long> certificationIds, Set<Long> userIds, CertificationCreationContext context) {

		try {

			// Create an extra certification for the reviewer if the global user
			// which is the certifier has direct entitlement that will be part
			// of the team certification
			if (configuration.isDisallowSelfCertification() && userIds.contains(certifier.getId())) {

				// A missing alternate throws InvalidArgumentException, which the general catch
				// below reports; the reviewer then gets no certification at all.
				User alternateCertifier = findAlternateReviewerToAvoidSelfCertification(certifier, configuration,
						certificationName);
				if (alternateCertifier != null) {

					// The caller's set is changed here; for a manager-to-users map entry this also
					// removes the reviewer from that entry.
					userIds.remove(certifier.getId());
					createAlternateUserEntitlementCertification(certificationName, alternateCertifier, certifier,
							certificationPeriod, certificationEndDate, businessUnitId, configuration,
							certificationCreator, certificationIds, context);
				}
			}

			// Created after the alternate certification, so the alternate id comes first in
			// certificationIds.
			IdentityCertification idc = userCertificationHelper.createUserCertification(certificationName, certifier,
					incremental, incrementalBaseDate, incrementalWithPreviousStatus, businessUnitId,
					certificationPeriod, certificationEndDate, userIds, configuration, certificationCreator, context);

			if (idc != null) {
				certificationIds.add(idc.getId());
			}

		} catch (SuperRuntimeException e) {
			context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030007", new String[] { certificationName,
					certifier.getFullName() }));
			context.addMessage(LRB.DEFAULT.getString(e.getErrorCode(), e.getErrorData()));
			logger.log(Level.SEVERE, "Error while creating certification " + certificationName, e);
		} catch (Exception ex) {
			String msg = LRB.getLocalizedStringByServerLocale("IAM-8030007", new String[] { certificationName,
					certifier.getFullName() });
			context.addMessage(msg);
			context.addMessage(ex.toString());
			logger.log(Level.SEVERE, "Error while creating certification " + certificationName, ex);
		}
	}

	/**
	 * Single-user certification under the alternate reviewer. It is always non-incremental, and
	 * exceptions go to the caller's catch.
	 */
	private void createAlternateUserEntitlementCertification(String certificationName, User certifierManager,
			User globalUser, Date certificationPeriod, Date certificationEndDate, Long businessUnitId,
			IDCConfiguration configuration, String certificationCreator, List<Long> certificationIds,CertificationCreationContext context) throws InvalidArgumentException,
			AlreadyExistsException, CertificationServiceException {

		Set<Long> alternateUserIds = new HashSet<Long>();
		alternateUserIds.add(globalUser.getId());

		IdentityCertification idc = userCertificationHelper.createUserCertification(certificationName, certifierManager,
				false, null, false, businessUnitId, certificationPeriod, certificationEndDate, alternateUserIds,
				configuration, certificationCreator, context);
		if (idc != null) {
			certificationIds.add(idc.getId());
		}
	}

	/**
	 * When isAllowMultipleCertifiers() is false, the caller's list is cut down in place to its
	 * first entry; otherwise it is left as it is. The list must be non-empty and modifiable. Every
	 * caller checks its size before calling.
	 */
	private void checkAllowMultipleCertifiers(List<Long> organizationManagers, IDCConfiguration configuration) {

		if (!configuration.isAllowMultipleCertifiers()) {
			// Keep only the first certifier.
			Long firstManagerId = organizationManagers.get(0);
			// Example: managers [4, 8, 11] become [4]. Clearing and re-adding keeps the caller's
			// list object, so the caller's loop sees the shortened list.
			organizationManagers.clear();
			organizationManagers.add(firstManagerId);
		}
	}

	/**
	 * Chooses who reviews a reviewer's own items. The configured alternate id decides: the
	 * GLOBAL_USER_MANAGER constant means the reviewer's manager; any other id names a user, and if
	 * that user is the reviewer, that user's manager is used instead. Never returns null: a
	 * missing id throws IAM-8010022, a missing manager IAM-8010023, an unknown configured user
	 * IAM-8010024, and a missing manager for a configured user who is the reviewer IAM-8010022.
	 * Example: configured id 50, reviewer 50, manager of 50 is 60, so 60 is returned.
	 */
	private User findAlternateReviewerToAvoidSelfCertification(User certifier, IDCConfiguration configuration,
			String certificationName) throws InvalidArgumentException {

		final String METHODNAME = "findAlternateReviewerToAvoidSelfCertification";
		Long alternateCertifierId = configuration.getAlternateCertifierId();
		if (null == alternateCertifierId) {
			final InvalidArgumentException ex = new InvalidArgumentException("IAM-8010022",
					new String[] { certificationName });
			logger.throwing(CLASSNAME, METHODNAME, ex);
			throw ex;
		}
		User alternateCertifier;
		if (CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER.equals(alternateCertifierId)) {
			User certifierManager = certificationUtil.getUser(certifier.getManagerId());
			if (null == certifierManager) {
				final InvalidArgumentException ex = new InvalidArgumentException("IAM-8010023", new String[] {
						certificationName, certifier.getFirstName() });
				logger.throwing(CLASSNAME, METHODNAME, ex);
				throw ex;
			}
			alternateCertifier = certifierManager;

		} else {
			alternateCertifier = certificationUtil.getUser(configuration.getAlternateCertifierId());
			if (null == alternateCertifier) {
				final InvalidArgumentException ex = new InvalidArgumentException("IAM-8010024", new String[] {
						certificationName, configuration.getAlternateCertifierId().toString() });
				logger.throwing(CLASSNAME, METHODNAME, ex);
				throw ex;
			} else if (alternateCertifier.getId().equals(certifier.getId()))

			{
				User alternateCertifierManager = certificationUtil.getUser(alternateCertifier.getManagerId());
				if (null == alternateCertifierManager) {
					final InvalidArgumentException ex = new InvalidArgumentException("IAM-8010022",
							new String[] { certificationName });
					logger.throwing(CLASSNAME, METHODNAME, ex);
					throw ex;
				}
				alternateCertifier = alternateCertifierManager;
			}
		}
		return alternateCertifier;
	}

	/**
	 * Returns the users present in both sets. When nothing is removed the input set object itself
	 * is returned, otherwise a new set, so callers that change the result may change their input
	 * too. Example: {1, 2, 3} with filter {1, 2, 3, 4} returns the input set; with filter {2} it
	 * returns a new set {2} and logs that 2 were filtered out.
	 */
	private Set<Long> filterEventListenerUserIds(Set<Long> userIds, Set<Long> userIdFilter) {

		Set<Long> filteredUserIds = new HashSet<Long>();
		// Keep only userIds that are in the filter
		for (Long id : userIds) {
			if (userIdFilter.contains(id)) {
				filteredUserIds.add(id);
			}
		}

		// Equal sizes mean every id passed the filter.
		if (filteredUserIds.size() == userIds.size()) {
			// Nothing was filtered out
			return userIds;
		}

		logger.log(Level.FINE, userIds.size() - filteredUserIds.size()
				+ " userIds were filtered out by event listener");
		return filteredUserIds;
	}

	/**
	 * Narrows users to those with high risk in the area chosen by getCertifyUsers: 1 summaries, 2
	 * roles, 3 resources, 4 entitlements, each through the matching userService filter. Any other
	 * value returns the input set unchanged. When the result is null or empty a warning is logged,
	 * built from msg1 and the optional msg2, and each caller decides whether to stop.
	 */
	private Set<Long> filterHighRiskUserIds(Set<Long> userIds, IDCConfiguration configuration, String msg1, String msg2) {

		Set<Long> retUserIds = userIds;
		int certifyUsers = configuration.getCertifyUsers();
		String msg = null;
		switch (certifyUsers) {
		case 1:
			retUserIds = userService.filterHighRiskSummaryUserIds(userIds);
			msg = "summaries to certify.";
			break;
		case 2:
			retUserIds = userService.filterHighRiskRoleUserIds(userIds);
			msg = "roles to certify.";
			break;
		case 3:
			retUserIds = userService.filterHighRiskResourceUserIds(userIds);
			msg = "resources to certify.";
			break;
		case 4:
			retUserIds = userService.filterHighRiskEntitlementUserIds(userIds);
			msg = "entitlements to certify.";
			break;
		}
		if (retUserIds == null || retUserIds.size() == 0) {
			StringBuilder tmpMsg = new StringBuilder(msg1);
			if (msg2 != null) {
				tmpMsg.append(msg2);
				tmpMsg.append(" does not contain users with high risk " + msg);
			} else {
				tmpMsg.append(" do not contain users with high risk " + msg);
			}
			logger.warning(tmpMsg.toString());
		}
		return retUserIds;
	}

	/**
	 * @param ruleSetName
	 * @return
	 * @throws CertificationEngineException
	 */
	public EventListener loadEventListenerByRuleSetName(String ruleSetName) throws CertificationEngineException {

		final String METHODNAME = "loadEventListenerByRuleSetName";
		EventListener listener = null;
		try {
			// Any failure, checked or runtime, is logged and rethrown as
			// CertificationEngineException; a null listener from the manager is returned as null.
			listener = eventListenerManager.getEventListenerByRuleSetName(ruleSetName);
		} catch (Exception e) {
			final CertificationEngineException ex = CertificationUtil.logAndConstructServerException(CLASSNAME,
					METHODNAME, e);
			throw ex;
		}
		return listener;
	}

	/**
	 * @param modUser
	 * @throws CertificationEngineException
	 */
	public void processModifiedUser(ModifiedUser modUser) throws CertificationEngineException {
		final String METHODNAME = "processModifiedUser";
		try {
			// Handled entirely by the OBR manager; this class adds only the exception wrapping.
			obrManager.processModifiedUser(modUser);
		} catch (Exception e) {
			final CertificationEngineException ex = CertificationUtil.logAndConstructServerException(CLASSNAME,
					METHODNAME, e);
			throw ex;
		}
	}

	/**
	 * @param ruleSetName
	 * @return
	 * @throws CertificationEngineException
	 */
	public Integer getTriggerDataCountByRuleSetName(String ruleSetName) throws CertificationEngineException {
		final String METHODNAME = "getTriggerDataCountByRuleSetName";
		try {
			// Same wrapping as the other OBR calls: every failure becomes
			// CertificationEngineException.
			return obrManager.getTriggerDataCountByRuleSetName(ruleSetName);
		} catch (Exception e) {
			final CertificationEngineException ex = CertificationUtil.logAndConstructServerException(CLASSNAME,
					METHODNAME, e);
			throw ex;
		}
	}

	/**
	 * @param ruleSetName
	 * @return
	 * @throws CertificationEngineException
	 */
	public List<EventTriggerData> getTriggerDataByRuleSetName(String ruleSetName) throws CertificationEngineException {

		final String METHODNAME = "getTriggerDataByRuleSetName";
		try {
			// The list comes straight from the OBR manager; failures are wrapped as above.
			return obrManager.getTriggerDataByRuleSetName(ruleSetName);
		} catch (Exception e) {
			final CertificationEngineException ex = CertificationUtil.logAndConstructServerException(CLASSNAME,
					METHODNAME, e);
			throw ex;
		}
	}

	/**
	 * @return
	 * @throws CertificationEngineException
	 */
	public List<String> getRuleSetNamesFromTriggerData() throws CertificationEngineException {
		final String METHODNAME = "getRuleSetNamesFromTriggerData";
		try {
			// Rule set names come from the stored trigger data; failures are wrapped as above.
			return obrManager.getRuleSetNamesFromTriggerData();
		} catch (Exception e) {
			final CertificationEngineException ex = CertificationUtil.logAndConstructServerException(CLASSNAME,
					METHODNAME, e);
			throw ex;
		}
	}

	public void deleteTriggerDataByRuleSetName(String ruleSetName) throws CertificationEngineException {
		final String METHODNAME = "deleteTriggerDataByRuleSetName";
		try {
			// Deletion is left to the OBR manager; failures are wrapped as above.
			obrManager.deleteTriggerDataByRuleSetName(ruleSetName);
		} catch (Exception e) {
			final CertificationEngineException ex = CertificationUtil.logAndConstructServerException(CLASSNAME,
					METHODNAME, e);
			throw ex;
		}
	}

	/**
	 * Returns true only when the context carries a creation task whose stop flag is set; a context
	 * without a task never stops. The stop is logged with IAM-8030134 under the caller's method
	 * name, and callers then return the ids gathered so far.
	 */
	private boolean jobStopped(CertificationCreationContext context, String methodName, String certifierName,
			String certName) {
		TaskSupport taskObj = context.getCertificationCreationTask();
		if (taskObj != null && taskObj.isStop()) {
			// log message and report that the job was stopped
			logger.logp(Level.WARNING, this.getClass().getName(), methodName,
					LRB.getLocalizedStringByServerLocale("IAM-8030134", new String[] { certifierName, certName }));
			return true;
		}
		return false;
	}

	/**
	 * Each setter below only stores its collaborator; the create methods assume all of them have
	 * been set before they run.
	 */
	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	public void setOrganizationService(OrganizationService organizationService) {
		this.organizationService = organizationService;
	}

	public void setCertificationUtil(CertificationUtil idcUtil) {
		// Also handed to the parent, so both classes work with one CertificationUtil.
		super.setCertificationUtil(idcUtil);
		this.certificationUtil = idcUtil;
	}

	public void setApplicationCertificationHelper(ApplicationCertificationHelper applicationCertificationHelper) {
		this.applicationCertificationHelper = applicationCertificationHelper;
	}

	public void setAccountService(AccountService accountService) {
		this.accountService = accountService;
	}

	public void setDataOwnerCertificationHelper(DataOwnerCertificationHelper dataOwnerCertificationHelper) {
		this.dataOwnerCertificationHelper = dataOwnerCertificationHelper;
	}

	public void setRoleService(RoleService roleService) {
		this.roleService = roleService;
	}

	public void setRoleCertificationHelper(RoleCertificationHelper roleCertificationHelper) {
		this.roleCertificationHelper = roleCertificationHelper;
	}

	public void setUserCertificationHelper(UserCertificationHelper userCertificationHelper) {
		this.userCertificationHelper = userCertificationHelper;
	}

	public void setObrManager(OBRManager obrManager) {
		this.obrManager = obrManager;
	}
	
	public void setEventListenerManager(EventListenerManager eventListenerManager) {
		// Also handed to the parent, so both classes share one EventListenerManager.
		super.setEventListenerManager(eventListenerManager);
		this.eventListenerManager = eventListenerManager;
	}

}
