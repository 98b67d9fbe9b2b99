/*
 * Manages system properties: creating, modifying and deleting them, looking them up, and searching
 * them. Each of the three write methods first checks the caller's permission through AccessUtils,
 * then validates through SystemConfigurationUtil. It then runs a CREATE, MODIFY or DELETE
 * orchestration on the entity type "SystemProperty" through the platform OrchestrationEngine. The
 * shared SystemPropertyRepository cache is updated only after the orchestration returns a key.
 * Reads go straight to that repository, and the two search methods turn raw database rows into
 * value objects, filling in allowed values from the cached property with the same keyword.
 */
package oracle.iam.conf.impl;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.InvalidDataLevelException;
import oracle.iam.conf.exception.InvalidSearchOptionException;
import oracle.iam.conf.exception.InvalidSystemPropertyValueException;
import oracle.iam.conf.exception.MissingRequiredValueException;
import oracle.iam.conf.exception.NoSuchSystemPropertyExistException;
import oracle.iam.conf.exception.StaleDataException;
import oracle.iam.conf.exception.SystemConfigurationManagementException;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.exception.SystemPropertyAlreadyExistException;
import oracle.iam.conf.impl.util.AccessUtils;
import oracle.iam.conf.impl.util.SystemConfigurationUtil;
import oracle.iam.conf.repository.SystemPropertyRepository;
import oracle.iam.conf.resources.LRB;
import oracle.iam.conf.vo.SearchResult;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.conf.vo.SystemPropertyAllowedValue;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Implementation of SystemConfigurationService
 * 
 */
