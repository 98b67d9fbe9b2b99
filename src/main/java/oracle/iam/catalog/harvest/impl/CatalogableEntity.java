package oracle.iam.catalog.harvest.impl;

import java.util.List;

import oracle.iam.catalog.harvest.api.Catalogable;

/** The base of the catalogable entity types: the columns of the entity's data that give its items' tags. */
public abstract class CatalogableEntity implements Catalogable {

	private List<String> autoTaggingList;

	public List<String> getAutoTaggingList() {
		return autoTaggingList;
	}

	public void setAutoTaggingList(List<String> autoTaggingList) {
		this.autoTaggingList = autoTaggingList;
	}
}
