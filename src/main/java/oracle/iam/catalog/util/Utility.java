package oracle.iam.catalog.util;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.jdbc.core.JdbcTemplate;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.harvest.api.Catalogable;
import oracle.iam.catalog.harvest.factory.CatalogableFactory;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogLightVO;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.vo.OIMType;

/** The catalog's helpers: the signed-in user and its access, tags, conversions. */
public final class Utility {

	private Utility() {
	}

	/** The signed-in user's key. */
	public static String getLoggedInUser() {
		Object key = ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		return key == null ? null : key.toString();
	}

	/** The signed-in user's login. */
	public static String getLoggedUser() {
		return ContextManager.getOIMUser();
	}

	/** The signed-in user, found by login (no key when there is no such user). */
	public static User getUserDetails() {
		List<String> keys = new JdbcTemplate(Platform.getOperationalDS()).queryForList(
				"SELECT USR_KEY FROM USR WHERE USR_LOGIN = ?", String.class, getLoggedUser());
		return new User(keys.isEmpty() ? null : keys.get(0));
	}

	/** Whether the authorization service allows the signed-in user the catalog action. */
	public static boolean hasAccess(PolicyConstants.CatalogActions action) {
		return Platform.getService(AuthorizationService.class)
				.hasAccess(getLoggedInUser(), PolicyConstants.Resources.CATALOG, action).isAllowed();
	}

	/** Whether the authorization service lets the signed-in user see the entity of the item. */
	public static boolean hasAccess(OperationContext opContext, String entityKey, OIMType entityType) {
		PolicyConstants.Resources resource = entityType == OIMType.Role ? PolicyConstants.Resources.ROLE
				: entityType == OIMType.ApplicationInstance ? PolicyConstants.Resources.APPLICATION_INSTANCE
				: entityType == OIMType.Entitlement ? PolicyConstants.Resources.ENTITLEMENT : PolicyConstants.Resources.CATALOG;
		return Platform.getService(AuthorizationService.class).hasAccess(getLoggedInUser(), resource, entityKey,
				PolicyConstants.CommonActions.VIEW_SEARCH_ENTITY).isAllowed();
	}

	public static boolean getBooleanForInt(int value) {
		return value == 1;
	}

	public static String getStringFromListSeparetdByDelimiter(List<String> list, String delimiter) {
		return String.join(delimiter, list);
	}

	public static String getInClauseListCommaSeparated(List<Long> keys) {
		StringBuilder in = new StringBuilder();
		for (Long key : keys) {
			in.append(in.length() > 0 ? "," : "").append(key);
		}
		return in.toString();
	}

	public static Catalog getCatalogFromCatalogLightVo(CatalogLightVO catalogLightVO, String operation) {
		Catalog catalog = new Catalog();
		catalog.setEntityKey(catalogLightVO.getEntityId());
		catalog.setEntityType(catalogLightVO.getEntityType());
		catalog.setEntityName(catalogLightVO.getName());
		catalog.setEntityDisplayName(catalogLightVO.getDisplayName());
		catalog.setEntityDescription(catalogLightVO.getDescription());
		if (catalogLightVO.getDeleted() != null) {
			catalog.setDeleted(getBooleanForInt(catalogLightVO.getDeleted().intValue()));
		}
		return catalog;
	}

	/**
	 * The item's tags, separated by spaces: the entity's auto tags where its type has a catalogable (else
	 * the item's name, display name and description), then its user-defined tags; each once.
	 */
	public static String reCalculateTags(Catalog catalog) throws CatalogException {
		Set<String> tags = new LinkedHashSet<String>();
		Catalogable catalogable = CatalogableFactory.getInstance().getCatalogableEntities(catalog.getEntityType());
		if (catalogable != null) {
			tags.addAll(catalogable.getAutoTag(catalog.getEntityKey()));
		} else {
			for (String tag : new String[] { catalog.getEntityName(), catalog.getEntityDisplayName(), catalog.getEntityDescription() }) {
				if (tag != null && !tag.isEmpty()) {
					tags.add(tag);
				}
			}
		}
		if (catalog.getUserDefinedTags() != null && !catalog.getUserDefinedTags().isEmpty()) {
			tags.add(catalog.getUserDefinedTags());
		}
		return String.join(" ", tags);
	}
}