public class SystemConfigurationServiceImpl implements
		SystemConfigurationService {

	/**
	 * Creates a system property
	 * 
	 * @param sysProp
	 *            the system property to create
	 * @return key of the created system property, 0 if none was created
	 */

	@Override
	public long addSystemProperty(SystemProperty sysProp)
			throws SystemConfigurationManagementException,
			SystemPropertyAlreadyExistException,
			MissingRequiredValueException, SystemConfigurationServiceException {
 
        // The trace entry logs the whole property as the only argument, before any permission
        // check.
        ConfigurationSupport.LOGGER.entering(this.getClass().getName(), "addSystemProperty", new Object[] { sysProp });

        // Permission is checked before any validation or trimming, using the current user's key
        // from the request context and the CREATE action. A denied caller gets the IAM-1060006
        // message built from the user and the action id, and nothing is changed.
        if (!AccessUtils.checkOperationAccess(ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()).toString(),
        		PolicyConstants.Resources.SYSTEM_PROPERTIES, PolicyConstants.SystemPropertiesActions.CREATE)) {
            throw new SystemConfigurationManagementException(LRB.DEFAULT.getString("IAM-1060006",
            		new Object[] { ContextManager.getOIMUser(), PolicyConstants.SystemPropertiesActions.CREATE.getId() }));
        }

		// Stays 0 unless the orchestration below runs and returns a key, so a property judged not
		// creatable gives a return value of 0 and no error.
		long sysPropertyKey = 0;
		boolean creatable = false;
		try {
			// A duplicate keyword arrives as SystemPropertyAlreadyExistException. It is logged and
			// rethrown with the localized IAM-1060001 text, keeping the original as its cause.
			creatable = SystemConfigurationUtil.isCreatable(sysProp);
		} catch (SystemPropertyAlreadyExistException e) {
			final Object[] params = { sysProp.getPtyKeyword() };
			ConfigurationSupport.LOGGER.log(Level.SEVERE,
					"IAM-1060001", params);
			throw new SystemPropertyAlreadyExistException(LRB.DEFAULT.getString(
					"IAM-1060001",
					params), e);
		}
		
		// Trimming happens after isCreatable, so the check sees the raw input: a keyword " X " is
		// checked as given and then stored as "X".
		if (sysProp.getPtyName() != null) {
			sysProp.setPtyName(sysProp.getPtyName().trim());
		}
		
		if (sysProp.getPtyKeyword() != null) {
			sysProp.setPtyKeyword(sysProp.getPtyKeyword().trim());
		}

		// If either the creator or the updater is missing, both are overwritten with the current
		// user's hash key. A supplied creator is therefore replaced when only the updater is null.
		if (null == sysProp.getPtyCreateby()
				|| null == sysProp.getPtyUpdateby()) {
			/**
			 * Key of the current user, taken from the context
			 */
			final String userKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.HASHKEY.getKey());
			sysProp.setPtyCreateby(userKey);
			sysProp.setPtyUpdateby(userKey);
		}

		if (creatable) {

			// The orchestration is addressed to the entity type "SystemProperty" with operation
			// CREATE. The property travels under the parameter name "systemProperty".
			OrchestrationTarget target = new EntityOrchestration("SystemProperty");
			Orchestration orchChange = new Orchestration("CREATE", true, target);
			orchChange.addParameter("systemProperty", sysProp);

			/**
			 * Boot Orchestration now
			 */
			OrchestrationEngine engine = (OrchestrationEngine) Platform.getService(OrchestrationEngine.class);
			// The returned process id is the handle used on the next lines to ask the engine why
			// the run failed, if it did.
			OrchestrationResult result = engine.orchestrate(orchChange);

			// Only an EventFailedException whose cause is a SystemConfigurationServiceException is
			// rethrown. Any other failure reason lets the method go on to parse the key.
			Throwable exception = engine.getFailureReason(result.getProcessId());
			if (null != exception && exception instanceof EventFailedException) {
				exception = exception.getCause();
				if (null != exception
						&& exception instanceof SystemConfigurationServiceException) {
					throw new SystemConfigurationServiceException(exception
							.getMessage(), exception);
				}
			}
			// The result is parsed after the failure check above, so it must be a decimal string,
			// e.g. "1042" gives key 1042.
			sysPropertyKey =    Long.valueOf((String)result.getResult());

		}

		/**
		 * A key was returned for the persisted System Property, so the
		 * repository cache is updated directly.
		 */

		if (sysPropertyKey > 0) {
			// The cache is written only after a positive key, so a property that was not
			// creatable, or came back with key 0, never enters the cache.
			SystemPropertyRepository repository = SystemPropertyRepository
					.getInstance();
			/** Set the key returned from DB */
			sysProp.setId(sysPropertyKey+"");
			// The key is stored as its decimal string before caching, so key 1042 gives id "1042"
			// on the cached copy.
			repository.addSystemPropertyToCache(sysProp);
		}

		// The key is logged at FINE even when it is 0.
		ConfigurationSupport.LOGGER.log(Level.FINE, "System Property Key : " + sysPropertyKey);

		return sysPropertyKey;
	}

	/**
	 * Update system property
	 * 
	 * @param sysPropUI
	 *            the system property with the new values
	 * @param timeStamp
	 *            Last updated TimeStamp
	 */

	@Override
	public void updateSystemProperty(SystemProperty sysPropUI, Date timeStamp)
			throws SystemConfigurationManagementException,
			NoSuchSystemPropertyExistException, SystemPropertyAlreadyExistException,
			StaleDataException, InvalidDataLevelException,
			InvalidSystemPropertyValueException, MissingRequiredValueException,
			SystemConfigurationServiceException {

        // Logs both the property and the caller's timestamp, which the update check uses to spot
        // stale data.
        ConfigurationSupport.LOGGER.entering(this.getClass().getName(), "updateSystemProperty", new Object[] { sysPropUI, timeStamp });

       

		// Trimmed copies are kept in locals, and sysPropUI itself is left untouched until
		// validation has passed. isUpdatable therefore sees the raw keyword, value and name.
		String keyword = sysPropUI.getPtyKeyword();
		if (null != keyword) {
			keyword = keyword.trim();
		}

		String value = sysPropUI.getPtyValue();
		if (null != value) {
			value = value.trim();
		}

		String name = sysPropUI.getPtyName();
		if (null != name) {
			name = name.trim();
		}

        boolean updatable = false;
		SystemPropertyRepository repository = SystemPropertyRepository.getInstance();

		// The stored copy is looked up by id, before the permission check. If no copy is found,
		// dbPtyKeyword stays "", and that value is what later reaches the cache update.
		SystemProperty sysPropDB = repository.getSystemPropertyByID(sysPropUI.getId());
		String dbPtyKeyword = "";
		if (null != sysPropDB) {
			dbPtyKeyword = sysPropDB.getPtyKeyword();
		}

		// MODIFY permission is required, and a denial uses the same message key as create with the
		// MODIFY action id.
		if (!AccessUtils.checkOperationAccess(ContextManager.getUserPreference(
				ContextManager.USERDETAILS.KEY.getKey()).toString(),
				PolicyConstants.Resources.SYSTEM_PROPERTIES,
				PolicyConstants.SystemPropertiesActions.MODIFY)) {
            throw new SystemConfigurationManagementException(LRB.DEFAULT.getString("IAM-1060006",
            		new Object[] { ContextManager.getOIMUser(), PolicyConstants.SystemPropertiesActions.MODIFY.getId() }));
        }

        try {
            // isUpdatable compares the incoming property with the stored copy and the timestamp.
            // Each of its five checked exceptions is logged at SEVERE and rethrown as the same
            // type, with its own message key and the keyword as parameter.
            updatable = SystemConfigurationUtil.isUpdatable(sysPropUI, sysPropDB, timeStamp);
        }catch (InvalidDataLevelException idle) {
            final Object[] params = { sysPropUI.getPtyKeyword() };
            ConfigurationSupport.LOGGER.log(Level.SEVERE, "IAM-1060002", params);
            throw new InvalidDataLevelException(LRB.DEFAULT.getString("IAM-1060002",
                    params), idle);

        } catch (SystemPropertyAlreadyExistException e) {
            final Object[] params = { sysPropUI.getPtyKeyword() };
            ConfigurationSupport.LOGGER.log(Level.SEVERE, "IAM-1060011", params);
            throw new SystemPropertyAlreadyExistException(LRB.DEFAULT.getString(
            		"IAM-1060011",
                    params), e);
        } catch (NoSuchSystemPropertyExistException nse) {
            final Object[] params = { sysPropUI.getPtyKeyword() };
            ConfigurationSupport.LOGGER.log(Level.SEVERE, "IAM-1060003", params);
            throw new NoSuchSystemPropertyExistException(LRB.DEFAULT.getString(
            		"IAM-1060003",
                    params), nse);
        } catch (StaleDataException sse) {
            final Object[] params = { sysPropUI.getPtyKeyword() };
            ConfigurationSupport.LOGGER.log(Level.SEVERE, "IAM-1060004", params);
            throw new StaleDataException(LRB.DEFAULT.getString(
            		"IAM-1060004",
                    params), sse);
        } catch (InvalidSystemPropertyValueException e) {
            final Object[] params = { sysPropUI.getPtyKeyword() };
            ConfigurationSupport.LOGGER.log(Level.SEVERE, "IAM-1060007", params);
            throw new InvalidSystemPropertyValueException(LRB.DEFAULT.getString(
            		"IAM-1060007",
                    params), e);
        }

        // When isUpdatable returns false without throwing, the method returns quietly: no
        // orchestration runs and the cache is not touched.
        if (updatable) {

            // The trimmed values are written back only now, so the orchestration receives them,
            // for example name "  Foo " becomes "Foo".
            sysPropUI.setPtyKeyword(keyword);
            sysPropUI.setPtyValue(value);
            sysPropUI.setPtyName(name);

            // Only the updater is filled in on modify; the creator field is left as supplied.
            if (null == sysPropUI.getPtyUpdateby()) {
                /**
                 * Key of the current user, taken from the context
                 */
                final String userKey = (String) ContextManager.getUserPreference(
                		ContextManager.USERDETAILS.HASHKEY.getKey());
                sysPropUI.setPtyUpdateby(userKey);
            }
            /**
             * Modification needs the row version. If it is not set, take it
             * from the database before we actually update.
             */
            if (null == sysPropUI.getPtyRowver() && null != sysPropDB
                    && null != sysPropDB.getPtyRowver()) {
            	sysPropUI.setPtyRowver(sysPropDB.getPtyRowver());
			}

			/**
			 * All is well so just invoke orchestration
			 */

            OrchestrationTarget target = new EntityOrchestration("SystemProperty");
            // Same target and parameter name as create, but with the MODIFY operation.
            Orchestration orchChange = new Orchestration("MODIFY", true, target);
            orchChange.addParameter("systemProperty", sysPropUI);

            /**
             * Boot Orchestration now
             */
            OrchestrationEngine engine = (OrchestrationEngine) Platform.getService(OrchestrationEngine.class);
            OrchestrationResult result = engine.orchestrate(orchChange);

            // The failure reason is handled as in create. Only an EventFailedException caused by a
            // SystemConfigurationServiceException is rethrown, and any other reason falls through
            // to parsing the result.
            Throwable exception = engine.getFailureReason(result.getProcessId());
            if (null != exception && exception instanceof EventFailedException) {
                exception = exception.getCause();
                if (null != exception && exception instanceof SystemConfigurationServiceException) {
                    throw new SystemConfigurationServiceException(exception.getMessage(), exception);
                }
            }

			// The result must parse as a decimal string. A positive key replaces the id on
			// sysPropUI before the cache update, which also receives the keyword read before the
			// update.
			long sysPropertyKey = Long.valueOf((String) result.getResult());
			if (sysPropertyKey > 0) {
				sysPropUI.setId(sysPropertyKey + "");
				repository.updateSystemPropertyCache(sysPropUI, dbPtyKeyword);
			}
        }
	}

	/**
	 * Delete system property
	 * 
	 * @param keyword
	 *            System Property Keyword
	 * @param timeStamp
	 *            Last updated TimeStamp
	 * @return system property key
	 */

	@Override
	public long deleteSystemProperty(final String keyword, Date timeStamp)
			throws SystemConfigurationManagementException,
			NoSuchSystemPropertyExistException, StaleDataException,
			InvalidDataLevelException, InvalidSystemPropertyValueException,
			SystemConfigurationServiceException {

		// Unlike update, delete works from the keyword rather than an id.
		ConfigurationSupport.LOGGER.entering(this.getClass().getName(), "deleteSystemProperty",
				new Object[] { keyword, timeStamp });

		/**
		 * Check for the delete permission.
		 */
		if (!AccessUtils.checkOperationAccess(ContextManager.getUserPreference(
				ContextManager.USERDETAILS.KEY.getKey()).toString(),
				PolicyConstants.Resources.SYSTEM_PROPERTIES,
				PolicyConstants.SystemPropertiesActions.DELETE)) {
            // A denied DELETE uses the shared IAM-1060006 message with the DELETE action id.
            throw new SystemConfigurationManagementException(LRB.DEFAULT.getString("IAM-1060006",
            		new Object[] { ContextManager.getOIMUser(), PolicyConstants.SystemPropertiesActions.DELETE.getId() }));
        }

		// Stays false unless isDeletable returns true. In that case the method returns 0 without
		// orchestrating.
		boolean deletable = false;

		try {
			// Three exception types are mapped here. A data-level failure uses IAM-1060005, which
			// is a different key from the one update uses for the same exception type.
			deletable = SystemConfigurationUtil.isDeletable(keyword, timeStamp);
		} catch (InvalidDataLevelException idle) {
			final Object[] params = { keyword };
			ConfigurationSupport.LOGGER.log(Level.SEVERE, "IAM-1060005",
					params);
			throw new InvalidDataLevelException(LRB.DEFAULT.getString(
					"IAM-1060005", params), idle);

		} catch (NoSuchSystemPropertyExistException nse) {
			final Object[] params = { keyword };
			ConfigurationSupport.LOGGER.log(Level.SEVERE,
					"IAM-1060003", params);
			throw new NoSuchSystemPropertyExistException(LRB.DEFAULT.getString(
					"IAM-1060003",
					params), nse);
		} catch (StaleDataException sse) {
			final Object[] params = { keyword };
			ConfigurationSupport.LOGGER.log(Level.SEVERE,
					"IAM-1060004", params);
			throw new StaleDataException(LRB.DEFAULT.getString(
					"IAM-1060004",
					params), sse);
		}

		// Stays 0 unless a non-null id comes back from the orchestration.
		long sysPropertyKey = 0;

		if (deletable) {

			SystemProperty sysProp = null;
			SystemPropertyRepository repository = null;

			try {
				// Any exception during the lookup is wrapped as
				// SystemConfigurationServiceException with the not-found message, whatever its
				// real cause.
				repository = SystemPropertyRepository.getInstance();
				sysProp = repository.getSystemPropertyByKeyword(keyword);
			} catch (Exception e) {
				Object[] params = { keyword };
				ConfigurationSupport.LOGGER.log(Level.SEVERE,
						"IAM-1060003",
						params);
				throw new SystemConfigurationServiceException(LRB.DEFAULT
						.getString(
								"IAM-1060003",
								params), e);
			}

			OrchestrationTarget target = new EntityOrchestration(
					"SystemProperty");
			Orchestration orchChange = new Orchestration("DELETE", true, target);
			// The orchestration is given the keyword as held by the cached property, not the
			// caller's argument. Only that keyword, not the whole property, is passed under
			// "ptyKeyword".
			orchChange
					.addParameter("ptyKeyword", sysProp.getPtyKeyword());

			/**
			 * Boot Orchestration now
			 */
			OrchestrationEngine engine = (OrchestrationEngine) Platform
					.getService(OrchestrationEngine.class);
			OrchestrationResult result = engine.orchestrate(orchChange);
			// Unlike create and update, the result is read before the failure check, and a null
			// result is allowed: the key then stays 0 and the cache keeps the entry.
			String sysPropertyId = (String) result.getResult();

			Throwable exception = engine.getFailureReason(result.getProcessId());
			if (null != exception && exception instanceof EventFailedException) {
				exception = exception.getCause();
				if (null != exception
						&& exception instanceof SystemConfigurationServiceException) {
					throw new SystemConfigurationServiceException(exception
							.getMessage(), exception);
				}
			}

			if (null != sysPropertyId) {
				// The id string is parsed, for example "77" becomes 77, and only then is the
				// property removed from the cache.
				sysPropertyKey = Long.valueOf(sysPropertyId);
				repository.deleteFromSystemPropertyCache(sysProp);
			}

		}

		ConfigurationSupport.LOGGER.log(Level.FINE, "System Property Key : " + sysPropertyKey);

		// Returns 0 when the property was not deletable or no id came back.
		return sysPropertyKey;
	}

	/**
	 * List of System Propeties based on the search options
	 * 
	 * @param searchCriteria
	 * @return List of SearchResult objects
	 */

	@Override
	public List<SearchResult> search(SearchCriteria searchCriteria, int start,
			int end) throws InvalidSearchOptionException {

		// Only the criteria are logged; the paging bounds are not.
		ConfigurationSupport.LOGGER.entering(this.getClass().getName(), "search",
				new Object[] { searchCriteria });

		SystemPropertyRepository repository = SystemPropertyRepository
				.getInstance();
		// The repository returns a raw Vector of row maps keyed by column name. The start and end
		// bounds are passed through unchanged, so paging happens there.
		Vector systemProperties = repository
				.search(searchCriteria, start, end);
		List<SearchResult> searchResults = new ArrayList<SearchResult>();
		Iterator i = systemProperties.iterator();
		while (i.hasNext()) {
			SearchResult searchResult = new SearchResult();
			Map dbrow = (Map) i.next();
			// Numeric columns arrive as BigDecimal and are narrowed to long, so a key of 1042
			// becomes 1042L.
			long ptyKey = ((BigDecimal) dbrow.get("PTY_KEY")).longValue();
			searchResult.setId(ptyKey);
			String keyWord = (String) dbrow.get("PTY_KEYWORD");
			searchResult.setPtyKeyword(keyWord);
			searchResult.setPtyValue((String) dbrow.get("PTY_VALUE"));
			searchResult.setPtyName((String) dbrow.get("PTY_NAME"));
			// A null data level becomes the empty string rather than null. A value of BigDecimal 1
			// becomes "1".
			if (null != dbrow.get("PTY_DATA_LEVEL")) {
				long ptyDataLevel = ((BigDecimal) dbrow.get("PTY_DATA_LEVEL"))
						.longValue();
				searchResult.setPtyDataLevel(ptyDataLevel + "");
			} else {
				searchResult.setPtyDataLevel("");
			}

			// Each row costs one cache lookup by keyword. Allowed values are copied only when the
			// cached property has a lookup key; otherwise the result carries none.
			SystemProperty sysProp = repository
					.getSystemPropertyByKeyword(keyWord);
			if (null != sysProp && null != sysProp.getLkuKey()) {
				searchResult.setAllowedValue(sysProp.getAllowedValues());
			}
			searchResults.add(searchResult);
		}

		return searchResults;
	}

	/**
	 * List of System Propeties based on the search options
	 * 
	 * @param criteria
	 * @return List of SystemProperty objects
	 */

	@Override
	public List<SystemProperty> search(SearchCriteria criteria,
			Set<String> retAttrs, HashMap<String, Object> configParams,
			Map<String, Object> resourceBundle)
			throws InvalidSearchOptionException {
		// Same conversion as the paged search, but it builds SystemProperty objects and applies
		// sorting options taken from configParams.
		ConfigurationSupport.LOGGER.entering(this.getClass().getName(), "search", new Object[] {
				criteria, retAttrs, retAttrs });

		List<SystemProperty> searchSystemProperty = new ArrayList<SystemProperty>();

		SystemPropertyRepository repository = SystemPropertyRepository
				.getInstance();
		// Criteria, returned attributes, configuration parameters and the resource bundle are all
		// handed to the repository, which does the actual query.
		Vector systemProperties = repository.search(criteria, retAttrs,
				configParams, resourceBundle);
		Iterator i = systemProperties.iterator();
		while (i.hasNext()) {

			SystemProperty searchResult = new SystemProperty();
			Map dbrow = (Map) i.next();
			long ptyKey = ((BigDecimal) dbrow.get("PTY_KEY")).longValue();
			// Here the id is stored as a string, for example "1042", whereas the paged search
			// stores it as a long.
			searchResult.setId(ptyKey + "");
			String keyWord = (String) dbrow.get("PTY_KEYWORD");
			searchResult.setPtyKeyword(keyWord);
			searchResult.setPtyValue((String) dbrow.get("PTY_VALUE"));
			searchResult.setPtyName((String) dbrow.get("PTY_NAME"));
			if (null != dbrow.get("PTY_DATA_LEVEL")) {
				long ptyDataLevel = ((BigDecimal) dbrow.get("PTY_DATA_LEVEL"))
						.longValue();
				searchResult.setPtyDataLevel(ptyDataLevel + "");
			} else {
				searchResult.setPtyDataLevel("");
			}

			SystemProperty sysProp = repository
					.getSystemPropertyByKeyword(keyWord);
			if (null != sysProp && null != sysProp.getLkuKey()) {
				searchResult.setAllowedValues(sysProp.getAllowedValues());
			}

			searchSystemProperty.add(searchResult);

		}

		// Only SORTEDBY equal to ALLOWED_VALUE triggers an in-memory sort; any other key leaves
		// the repository's order as it is. The list is sorted ascending and then reversed when
		// SORTORDER is the DESCENDING enum constant, which is compared by identity.
		String sortedBy = (String) configParams.get("SORTEDBY");
		if (sortedBy.equals("ALLOWED_VALUE")) {
			Collections.sort(searchSystemProperty, new TheComparator());
			if (Searchable.SortOrder.DESCENDING == (Searchable.SortOrder) configParams
					.get("SORTORDER")) {
				Collections.reverse(searchSystemProperty);
			}
		}

		return searchSystemProperty;
	}

	/** Orders system properties by their allowed values */
	private static class TheComparator implements Comparator<SystemProperty>,
			Serializable {

		/**
		 * A property with no allowed-value list sorts before one that has a list. When both have
		 * lists, decoded values are compared pairwise up to the shorter length, and the first
		 * difference decides. Equal prefixes give 0, so [A,B] and [A] are equal, while [A,C] sorts
		 * after [A,B].
		 */
		public int compare(SystemProperty sp1, SystemProperty sp2) {

			List<SystemPropertyAllowedValue> List1 = sp1.getAllowedValues();
			List<SystemPropertyAllowedValue> List2 = sp2.getAllowedValues();

			if (List1 == null && List2 != null)
				return -1;

			if (List1 != null && List2 == null)
				return 1;

			if (List1 != null && List2 != null) {
				int list1Size = List1.size();
				int list2Size = List2.size();

				for (int j = 0; j < (list1Size > list2Size ? list2Size
						: list1Size); j++) {
					// Uses the natural compareTo of the decoded values, so their ordering decides
					// the sort.
					int compare = List1.get(j).getLkvDecoded().compareTo(
							List2.get(j).getLkvDecoded());
					if (compare != 0)
						return compare;
				}
			}
			return 0;
		}

	}

	/**
	 * Gets all the system properties, with their allowed values.
	 * 
	 * @return List of SystemProperty VOs
	 */

	@Override
	public List<SystemProperty> getAllSystemProperties() {
		// No permission check is made, and the repository's list is returned as is.
		ConfigurationSupport.LOGGER.entering(this.getClass().getName(), "getAllSystemProperties");
		SystemPropertyRepository repository = SystemPropertyRepository
				.getInstance();
		// The method adds nothing of its own; whatever the repository returns, empty or not, goes
		// straight to the caller.
		List<SystemProperty> systemProperties = repository
				.getAllSysProperties();
		return systemProperties;
	}

	/**
	 * To retrieve custom details
	 * 
	 * 
	 * @param ptyKeyword
	 *            (Unique Key)(In)
	 * @return SystemProperty(Out)
	 */
	@Override
	public SystemProperty getSystemProperty(String ptyKeyword) throws SystemConfigurationServiceException {
        
        // No permission check is made; the lookup goes straight to the cache.
        ConfigurationSupport.LOGGER.entering(this.getClass().getName(), "getSystemProperty", new Object[] { ptyKeyword });
        SystemPropertyRepository repository = SystemPropertyRepository.getInstance();
        try {
            // A missing property throws NoSuchSystemPropertyExistException inside the try. The
            // catch below catches it, so callers receive it wrapped in
            // SystemConfigurationServiceException, and the not-found message is logged twice at
            // INFO.
            SystemProperty sysPro = repository.getSystemPropertyByKeyword(ptyKeyword);
            if (null == sysPro) {
            	final Object[] params = { ptyKeyword };
            	ConfigurationSupport.LOGGER.log(Level.INFO,
            			"IAM-1060003", params);
            	throw new NoSuchSystemPropertyExistException(LRB.DEFAULT
            			.getString(
            					"IAM-1060003",
            					params));
            } else {
                return sysPro;
            }
        }catch (Exception e) {
            // Every failure, including not found, leaves the method as
            // SystemConfigurationServiceException carrying IAM-1060003.
            Object[] params = { ptyKeyword };
            ConfigurationSupport.LOGGER.log(Level.INFO, "IAM-1060003", params);
            throw new SystemConfigurationServiceException(LRB.DEFAULT.getString(
            		"IAM-1060003", params), e);
        }       
    }
	
	/**
	 * To retrieve the system property identified by the given keyword for
	 * unauthenticated user.
	 * 
	 * @param ptyKeyword
	 *            keyword of the system property to be retrieved(In)
	 * @return SystemProperty object, or null if none exists(Out)
	 */	
	@Override
	public SystemProperty getSystemPropertiesForUnauthenticatedUsers(String ptyKeyword) throws SystemConfigurationServiceException
	{
		// Meant for callers that are not authenticated, so it makes no permission check.
		ConfigurationSupport.LOGGER.entering(this.getClass().getName(),  "getSystemPropertiesForUnauthenticatedUsers", new Object[] { ptyKeyword });
		
		SystemPropertyRepository repository = SystemPropertyRepository.getInstance();
		try {
			// A missing keyword returns null instead of throwing. Only exceptions raised by the
			// lookup itself are wrapped, and they are logged at SEVERE rather than INFO.
			SystemProperty sysPro = repository.getSystemPropertyByKeyword(ptyKeyword);
			return sysPro;
		} catch (Exception e) {
			Object[] params = { ptyKeyword };
			ConfigurationSupport.LOGGER.log(Level.SEVERE,
					"IAM-1060003", params);
			throw new SystemConfigurationServiceException(LRB.DEFAULT.getString(
					"IAM-1060003",
					params), e);

		}
		
	}
	
}
