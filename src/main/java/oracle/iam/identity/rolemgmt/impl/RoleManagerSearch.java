/*
 * Answers role queries through the platform entity manager: it checks whether a role exists by
 * name or by key, runs paged and sorted searches over roles, role categories or any entity type,
 * and searches membership in both directions between roles and users. Each search reads its paging
 * and sort options from a configParams map and translates attribute names into the provider's
 * column names. It then checks the criteria with checkSearchable, rewrites them with
 * convertSearchCriteria, calls a provider capability and turns each returned row back into an
 * Entity keyed by attribute names. The role-member and user-membership searches use a
 * data-provider capability when Utils.isDBDataProvider() is true and navigate the RoleUser
 * relation otherwise. The constructor fetches one EntityManager, which every instance method uses;
 * the two static helpers work only on their arguments.
 */
package oracle.iam.identity.rolemgmt.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.InvalidAttributeValueException;
import oracle.iam.identity.exception.InvalidSearchOperatorException;
import oracle.iam.identity.exception.NoSuchEntityException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.UnknownAttributeException;
import oracle.iam.identity.exception.UnsearchableAttributeException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.MembersLookupable;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.utils.RuleBasedLookupable;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.NavigatableWithCriteria;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * This class contains the implementation of the APIs for searching roles,
 * role categories and role membership.
 * 
 */
public class RoleManagerSearch {

	/**
	 * Set once by the constructor and read by every instance method. It has package access, so
	 * code in the same package can reach it directly.
	 */
	EntityManager m_entityMgr;

	/**
	 * Used only for the debug calls that log provider errors and result counts. The other logging
	 * calls pass getClass().getName(), which reports the subclass name when this class is
	 * extended, while this constant never changes.
	 */
	private static final String CLASS_NAME = "oracle.iam.identity.rolemgmt.impl.RoleManagerSearch";

	// constructor
	public RoleManagerSearch() {
		// The manager is resolved here once, so every later search on this instance goes through
		// the same EntityManager.
		m_entityMgr = (EntityManager) Platform.getService(EntityManager.class);
	}

	/**
	 * This method checks whether a role with the given name exists
	 * @param roleName this String is the role to be searched
	 * @return boolean if role exists then it returns true else false
	 * @throws NoSuchEntityException 
	 * @throws InvalidSearchOperatorException 
	 * @throws UnknownAttributeException 
	 * @throws UnsearchableAttributeException 
	 * @throws InvalidAttributeValueException 
	 */
	public boolean isRoleExist(String roleName) throws
			NoSuchEntityException, InvalidSearchOperatorException, UnknownAttributeException, UnsearchableAttributeException, InvalidAttributeValueException {

		final String METHOD_NAME = "isRoleExist";
		RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, roleName);

		// retrieve the entities
		List<Entity> matchedRoles = new ArrayList<>();
		// Matches the role name exactly. Only the role name is asked back, because the result is
		// used just for its size.
		SearchCriteria criteria = new SearchCriteria(RoleManagerConstants.ROLE_NAME, roleName,
				SearchCriteria.Operator.EQUAL);
		HashSet<String> attrs = new HashSet<>();
		attrs.add(RoleManagerConstants.ROLE_NAME);

