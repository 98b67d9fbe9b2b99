/*
 * Writes CATALOG_AUDIT rows: audit turns the old and new items into XML text with xml and inserts
 * both, with the time, the user key and the operation, in one JDBC update. audit does not itself
 * test the flag that isCatalogAuditEnable reads, so that test is left to callers.
 */
package oracle.iam.catalog.util;

import java.sql.Timestamp;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.jdbc.core.JdbcTemplate;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;

/**
 * The audit of catalog changes, on when system property catalogAuditEnabled is "true": each audited
 * change is kept as a CATALOG_AUDIT row (the item, when, the signed-in user's key, the operation and
 * the item's fields before and after, each an XML document).
 */
public class CatalogAuditUtil {

	/**
	 * True only when the system property equals "true", ignoring case; an unset property gives
	 * false.
	 */
	public boolean isCatalogAuditEnable() {
		return Boolean.getBoolean("catalogAuditEnabled");
	}

	public void audit(Catalog oldCatalog, Catalog newCatalog, String operation) {
		// A missing key is stored as NULL; a key that is not a whole number makes Long.valueOf
		// throw before anything is written.
		Object userKey = ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		// newCatalog must be non-null because its id fills CATALOG_ID; oldCatalog may be null,
		// which leaves CTA_OLD_XML NULL.
		new JdbcTemplate(Platform.getOperationalDS()).update("INSERT INTO CATALOG_AUDIT (CATALOG_ID, CTA_UPDATED_ON,"
				+ " CTA_UPDATEBY, CTA_REASON, CTA_OLD_XML, CTA_NEW_XML) VALUES (?, ?, ?, ?, ?, ?)", newCatalog.getId(),
				new Timestamp(System.currentTimeMillis()), userKey == null ? null : Long.valueOf(userKey.toString()),
				operation, xml(oldCatalog), xml(newCatalog));
	}

	private static String xml(Catalog catalog) {
		if (catalog == null) {
			return null;
		}
		// Names and values alternate, so the loop below steps by two and relies on the even
		// length.
		Object[] fields = { "entityType", catalog.getEntityType(), "entityKey", catalog.getEntityKey(), "entityName",
				catalog.getEntityName(), "entityDisplayName", catalog.getEntityDisplayName(), "entityDescription",
				catalog.getEntityDescription(), "categoryName", catalog.getCategoryName(), "userDefinedTags",
				catalog.getUserDefinedTags(), "auditObjectives", catalog.getAuditObjectives(), "itemRisk",
				catalog.getItemRisk(), "approverUser", catalog.getApproverUser(), "approverRole", catalog.getApproverRole(),
				"fulfillmentUser", catalog.getFulFillMentUser(), "fulfillmentRole", catalog.getFulFillMentRole(),
				"certifierUser", catalog.getCertifierUser(), "certifierRole", catalog.getCertfierRole(), "requestable",
				catalog.isRequestable(), "deleted", catalog.isDeleted() };
		StringBuilder xml = new StringBuilder("<CatalogItem id=\"" + catalog.getId() + "\">");
		for (int i = 0; i < fields.length; i += 2) {
			// Null values are skipped: an item with id 7, entityName "a&b", requestable true and
			// all else null gives <CatalogItem
			// id="7"><entityName>a&amp;b</entityName><requestable>true</requestable></CatalogItem>.
			if (fields[i + 1] != null) {
				xml.append('<').append(fields[i]).append('>').append(StringEscapeUtils.escapeXml(fields[i + 1].toString()))
						.append("</").append(fields[i]).append('>');
			}
		}
		return xml.append("</CatalogItem>").toString();
	}
}
