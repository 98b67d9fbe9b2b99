/*
 * Reads catalog data for certification. One method fetches catalog items for a list of entity ids
 * of a single type in one bulk call, and the other searches catalog items by tag and category and
 * collects their certifier user ids. Both log a CatalogException at severe level and return an
 * empty list instead of throwing. The catalog service is either injected through the setter or
 * looked up from the platform on first use.
 */
package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogSearchCriteria;
import oracle.iam.catalog.vo.CatalogSearchResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;

public class IDCCatalogUtil {
  private CatalogService catalogService;
  private Logger logger = SuperLogger.getLogger();

  public List<Catalog> findCatalogs(OIMType type, List<Long> entityIds) {
    List<Catalog> catalogs = new ArrayList<Catalog>();
    List<String> entityKeys = new ArrayList<String>();
    List<OIMType> entityTypes = new ArrayList<OIMType>();

    // An empty id list returns the new empty list without calling the service; a null list would
    // throw here.
    if (entityIds.isEmpty()) {
      return catalogs;
    }

    // Builds parallel lists, one entry per id, so ids [5, 9] give keys ["5", "9"] and types [type,
    // type].
    for (Long entityId : entityIds) {
      entityKeys.add(entityId.toString());
      entityTypes.add(type);
    }

    try {
      catalogs = getCatalogService().getCatalogItemDetailsInBulk(null, entityKeys, entityTypes);
    }
    catch (CatalogException e) {
      // On failure the list created above is still returned, so callers get an empty list rather
      // than null.
      logger.severe("Unable to retrieve catalogs for " + type.getValue() + "s : " + entityIds
          + " : " + e);
    }

    return catalogs;
  }

  /**
   * The bounds are passed straight to the search as the result window, and results come back
   * sorted ascending by entity name.
   */
  public List<java.lang.Long> findAllCertifierUsers(OIMType type, int lowerBound, int higherBound) {
    // Search by tag
    CatalogSearchCriteria criteria =
        new CatalogSearchCriteria(CatalogSearchCriteria.Argument.TAG, "**",
            CatalogSearchCriteria.Operator.EQUAL);

    // Filter by category

    CatalogSearchCriteria criteria1 =
        new CatalogSearchCriteria(CatalogSearchCriteria.Argument.CATEGORY, type.getValue(),
            CatalogSearchCriteria.Operator.EQUAL);

    // New search criteria connecting 2 criteria with AND

    CatalogSearchCriteria searchCriteria =
        new CatalogSearchCriteria(criteria, criteria1, CatalogSearchCriteria.Operator.AND);
    List<Long> certifierUserIds = new ArrayList<Long>();
    try {
      CatalogSearchResult searhcResult =
          getCatalogService().search(searchCriteria, lowerBound, higherBound,
              "ENTITY_NAME",
              CatalogSearchCriteria.SortCriteria.ASCENDING);
      // A null result or a null catalog list leaves the returned list empty.
      if (searhcResult != null && searhcResult.getCatalogs() != null) {
        List<Catalog> catalogs = searhcResult.getCatalogs();

        for (Catalog catalog : catalogs) {
          // Items with no certifier user are skipped; any other value must parse as a long, and a
          // non-numeric value throws, which is not caught here. Duplicates are kept.
          if (catalog.getCertifierUser() == null) {
            continue;
          }
          certifierUserIds.add(Long.parseLong(catalog.getCertifierUser()));
        }
      }
    }
    catch (CatalogException e) {
      // A search failure is logged at severe level and yields an empty list.
      logger.severe("Unable to retrieve catalogs for : " + searchCriteria + " : " + e);
    }

    return certifierUserIds;
  }

  public void setCatalogService(CatalogService catalogService) {
    this.catalogService = catalogService;
  }

  public CatalogService getCatalogService() {

    // A service set through setCatalogService is kept; otherwise it is looked up once and cached
    // in the field.
    if (catalogService == null) {
      this.catalogService = (CatalogService) Platform.getService(CatalogService.class);
    }
    return catalogService;
  }
}