		try {
			RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "IAM-3056004", new Object[]{
							roleName});
			// Asks for rows 1 to 100 with no sort field or sort order. One match is enough to
			// answer, so the row cap never changes the result.
			matchedRoles = m_entityMgr.findEntities("Role", criteria, attrs, 1, 100, null,
					null);
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			// Each platform exception is logged and replaced by the identity-layer exception of
			// the same kind, with a localized LRB message and its code. The original exception is
			// only logged here and is not chained as a cause.
			RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "IAM-3056002", e);
			throw new NoSuchEntityException(LRB.DEFAULT.getString("IAM-3056005"),
					"IAM-3056005");
		} catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
			RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "IAM-3056002", e);
			InvalidSearchOperatorException exception = new InvalidSearchOperatorException(LRB.DEFAULT.getString(
					"IAM-3050008", new Object[]{SearchCriteria.Operator.EQUAL}),
					"IAM-3050008");
			// The refused operator is also stored as a parameter, so a caller can read it without
			// parsing the message.
			exception.setParameters(new String[]{SearchCriteria.Operator.EQUAL.toString()});
			throw exception;
		} catch (oracle.iam.platform.entitymgr.UnknownAttributeException e) {
			RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "IAM-3056002", e);
			throw new UnknownAttributeException(LRB.DEFAULT.getString("IAM-3050009"),
					"IAM-3050009");
		} catch (oracle.iam.platform.entitymgr.UnsearchableAttributeException e) {
			RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "IAM-3056002", e);
			throw new UnsearchableAttributeException(LRB.DEFAULT.getString("IAM-3050010"),
					"IAM-3050010");
		} catch (InvalidDataTypeException e) {
			RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "IAM-3056002", e);
			throw new InvalidAttributeValueException(LRB.DEFAULT.getString("IAM-3050011"),
					"IAM-3050011");
		} catch (InvalidDataFormatException e) {
			RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "IAM-3056002", e);
			throw new InvalidAttributeValueException(LRB.DEFAULT.getString("IAM-3050012"),
					"IAM-3050012");
		}

		boolean found = true;
		// An empty list means no role matched. Any match gives true, including several roles with
		// the same name.
		if (matchedRoles.size() == 0) {
			found = false;
		}

		RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, found);
		return found;
	}

	/**
	 * This method checks whether a role with the given key exists
	 * @param roleKey this String is the role to be searched
	 * @return boolean if role exists then it returns true else false
	 * @throws NoSuchEntityException 
	 * @throws InvalidSearchOperatorException 
	 * @throws UnknownAttributeException 
	 * @throws UnsearchableAttributeException 
	 * @throws InvalidAttributeValueException 
	 */
	public boolean isRoleKeyExist(String roleKey) throws
	            NoSuchEntityException, InvalidSearchOperatorException, UnknownAttributeException, UnsearchableAttributeException, InvalidAttributeValueException {

	      final String METHOD_NAME = "isRoleKeyExist";
	      RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, roleKey);

	      // retrieve the entities
	      List<Entity> matchedRoles = new ArrayList<>();
	      // Same flow and error translation as isRoleExist, but the match is on the role key. The
	      // returned attribute set still holds only the role name, since only the number of
	      // matches is used.
	      SearchCriteria criteria = new SearchCriteria(RoleManagerConstants.ROLE_KEY, roleKey,
	    		  SearchCriteria.Operator.EQUAL);
	      HashSet<String> attrs = new HashSet<>();
	      attrs.add(RoleManagerConstants.ROLE_NAME);

	      try {
	    	  RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "IAM-3056004",
	    			  new Object[]{roleKey});
	    	  matchedRoles = m_entityMgr.findEntities("Role", criteria, attrs, 1, 100, null,
	    			  null);
	      } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
	    	  RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "IAM-3056002", e);
	    	  throw new NoSuchEntityException(LRB.DEFAULT.getString("IAM-3056005"),
	    			  "IAM-3056005");
	      } catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
	    	  RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "IAM-3056002", e);
	    	  InvalidSearchOperatorException exception = new InvalidSearchOperatorException(LRB.DEFAULT.getString(
	    			  "IAM-3050008", new Object[]{SearchCriteria.Operator.EQUAL}),
	    			  "IAM-3050008");
	    	  exception.setParameters(new String[]{SearchCriteria.Operator.EQUAL.toString()});
	    	  throw exception;
	      } catch (oracle.iam.platform.entitymgr.UnknownAttributeException e) {
	    	  RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "IAM-3056002", e);
	    	  throw new UnknownAttributeException(LRB.DEFAULT.getString("IAM-3050009"),
	    			  "IAM-3050009");
	      } catch (oracle.iam.platform.entitymgr.UnsearchableAttributeException e) {
	    	  RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "IAM-3056002", e);
	    	  throw new UnsearchableAttributeException(LRB.DEFAULT.getString("IAM-3050010"),
	    			  "IAM-3050010");
	      } catch (InvalidDataTypeException e) {
	    	  RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "IAM-3056002", e);
	    	  throw new InvalidAttributeValueException(LRB.DEFAULT.getString("IAM-3050011"),
	    			  "IAM-3050011");
	      } catch (InvalidDataFormatException e) {
	    	  RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "IAM-3056002", e);
	    	  throw new InvalidAttributeValueException(LRB.DEFAULT.getString("IAM-3050012"),
	    			  "IAM-3050012");
	      }

	      boolean found = true;
	      if (matchedRoles.size() == 0) {
	    	  found = false;
	      }

	      RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, found);
	      return found;
	   }

	
	/**
	 * This method searches for roles given the search criteria
	 * @param criteria the SearchCriteria used for searching roles.
	 * @return a List&lt;Entity&gt; of role objects
	 */
	public List<Entity> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) {
		// Roles are sorted by role name unless configParams supplies SORTEDBY. All paging,
		// ordering and error handling come from searchEntity.
		return searchEntity("Role", RoleManagerConstants.ROLE_NAME, criteria, retAttrs,
				configParams);
	}
	
	/**
	 * This method searches for role categories given the search criteria.
	 * @param criteria the SearchCriteria used for searching role category.
	 * @return a List&lt;Entity&gt; of role category objects
	 */
	public List<Entity> searchRoleCategory(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) {
		// Same as search but for role categories, with the category name as the default sort
		// attribute.
		return searchEntity("RoleCategory", RoleManagerConstants.ROLE_CATEGORY_NAME, criteria, retAttrs, configParams);
	}
	

	/**
	 * This method searches for generic entity types given the search criteria
	 * @param criteria the SearchCriteria used for searching entities.
	 * @return a List&lt;Entity&gt; of matching entities
	 */
	public List<Entity> searchEntity(String entityType, String sortedby, SearchCriteria criteria,
			Set<String> retAttrs, Map<String, Object> configParams) {

		final String METHOD_NAME = "searchEntity";
		RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[]{criteria, retAttrs, configParams});

		List<Entity> matchedEntities = new ArrayList<>();
		List<Entity> retEntities = new ArrayList<>();
		// These defaults apply when configParams gives no value: rows start at 1 and the end index
		// stays -1 unless ENDROW is present. Both are passed unchanged to findEntities.
		int minIndex = 1;
		int maxIndex = -1;

		boolean isAscending = true;
		Searchable.SortOrder order = Searchable.SortOrder.ASCENDING;
		// A null or empty map skips parsing and keeps the defaults. Keys are read in the order
		// STARTROW, ENDROW, SORTEDBY, SORTORDER, and a value that is null or whose string form is
		// empty counts as absent.
		if (configParams != null && configParams.size() > 0) {
			try {
				if (configParams.get("STARTROW") != null
						&& configParams.get("STARTROW").toString().equals("") == false) {
					minIndex = RoleManagerUtils.extractIntFromObject((configParams.get("STARTROW")));
				}
				if (configParams.get("ENDROW") != null
						&& configParams.get("ENDROW").toString().equals("") == false) {
					maxIndex = RoleManagerUtils.extractIntFromObject(configParams.get("ENDROW"));
				}
				if (configParams.get("SORTEDBY") != null
						&& configParams.get("SORTEDBY").toString().equals("") == false) {
					// SORTEDBY overrides the sortedby argument, for example ROLE_NAME from search.
					// It is passed on as an attribute name and is not checked here.
					sortedby = configParams.get("SORTEDBY").toString();
				}
				if (configParams.get("SORTORDER") != null
						&& configParams.get("SORTORDER").toString().equals("") == false
						&& configParams.get("SORTORDER") == Searchable.SortOrder.DESCENDING) {
					isAscending = false;
				}
			} catch (Exception e) {
				// A failure while reading the options is logged, and the search still runs. Values
				// read before the failure are kept and later keys are skipped. For example, a
				// STARTROW of 11 followed by an ENDROW that fails to convert searches from row 11
				// with end index -1, the default sort and ascending order.
				if (RoleManagerUtils.isLoggable(Level.FINE)) {
					RoleManagerUtils.logger(Level.FINE, getClass().getName(), METHOD_NAME,
							"Error while setting search configuration parameters", e);
				}
				RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3051203", e.getMessage());
			}
			order = Searchable.SortOrder.ASCENDING;
		}
		// The sort order ends up DESCENDING only when SORTORDER holds
		// Searchable.SortOrder.DESCENDING itself. A missing SORTORDER, any other value, or null
		// or empty configParams all search in ASCENDING order.
		if (!isAscending) {
			order = Searchable.SortOrder.DESCENDING;
		}

		// A null retAttrs becomes an empty set here, so findEntities never gets null for the
		// returned attributes.
		if (retAttrs == null) {
			retAttrs = new HashSet<>();
		}

		try {
			RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME,"IAM-3056013", entityType);
			// Failures from findEntities are logged and thrown on to the caller.
			matchedEntities = m_entityMgr.findEntities(entityType, criteria,
					retAttrs, minIndex, maxIndex, sortedby, order);
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			// Each handler logs the full exception at FINE only when that level is on, then logs a
			// SEVERE message naming the entity type, and rethrows the same exception. Unlike
			// isRoleExist, nothing is translated. Because this method declares no exceptions,
			// these platform exceptions must be unchecked.
			if (RoleManagerUtils.isLoggable(Level.FINE)) {
				RoleManagerUtils.logger(Level.FINE, getClass().getName(), METHOD_NAME,
						"Error while searching for " + entityType + "s.", e);
			}
			RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME,"IAM-3056012", new Object[]{
							entityType, e.getMessage()});
			throw e;
		} catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
			if (RoleManagerUtils.isLoggable(Level.FINE)) {
				RoleManagerUtils.logger(Level.FINE, getClass().getName(), METHOD_NAME,
						"Error while searching for " + entityType + "s.", e);
			}
			RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME,"IAM-3056012", new Object[]{
							entityType, e.getMessage()});
			throw e;
		} catch (oracle.iam.platform.entitymgr.UnknownAttributeException e) {
			if (RoleManagerUtils.isLoggable(Level.FINE)) {
				RoleManagerUtils.logger(Level.FINE, getClass().getName(), METHOD_NAME,
						"Error while searching for " + entityType + "s.", e);
			}
			RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME,"IAM-3056012", new Object[]{
							entityType, e.getMessage()});
			throw e;
		} catch (oracle.iam.platform.entitymgr.UnsearchableAttributeException e) {
			if (RoleManagerUtils.isLoggable(Level.FINE)) {
				RoleManagerUtils.logger(Level.FINE, getClass().getName(), METHOD_NAME,
						"Error while searching for " + entityType + "s.", e);
			}
			RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME,"IAM-3056012", new Object[]{
							entityType, e.getMessage()});
			throw e;
		} catch (InvalidDataTypeException e) {
			if (RoleManagerUtils.isLoggable(Level.FINE)) {
				RoleManagerUtils.logger(Level.FINE, getClass().getName(), METHOD_NAME,
						"Error while searching for " + entityType + "s.", e);
			}
			RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME,"IAM-3056012", new Object[]{
							entityType, e.getMessage()});
			throw e;
		} catch (InvalidDataFormatException e) {
			if (RoleManagerUtils.isLoggable(Level.FINE)) {
				RoleManagerUtils.logger(Level.FINE, getClass().getName(), METHOD_NAME,
						"Error while searching for " + entityType + "s.", e);
			}
			RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME,"IAM-3056012", new Object[]{
							entityType, e.getMessage()});
			throw e;
		}

		RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, retEntities);

		// The list from findEntities is returned as it is, with no copying or filtering.
		return matchedEntities;
	}
	
	/**
	 * This method returns the key of the role with the given name
	 * 
	 * @param roleName
	 *            this String is Role Name for which we need key
	 * @return String returns the role key, or null if no role is found
	 */
	private String getRoleKey(String roleName) {

		final String METHOD_NAME = "getRoleKey";
		RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, roleName);

		List<Entity> matchedRoles = new ArrayList<>();
		// Any failure of this search is logged and swallowed, whatever its type, and the list
		// stays empty. So a failed lookup and a missing role both return null.
		try {
			HashSet<String> attrs = new HashSet<>();
			attrs.add(RoleManagerConstants.ROLE_NAME);
			matchedRoles = m_entityMgr.findEntities("Role", new SearchCriteria(
					RoleManagerConstants.ROLE_NAME, roleName, SearchCriteria.Operator.EQUAL), attrs, 1, 100, null, null);
		} catch (Exception e) {
			if (RoleManagerUtils.isLoggable(Level.FINE)) {
				RoleManagerUtils.logger(Level.FINE, getClass().getName(), METHOD_NAME,
						"Error while searching for a role.", e);
			}
			RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME,"IAM-3056012", new Object[]{
							"Role", e.getMessage()});
		}

		// retrieve only the first entity from the search
		Entity retEntity = null;
		// If several roles share the name, the key of the first one returned is used. No sort
		// order is requested, so the provider decides which one comes first.
		if (matchedRoles.size() > 0) {
			retEntity = matchedRoles.get(0);
		}

		// retrieve the role key
		String roleKey = null;
		if (retEntity != null) {
			// The entity's ID is taken as the role key.
			roleKey = retEntity.getID();
		}

		RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, roleKey);
		return roleKey;
	  }
		
		
		
	  /**
	   * Retrieves the user members given the role key and the search criteria
	   * @param roleKey the role key string of the role
	   * @return a List&lt;Entity&gt; of user objects
	   * @throws RoleMemberException if the retrieval fails
	   * <p>
	   * The {@code configParams} argument may contain the keys
	   * <ul>
	   *    <li>"STARTROW": integer denoting the first record of the result set</li>
	   *    <li>"ENDROW": integer denoting the last record of the result set</li>
	   *    <li>"SORTEDBY": attribute name that defines the field to use as the sorting key</li>
	   *    <li>"SORTORDER": the sort order, {@code Searchable.SortOrder.DESCENDING} selects descending order</li>
	   * </ul>
	   */
	  public List<Entity> searchRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs,
			Map<String, Object> configParams, MembersLookupable.MemberShipType memberShipType, boolean isUnassigned) throws RoleMemberException {

		final String METHOD_NAME = "searchRoleMembers";
		RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[]{criteria, retAttrs, configParams});

		List<Entity> users = new ArrayList<Entity>();
		int minIndex = 1;
		// Long.valueOf(-1).intValue() is just -1, the same default end index used by searchEntity.
		int maxIndex = Long.valueOf(-1).intValue();
		// Members are sorted by the usr_key attribute by default. Like any SORTEDBY value, it is
		// translated to a column further down.
		String sortedby = "usr_key";
		// Two sort-order values are kept in step because the two provider paths take different
		// enum types: order goes to the MembersLookupable call and orderLDAP to the navigation
		// call.
		MembersLookupable.SortOrder order = MembersLookupable.SortOrder.ASCENDING;
		Navigatable.SortOrder orderLDAP = Navigatable.SortOrder.ASCENDING;
		if (configParams != null && configParams.size() > 0) {
			try {
				if ((configParams.get("STARTROW")) != null
						&& configParams.get("STARTROW").toString().equals("") == false) {
					minIndex = RoleManagerUtils.extractIntFromObject((configParams.get("STARTROW")));
				}
				if ((configParams.get("ENDROW")) != null
						&& configParams.get("ENDROW").toString().equals("") == false) {
					maxIndex = RoleManagerUtils.extractIntFromObject(configParams.get("ENDROW"));
				}
				if ((configParams.get("SORTEDBY")) != null
						&& configParams.get("SORTEDBY").toString().equals("") == false) {
					sortedby = configParams.get("SORTEDBY").toString();
				}
				// SORTORDER is compared by reference with ==, so only the enum constant
				// Searchable.SortOrder.DESCENDING matches; a String holding DESCENDING leaves both
				// orders ascending. When it matches, both enums switch together.
				if ((configParams.get("SORTORDER")) != null
						&& configParams.get("SORTORDER").toString().equals("") == false
						&& configParams.get("SORTORDER") == Searchable.SortOrder.DESCENDING) {
					order = MembersLookupable.SortOrder.DESCENDING;
					orderLDAP = Navigatable.SortOrder.DESCENDING;
				}
			} catch (Exception e) {
				// As in searchEntity, a failing option is logged and the search goes on with
				// whatever was parsed before the failure.
				if (RoleManagerUtils.isLoggable(Level.FINE)) {
					RoleManagerUtils.logger(Level.FINE, getClass().getName(), METHOD_NAME,
							"Error while setting search configuration parameters", e);
				}
				RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3051203", e.getMessage());
			}
		}

		try {
			// Attribute names are turned into the User entity's target fields, the provider
			// columns that the query returns.
			Set<String> retAttrsColumns = m_entityMgr.getTargetFields("User", retAttrs);
			
			Set<String> sortByColumnSet = new HashSet<String>();
			sortByColumnSet.add(sortedby);
			sortByColumnSet = m_entityMgr.getTargetFields("User", sortByColumnSet);
			// The one sort attribute is translated the same way, and its first target field
			// becomes the sort column. A null column stops the search with code IAM-3050009 before
			// any query runs.
			String sortByColumn = sortByColumnSet.iterator().next();
			if (sortByColumn == null || sortByColumnSet.size() == 0) {
				String message = LRB.DEFAULT.getString("IAM-3050009");
				RoleMemberException re = new RoleMemberException(message);
				re.setErrorCode("IAM-3050009");
				throw re;
			}
			
			EntityDefinition userEntityDefinition = m_entityMgr
			.getEntityDefinition("User");
			// Validation has to run before convertSearchCriteria. It looks names up in the User
			// definition and would not recognise the column names that the rewrite puts in their
			// place.
			checkSearchable(criteria, userEntityDefinition);
			// Maps every User attribute name to its column. The same map is used to rewrite the
			// criteria and to re-key the attribute definitions below.
			Map<String, String> attributesAndColumnsMap = m_entityMgr.mapEntityAttributes("User",
					userEntityDefinition.getAttributeNames());
			
			criteria = convertSearchCriteria(criteria, attributesAndColumnsMap);
			
		   // With a database provider, members are asked for through the Role entity's
		   // MembersLookupable capability. Otherwise they are reached by navigating the RoleUser
		   // relation.
		   if ( Utils.isDBDataProvider()) {
					MembersLookupable membersLookupable = (MembersLookupable) m_entityMgr
							.getEntityCapability("Role",
									MembersLookupable.class);
			 
					// attribute definitions keyed by column name instead of attribute name
					Map<String, AttributeDefinition> user_attributesDef = userEntityDefinition.getAttributeDefinitions();
					// Gives the provider the attribute definitions keyed by column instead of
					// attribute name; with the map {a → c_a}, the entry a → def becomes c_a → def.
					// An attribute with no column ends up under the null key, and if two
					// attributes share a column, the one iterated last wins.
					Map<String, AttributeDefinition>  user_attributesDefKeyAsColumn = new HashMap<String, AttributeDefinition>();
					for (String attributeName : user_attributesDef.keySet()) {
						user_attributesDefKeyAsColumn.put(attributesAndColumnsMap.get(attributeName), user_attributesDef.get(attributeName));
					}
				
					DataProviderSearchResult dpsr = membersLookupable
					.searchMembers(
							roleKey,
							criteria,
							retAttrsColumns,
							minIndex,
							maxIndex,
							sortByColumn,
							order,
							user_attributesDefKeyAsColumn,
							memberShipType,
							isUnassigned);
		
			    	// A non-SUCCESS status logs the provider error at debug level and throws
			    	// RoleMemberException with code IAM-3056033. Like every exception in this try
			    	// block, it is then wrapped by the catch at the end.
			    	if (!dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) {
			    		String err = dpsr.getError();
			    		RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, err);
			    		String message = LRB.DEFAULT.getString("IAM-3056033");
			    		RoleMemberException re = new RoleMemberException(message);
			    		re.setErrorCode("IAM-3056033");
			    		throw re;
			    		
			    	}
					List<DataProviderResult> results = dpsr.getResultSet();
					RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "results.size() = " + results.size());
					for (DataProviderResult dpr : results) {
						// Each result is cast to DataProviderLookupResult. Its ID becomes the user
						// key, and its column map, cast to HashMap, is converted back to attribute
						// names. A result of another type fails the cast, and the search ends
						// through the outer catch.
						DataProviderLookupResult dplr = (DataProviderLookupResult)dpr;
						String userKey = dplr.getId();
				        HashMap<String, Object> data =  (HashMap<String, Object>) dplr.getResult();
				    	HashMap<String, Object> dataWithAttrs = RoleManagerUtils.mapColumns2Attributes(
				    			"User" , data);
				    	Entity user = new Entity("User", userKey, false, dataWithAttrs);
				    	users.add(user);
				    }
				}  else{
		   
			// execute navigational query
					NavigatableWithCriteria navigatableWithCriteria = (NavigatableWithCriteria) m_entityMgr
							.getRelationCapability("RoleUser",
									NavigatableWithCriteria.class);
			    
					// Turns the requested membership type and the unassigned flag into the
					// navigation enum; see getMemberShipType for the precedence.
					NavigatableWithCriteria.MemberShipType type = getMemberShipType(memberShipType, isUnassigned);	
					// The int bounds are widened to long for the navigation call; a default of -1
					// stays -1.
					long start = Long.valueOf(minIndex);
		   			long end = Long.valueOf(maxIndex);
		   			// Navigation starts from the role key as Entity1 of the RoleUser relation, and
		   			// the rewritten criteria filter the users it reaches.
		   			RelationshipNavigateResult result = navigatableWithCriteria.navigateWithCriteria(roleKey,Navigatable.EntityType.Entity1, retAttrsColumns,
			   			1, start , end, sortByColumn, orderLDAP, type, criteria);
			
			    	// after result set returned check the status
			    	if (!result.getStatus().equals(ProviderResult.Status.SUCCESS)) {
			    		String err = result.getError();
			    		RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, err);
			    		String message = LRB.DEFAULT.getString("IAM-3056033");
			    		// This UserMembershipException does not reach the caller as it is; the
			    		// outer catch wraps it in a RoleMemberException.
			    		UserMembershipException ex = new UserMembershipException(message);
			    		ex.setErrorCode("IAM-3056033");
			    		throw ex;
			    	}
			
			    	List<String> entityIDs = result.getRelationList();
			    	HashMap<String, HashMap<String, Object>> rDataMap = result.getRelationData();
			    	RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "results.size() = " + entityIDs.size());
			    	for (String entityId : entityIDs) {
			    		HashMap<String, Object> dataWithAttrs = new HashMap<String, Object>();
			    		HashMap<String, Object> data = (HashMap<String, Object>) rDataMap.get(entityId);
			    		// If an ID has no relation data, the user is still returned, with an empty
			    		// attribute map.
			    		if (data != null) {
			    			dataWithAttrs = RoleManagerUtils.mapColumns2Attributes("User",data );
			    		}
			    		Entity user = new Entity("User", entityId, false, dataWithAttrs);
			    		users.add(user);
			    	}
			   }
		} catch (Exception e) {
			// Every exception from the block is wrapped in a new RoleMemberException with the
			// original as its cause. This includes the RoleMemberException and
			// UserMembershipException thrown above with their codes.
			throw new RoleMemberException(e);
	    }
	  
	    RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, users.size());
	    return users;
	  }
	  
	  /**
	   * Uses the same configParams parsing, column translation and validation as
	   * searchRoleMembers, with no provider branch. Rule-based members always come from the Role
	   * entity's RuleBasedLookupable capability, and only the data-provider result shape is
	   * handled. SORTORDER sets order only when it is the Searchable.SortOrder.DESCENDING constant
	   * itself.
	   */
	  public List<Entity> searchDynamicMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs,
				Map<String, Object> configParams) throws RoleMemberException {

			final String METHOD_NAME = "searchDynamicMembers";
			RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[]{criteria, retAttrs, configParams});

			List<Entity> users = new ArrayList<>();
			int minIndex = 1;
			int maxIndex = Long.valueOf(-1).intValue();
			String sortedby = "usr_key";
			RuleBasedLookupable.SortOrder order = RuleBasedLookupable.SortOrder.ASCENDING;
			if (configParams != null && configParams.size() > 0) {
				try {
					if ((configParams.get("STARTROW")) != null
							&& configParams.get("STARTROW").toString().equals("") == false) {
						minIndex = RoleManagerUtils.extractIntFromObject((configParams.get("STARTROW")));
					}
					if ((configParams.get("ENDROW")) != null
							&& configParams.get("ENDROW").toString().equals("") == false) {
						maxIndex = RoleManagerUtils.extractIntFromObject(configParams.get("ENDROW"));
					}
					if ((configParams.get("SORTEDBY")) != null
							&& configParams.get("SORTEDBY").toString().equals("") == false) {
						sortedby = configParams.get("SORTEDBY").toString();
					}
					if ((configParams.get("SORTORDER")) != null
							&& configParams.get("SORTORDER").toString().equals("") == false
							&& configParams.get("SORTORDER") == Searchable.SortOrder.DESCENDING) {
						order = RuleBasedLookupable.SortOrder.DESCENDING;
					}
				} catch (Exception e) {
					if (RoleManagerUtils.isLoggable(Level.FINE)) {
						RoleManagerUtils.logger(Level.FINE, getClass().getName(), METHOD_NAME,
								"Error while setting search configuration parameters", e);
					}
					RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3051203", e.getMessage());
				}
			}
	
			try {
				Set<String> retAttrsColumns = m_entityMgr.getTargetFields("User", retAttrs);
				Set<String> sortByColumnSet = new HashSet<String>();
				sortByColumnSet.add(sortedby);
				sortByColumnSet = m_entityMgr.getTargetFields("User", sortByColumnSet);
				String sortByColumn = sortByColumnSet.iterator().next();
				if (sortByColumn == null || sortByColumnSet.size() == 0) {
					String message = LRB.DEFAULT.getString("IAM-3050009");
					RoleMemberException re = new RoleMemberException(message);
					re.setErrorCode("IAM-3050009");
					throw re;
				}				
				
				EntityDefinition userEntityDefinition = m_entityMgr
				.getEntityDefinition("User");
				// Validation runs on attribute names before the rewrite further down replaces them
				// with column names.
				checkSearchable(criteria, userEntityDefinition);
				Map<String, String> attributesAndColumnsMap = m_entityMgr.mapEntityAttributes("User",
						 userEntityDefinition.getAttributeNames());
				
				// attribute definitions keyed by column name instead of attribute name
				Map<String, AttributeDefinition> user_attributesDef = userEntityDefinition.getAttributeDefinitions();
				// The column-keyed definitions are built before the rewrite, but both steps read
				// the same attributesAndColumnsMap, so their relative order does not affect the
				// result.
				Map<String, AttributeDefinition>  user_attributesDefKeyAsColumn = new HashMap<String, AttributeDefinition>();
				for (String attributeName : user_attributesDef.keySet()) {
					user_attributesDefKeyAsColumn.put(attributesAndColumnsMap.get(attributeName), user_attributesDef.get(attributeName));
				}
				
				criteria = convertSearchCriteria(criteria, attributesAndColumnsMap);
				
				RuleBasedLookupable ruleBasedLookupable = (RuleBasedLookupable) m_entityMgr
						.getEntityCapability("Role",
								RuleBasedLookupable.class);
		 
				// Takes the same arguments as the MembersLookupable member search except the
				// membership type and the unassigned flag.
				DataProviderSearchResult dpsr = ruleBasedLookupable
						.searchDynamicMembers(
								roleKey,
								criteria,
								retAttrsColumns,
								minIndex,
								maxIndex,
								sortByColumn,
								order,
								user_attributesDefKeyAsColumn);
		
		    	// A non-SUCCESS status throws RoleMemberException with code IAM-3056033, which the
		    	// catch below wraps like any other failure.
		    	if (!dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) {
		    		String err = dpsr.getError();
		    		RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, err);
		    		String message = LRB.DEFAULT.getString("IAM-3056033");
		    		RoleMemberException re = new RoleMemberException(message);
		    		re.setErrorCode("IAM-3056033");
		    		throw re;
		    	}
		    	
				List<DataProviderResult> results = dpsr.getResultSet();
				RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "results.size() = " + results.size());
				for (DataProviderResult dpr : results) {
					// Each result is cast to DataProviderLookupResult, its ID becomes the user
					// key, and its columns are mapped back to User attribute names.
					DataProviderLookupResult dplr = (DataProviderLookupResult)dpr;
					String userKey = dplr.getId();
			        HashMap<String, Object> data =  (HashMap<String, Object>) dplr.getResult();
			    	HashMap<String, Object> dataWithAttrs = RoleManagerUtils.mapColumns2Attributes(
			    			"User" , data);
			    	Entity user = new Entity("User", userKey, false, dataWithAttrs);
			    	users.add(user);
			    }
			} catch (Exception e) {
				// Every failure in the block reaches the caller as a new RoleMemberException whose
				// cause is the original exception.
				throw new RoleMemberException(e);
		    }

		    RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, users.size());
		    return users;
		  }	 
	  
	  /**
	   * Retrieves the role memberships given the user key and the search criteria
	   * @param userKey the key of the user object.
	   * @param criteria the search criteria to use for the retrieval.
	   * @param configParams the configuration parameters to use for this retrieval.
	   * @return a List&lt;Entity&gt; of role objects
	   * @throws UserMembershipException if the retrieval fails
	   * <p>
	   * The {@code configParams} argument may contain the keys
	   * <ul>
	   *    <li>"STARTROW": integer denoting the first record of the result set</li>
	   *    <li>"ENDROW": integer denoting the last record of the result set</li>
	   *    <li>"SORTEDBY": attribute name that defines the field to use as the sorting key</li>
	   *    <li>"SORTORDER": the sort order, {@code Searchable.SortOrder.DESCENDING} selects descending order</li>
	   * </ul>
	   */
	  public List<Entity> searchUserMemberships(String userKey, SearchCriteria criteria,Set<String> retAttrs,
				Map<String, Object> configParams, MembersLookupable.MemberShipType memberShipType, boolean isUnassigned) throws UserMembershipException {

		final String METHOD_NAME = "searchUserMemberships";
		RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[]{criteria, retAttrs, configParams});
		  
		List<Entity> roles = new ArrayList<Entity>();
		int minIndex = 1;
		int maxIndex = Long.valueOf(-1).intValue();
		// Roles are sorted by role key by default. Here names are translated against the Role
		// entity, not User.
		String sortedby = RoleManagerConstants.ROLE_KEY;
		MembersLookupable.SortOrder order = MembersLookupable.SortOrder.ASCENDING;
		Navigatable.SortOrder orderLDAP = Navigatable.SortOrder.ASCENDING;
		if (configParams != null && configParams.size() > 0) {
			try {
				if ((configParams.get("STARTROW")) != null
						&& configParams.get("STARTROW").toString().equals("") == false) {
					minIndex = RoleManagerUtils.extractIntFromObject((configParams.get("STARTROW")));
				}
				if ((configParams.get("ENDROW")) != null
						&& configParams.get("ENDROW").toString().equals("") == false) {
					maxIndex = RoleManagerUtils.extractIntFromObject(configParams.get("ENDROW"));
				}
				if ((configParams.get("SORTEDBY")) != null
						&& configParams.get("SORTEDBY").toString().equals("") == false) {
					sortedby = configParams.get("SORTEDBY").toString();
				}
				if ((configParams.get("SORTORDER")) != null
						&& configParams.get("SORTORDER").toString().equals("") == false
						&& configParams.get("SORTORDER") == Searchable.SortOrder.DESCENDING) {
					// As in the member search, only the enum constant DESCENDING switches both
					// sort orders.
					order = MembersLookupable.SortOrder.DESCENDING;
					orderLDAP = Navigatable.SortOrder.DESCENDING;
				}
			} catch (Exception e) {
				if (RoleManagerUtils.isLoggable(Level.FINE)) {
					RoleManagerUtils.logger(Level.FINE, getClass().getName(), METHOD_NAME,
							"Error while setting search configuration parameters", e);
				}
				RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3051203", e.getMessage());
			}
		}
		
		try {
			Set<String> retAttrsColumns = m_entityMgr.getTargetFields("Role", retAttrs);
			
			Set<String> sortByColumnSet = new HashSet<String>();
			sortByColumnSet.add(sortedby);
			sortByColumnSet = m_entityMgr.getTargetFields("Role", sortByColumnSet);
			String sortByColumn = sortByColumnSet.iterator().next();
			// If the sort column cannot be mapped, this throws UserMembershipException with code
			// IAM-3056007. The outer catch replaces it, so the caller sees code IAM-3056033 with
			// the message carried over.
			if (sortByColumn == null || sortByColumnSet.size() == 0) {
				String message = LRB.DEFAULT.getString("IAM-3056007");
				UserMembershipException ex = new UserMembershipException(message);
				ex.setErrorCode("IAM-3056007");
				throw ex;
			}
		
			// This variable holds the Role entity definition, so criteria attributes are checked
			// against Role attributes, and an unknown one gets the Role error code from
			// checkSearchable.
			EntityDefinition userEntityDefinition = m_entityMgr
										.getEntityDefinition("Role");
			checkSearchable(criteria, userEntityDefinition);
			Map<String, String> attribuesAndColumnsMap = m_entityMgr.mapEntityAttributes("Role",
																userEntityDefinition.getAttributeNames());
			
			criteria = convertSearchCriteria(criteria, attribuesAndColumnsMap);
		  
			if (Utils.isDBDataProvider()) {
				MembersLookupable membersLookupable = (MembersLookupable) m_entityMgr
						.getEntityCapability("Role",
								MembersLookupable.class);
								
				// Unlike searchMembers, this call gets no column-keyed attribute definitions.
				DataProviderSearchResult dpsr = membersLookupable
						.searchUserMemberships(
								userKey,
								criteria,
								retAttrsColumns,
								minIndex,
								maxIndex,
								sortByColumn,
								order,
								memberShipType,
								isUnassigned);
		
				if (!dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) {
					String err = dpsr.getError();
					RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, err);
					String message = LRB.DEFAULT.getString("IAM-3056033");
				    UserMembershipException ex = new UserMembershipException(message);
				    ex.setErrorCode("IAM-3056033");
					throw ex;
					
				}
				List<DataProviderResult> results = dpsr.getResultSet();
				RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "results.size() = " + results.size());
				for (DataProviderResult dpr : results) {
					DataProviderLookupResult dplr = (DataProviderLookupResult)dpr;
					String roleKey = dplr.getId();
			        HashMap<String, Object> data =  (HashMap<String, Object>) dplr.getResult();
			    	HashMap<String, Object> dataWithAttrs = RoleManagerUtils
			    			.mapColumns2Attributes(
			    					"Role" , data);
			    	// Each row's ID becomes the role key and its columns are mapped back to Role
			    	// attribute names.
			    	Entity role = new Entity("Role", roleKey, false, dataWithAttrs);
			    	roles.add(role);
			    }
		       
			} else {
			    // execute navigational query
		    	NavigatableWithCriteria navigatableWithCriteria = (NavigatableWithCriteria) m_entityMgr
									.getRelationCapability("RoleUser",
									NavigatableWithCriteria.class);
		    	
		    	NavigatableWithCriteria.MemberShipType type = getMemberShipType(memberShipType, isUnassigned);
		   		long start = Long.valueOf(minIndex);
		   		long end = Long.valueOf(maxIndex);
		   		// Navigation starts from the user key as Entity2 of RoleUser, the opposite end of
		   		// the relation from searchRoleMembers.
		   		RelationshipNavigateResult result = navigatableWithCriteria.navigateWithCriteria(userKey,Navigatable.EntityType.Entity2, 
		   				retAttrsColumns, 1, start , end, sortByColumn, orderLDAP, type, criteria);
		
		   		// after result set returned check the status
		   		if (!result.getStatus().equals(ProviderResult.Status.SUCCESS)) {
		   			String err = result.getError();
		   			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, err);
		   			String message = LRB.DEFAULT.getString("IAM-3056033");
		   			UserMembershipException ex = new UserMembershipException(message);
		   			ex.setErrorCode("IAM-3056033");
		   			throw ex;
		   		}
		
		   		List<String> entityIDs = result.getRelationList();
		   		HashMap<String, HashMap<String, Object>> rDataMap = result
		   				.getRelationData();
		   		RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "results.size() = " + entityIDs.size());
		   		for (String entityId : entityIDs) {
		   			HashMap<String, Object> data = (HashMap<String, Object>) rDataMap.get(entityId);
		   			HashMap<String, Object> dataWithAttrs = RoleManagerUtils.mapColumns2Attributes(
		   					"Role" , data);
		   			Entity role = new Entity("Role", entityId, false, dataWithAttrs);
		    		roles.add(role);
		    	}
			}
		} catch (Exception e) {
			    // Any failure becomes a new UserMembershipException carrying only the original
			    // message and code IAM-3056033. The original is not chained, and an earlier code
			    // such as IAM-3056007 is replaced.
			    UserMembershipException ex = new UserMembershipException(e.getMessage());
			    ex.setErrorCode("IAM-3056033");
				throw ex;
		}
		  RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, roles.size());
		  return roles;
	  }
	  
	  /**
	   * Any membership type other than DIRECT_AND_INDIRECT or INDIRECT maps to DIRECT.
	   */
	  private NavigatableWithCriteria.MemberShipType getMemberShipType(
				MembersLookupable.MemberShipType memberShipType,
				boolean isUnassigned) {

			NavigatableWithCriteria.MemberShipType type = NavigatableWithCriteria.MemberShipType.DIRECT;
			// memberShipType.equals is called on the argument itself, so a null membership type
			// throws NullPointerException here.
			if (memberShipType.equals(MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT)) {
				type = NavigatableWithCriteria.MemberShipType.DIRECT_AND_INDIRECT;
			} else if (memberShipType.equals(MembersLookupable.MemberShipType.INDIRECT)) {
				type = NavigatableWithCriteria.MemberShipType.INDIRECT;
			}

			// The unassigned flag overrides the membership type: INDIRECT with isUnassigned true
			// gives UNASSIGNED.
			if (isUnassigned) {
				type = NavigatableWithCriteria.MemberShipType.UNASSIGNED;
			}

			return type;
		}
	  
	 // Rewrites attribute names in the criteria to their mapped column names
	 public static SearchCriteria convertSearchCriteria(
				SearchCriteria filter, Map<String, String> attrMap) {
			
	  // Walks the criteria tree recursively and builds new nodes instead of changing the given
	  // ones.
	  SearchCriteria result = null;
	  Object arg1 = filter.getFirstArgument();
	  Object arg2 = filter.getSecondArgument();
	  // The second argument is converted first when it is itself criteria; a plain value is kept
	  // as it is.
	  if(arg2 instanceof SearchCriteria){
		arg2 = convertSearchCriteria((SearchCriteria)arg2, attrMap);
	  }
	  
	  if(arg1 instanceof SearchCriteria){
		arg1 = convertSearchCriteria((SearchCriteria)arg1, attrMap);
		// A compound node is rebuilt from both converted children with the same operator.
		result = new SearchCriteria(arg1,arg2,filter.getOperator());
  	  } else if(arg1 instanceof String){
		// A leaf whose first argument is an attribute name gets its column in that place. For
		// example, with the map {a → c_a}, (a EQUAL 5) becomes (c_a EQUAL 5). A name missing from
		// the map leaves result null.
		if (attrMap.containsKey(arg1)) {
			result = new SearchCriteria(attrMap.get(arg1), arg2,filter.getOperator());
		}
	  } else{
		// When the first argument is neither criteria nor a string, the original node is returned,
		// and the converted second argument computed above is dropped.
		result = filter;
	  }
	  return result;
	 }
	 
	 public static void checkSearchable(
	    	  SearchCriteria filter, EntityDefinition eDef) throws
	            UnknownAttributeException, 
	            UnsearchableAttributeException {
		  // Checks every attribute name found in first-argument position, the left subtree before
		  // the right, and stops at the first failure. A second argument is only walked into when
		  // it is criteria; plain values are never checked.
		  Object arg1 = filter.getFirstArgument();
		  Object arg2 = filter.getSecondArgument();
		  if(arg1 instanceof SearchCriteria){
			checkSearchable((SearchCriteria)arg1, eDef);
		  } else if(arg1 instanceof String){
			AttributeDefinition aDef = eDef.getAttributeDefinition((String)arg1);
			// For an unknown attribute, a User definition gives message IAM-3050009 with code
			// IAM-3050157, and a Role definition gives IAM-3056007 with IAM-3056008. Any other
			// entity type gets no localized message and a null code. The attribute name is added
			// to the message and stored as a parameter.
			if (aDef == null) {
				String message = "";
				String errCode = null;
				
				if(eDef.getEntityType().equals("User")){
					message = LRB.DEFAULT.getString("IAM-3050009");
					errCode = "IAM-3050157";
				} else if (eDef.getEntityType().equals("Role")) {
					message = LRB.DEFAULT.getString("IAM-3056007");
					errCode = "IAM-3056008";
				}
				UnknownAttributeException e = new UnknownAttributeException(
						message + " " + arg1, errCode);
				e.setParameters(new String[]{arg1.toString()});
				throw e;

			} else {
				// A known attribute that is not searchable raises UnsearchableAttributeException
				// with message IAM-3050010, code IAM-3050149 and the attribute name as its
				// parameter.
				if (aDef.isSearchable() == false) {
					String message = LRB.DEFAULT.getString("IAM-3050010");
					UnsearchableAttributeException e = new UnsearchableAttributeException(
							message + " " + arg1, "IAM-3050149");
					e.setParameters(new String[]{arg1.toString()});
					throw e;
				}
			}
		  }
		  // Runs only after the first argument passed, so the left subtree's errors are always
		  // reported first.
		  if(arg2 instanceof SearchCriteria){
			checkSearchable((SearchCriteria)arg2, eDef);
		  } 
	}
}
