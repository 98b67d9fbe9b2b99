package oracle.iam.catalog.harvest.factory;

import java.util.List;

import oracle.iam.catalog.harvest.api.Catalogable;
import oracle.iam.catalog.harvest.impl.RoleCatalogable;
import oracle.iam.platform.utils.vo.OIMType;

/**
 * The catalogable of an entity type. Roles are tagged with their name, display name, description and
 * category; other types have none, their items are tagged with their own names and description.
 */
public class CatalogableFactory {

	private static final CatalogableFactory INSTANCE = new CatalogableFactory();

	public static CatalogableFactory getInstance() {
		return INSTANCE;
	}

	public Catalogable getCatalogableEntities(OIMType entityType) {
		if (entityType != OIMType.Role) {
			return null;
		}
		RoleCatalogable roles = new RoleCatalogable();
		roles.setAutoTaggingList(List.of("UGP_NAME", "UGP_DISPLAY_NAME", "UGP_DESCRIPTION", "ROLE_CATEGORY_NAME"));
		return roles;
	}
}
