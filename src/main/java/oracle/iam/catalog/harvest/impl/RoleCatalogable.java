/*
 * Keeps the catalog's copies of roles in step with role changes, and derives tags and visibility
 * for roles. The synchronizeCatalog overloads send CREATE to CatalogService and handle MODIFY and
 * DELETE locally, and each local write opens its own operational-datasource connection and commits
 * it. getAutoTag reads the configured auto-tagging columns for one role through a SELECT built at
 * run time. filterSearchResultOnSecurity narrows catalog role keys to those that a RoleManager
 * search returns.
 */
package oracle.iam.catalog.harvest.impl;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.repository.DBRepository;
import oracle.iam.catalog.resources.LRB;
import oracle.iam.catalog.util.Utility;
import oracle.iam.catalog.util.Log;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogLightVO;
import oracle.iam.catalog.vo.Result;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Catalog handling for role entities; the auto-tagging column list comes from the inherited
 * getAutoTaggingList, which the SQL builder and the column loop in getAutoTag both read.
 */
public class RoleCatalogable extends CatalogableEntity {

    @Override
    public List<Catalog> getRequestableEntities(List<Long> entityIds, String loggedInUserId) {
        // Returns null rather than an empty list, so callers must check for null before iterating.
        return null;
    }

    @Override
    public List<String> getAutoTag(String entityKey) throws CatalogException {
        List<String> tags = new ArrayList<>();
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            connection = Platform.getOperationalDS().getConnection();
            String sql = getSQlWithAutoTaggingList();
            preparedStatement = connection.prepareStatement(sql);
            preparedStatement.setString(1, entityKey);
            resultSet = preparedStatement.executeQuery();

            if (resultSet != null && resultSet.next()) {
                // The list is fetched again here, so its size must equal the number of columns in
                // the SELECT built above, or getString goes out of range.
                for (int i = 0; i < getAutoTaggingList().size(); i++) {
                    if (resultSet.getString(i + 1) != null) {
                        tags.add(resultSet.getString(i + 1));
                    }
                }
            }
        } catch (Exception e) {
            Log.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw new CatalogException(LRB.DEFAULT.getString("IAM-7130605"), "IAM-7130605");

        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    if (preparedStatement != null) {
                        preparedStatement.close();
                    }
                    if (resultSet != null) {
                        resultSet.close();
                    }
                } catch (SQLException e) {
                    Log.LOGGER.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }

        return tags;
    }

    /**
     * Builds a SELECT whose column list is the auto-tagging list joined with commas, binding one
     * UGP_KEY parameter and joining each role to its category; [X, Y] becomes "SELECT X,Y FROM
     * UGP, ROLE_CATEGORY WHERE ...".
     */
    private String getSQlWithAutoTaggingList() {
        List<String> list = getAutoTaggingList();
        if (list != null) {
            StringBuffer selectSql = new StringBuffer("SELECT ");
            String columnNames = Utility.getStringFromListSeparetdByDelimiter(list, ",");
            selectSql.append(columnNames);
            selectSql.append(" FROM UGP, ROLE_CATEGORY WHERE  UGP_KEY= ? AND UGP.UGP_ROLE_CATEGORY_KEY = ROLE_CATEGORY.ROLE_CATEGORY_KEY");
            return selectSql.toString();
        } else {
            // A null list has no usable SELECT, so the method stops here instead of producing
            // invalid SQL.
            throw new RuntimeException("Auto Tag list is null");
        }
    }

    @Override
    public Result synchronizeCatalog(CatalogLightVO catalogLightVO, String operation) throws CatalogException {
        Result result = new Result();
        if ("CREATE".equals(operation)) {
            CatalogService catalogService = Platform.getService(CatalogService.class);
            // Creation converts the light VO into a full Catalog in CREATE mode and returns
            // whatever Result the catalog service produces.
            return catalogService.addCatalogItems(Utility.getCatalogFromCatalogLightVo(catalogLightVO, "CREATE"));
        } else if ("MODIFY".equals(operation)) {
            return updateCatalogItems(catalogLightVO);
        } else if ("DELETE".equals(operation)) {
            return deleteCatalogItems(catalogLightVO);
        }
        return result;
    }

    /**
     * Soft-deletes by setting IS_DELETED to 1 and stamping the update date and user, so the
     * catalog row stays in the table.
     */
    private Result deleteCatalogItems(CatalogLightVO catalogLightVO) {
        Result result = new Result();
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            connection = Platform.getOperationalDS().getConnection();
            StringBuffer updateQuery = new StringBuffer("UPDATE CATALOG SET IS_DELETED= 1 ,CATALOG_UPDATE=?,CATALOG_UPDATEBY=? where " +
                    "ENTITY_KEY=? AND ENTITY_TYPE=?");
            preparedStatement = connection.prepareStatement(updateQuery.toString());
            preparedStatement.setDate(1, new java.sql.Date(System.currentTimeMillis()));
            preparedStatement.setString(2, Utility.getLoggedInUser());
            preparedStatement.setString(3, catalogLightVO.getEntityId());
            preparedStatement.setString(4, catalogLightVO.getEntityType().getValue());

            int updateCount = preparedStatement.executeUpdate();
            // Committed explicitly so the update persists when the pooled connection does not
            // auto-commit.
            connection.commit();
            // The status flag and message are set only when exactly one row matched; zero or
            // several rows still commit but return a Result without them.
            if (updateCount == 1) {
                Log.LOGGER.log(Level.INFO, catalogLightVO.getEntityType().getValue() + " with following key : " +
                        catalogLightVO.getEntityId() + " has been successfully deleted");
                result.setMessage(catalogLightVO.getEntityType().getValue() + " with following key : " +
                                     catalogLightVO.getEntityId() + " has been successfully deleted");
                result.setStatusFlag(true);
            }
        } catch (SQLException e) {
            Log.LOGGER.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    if (preparedStatement != null) {
                        preparedStatement.close();
                    }
                } catch (SQLException e) {
                    Log.LOGGER.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        return result;
    }

    /**
     * Builds the SET clause from only the non-null, non-empty fields, then always adds TAGS, the
     * update stamp and the key columns, and binds the values positionally from params.
     */
    private Result updateCatalogItems(CatalogLightVO catalogLightVO) throws CatalogException {
        Result result = new Result();
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        // Values go into params in the same order their placeholders are appended, because the
        // loop below binds them by position.
        List<String> params = new ArrayList<>();
        try {
            connection = Platform.getOperationalDS().getConnection();
            StringBuffer updateQuery = new StringBuffer("UPDATE CATALOG SET ");
            if (catalogLightVO.getName() != null && !catalogLightVO.getName().equals("")) {
                updateQuery.append("ENTITY_NAME=?,");
                params.add(catalogLightVO.getName());
            }
            if (catalogLightVO.getDeleted() != null) {
                updateQuery.append("IS_DELETED=?,");
                // The deleted flag is bound as the text of its int value, such as "1".
                params.add(String.valueOf(catalogLightVO.getDeleted().intValue()));
            }
            if (catalogLightVO.getDisplayName() != null && !catalogLightVO.getDisplayName().equals("")) {
                updateQuery.append("ENTITY_DISPLAY_NAME=?,");
                params.add(catalogLightVO.getDisplayName());
            }
            if (catalogLightVO.getDescription() != null && !catalogLightVO.getDescription().equals("")) {
                updateQuery.append("ENTITY_DESCRIPTION=?,");
                params.add(catalogLightVO.getDescription());
            }
            updateQuery.append("TAGS=?,CATALOG_UPDATE=?,CATALOG_UPDATEBY=? where " +
                    "ENTITY_KEY=? AND ENTITY_TYPE=?");
            preparedStatement = connection.prepareStatement(updateQuery.toString());
            // Tags are recomputed from a Catalog built from the VO in MODIFY mode, so the stored
            // TAGS reflect the updated fields.
            String tags = Utility.reCalculateTags(Utility.getCatalogFromCatalogLightVo(catalogLightVO, "MODIFY"));
            params.add(tags);
            // This string only holds CATALOG_UPDATE's slot in the list; the setDate call after the
            // loop overwrites that parameter with an SQL date.
            params.add(new java.util.Date(System.currentTimeMillis()).toString());
            params.add(Utility.getLoggedInUser());

            params.add(catalogLightVO.getEntityId());
            params.add(catalogLightVO.getEntityType().getValue());
            int i = 1;
            for (String param : params) {
                preparedStatement.setString(i, param);
                i++;
            }
            // CATALOG_UPDATE is the fourth parameter from the end
            preparedStatement.setDate(params.size() - 3, new java.sql.Date(System.currentTimeMillis()));
            // The update count is not checked, so the success message is set even when no row
            // matched, and the status flag is never set here.
            preparedStatement.executeUpdate();
            connection.commit();
            Log.LOGGER.log(Level.INFO, catalogLightVO.getEntityType().getValue() + " with following key : " +
                                   catalogLightVO.getEntityId() + " has been successfully updated");
            result.setMessage(catalogLightVO.getEntityType().getValue() + " with following key : " +
                                  catalogLightVO.getEntityId() + " has been successfully updated");
        } catch (SQLException e) {
            Log.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw new CatalogException(LRB.DEFAULT.getString("IAM-7130605"), "IAM-7130605");
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    if (preparedStatement != null) {
                        preparedStatement.close();
                    }
                } catch (SQLException e) {
                    Log.LOGGER.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        return result;
    }

    @Override
    public List<Long> filterSearchResultOnSecurity(List<Long> catalogSerachRoleKeys) {
        List<Long> securedRoleKeys = new ArrayList<>();
        RoleManager roleManager = Platform.getService(RoleManager.class);
        SearchCriteria searchCriteria = new SearchCriteria(RoleManagerConstants.ROLE_KEY,
                                                              Utility.getInClauseListCommaSeparated(catalogSerachRoleKeys),
                                                              SearchCriteria.Operator.IN);
        Set<String> set = new HashSet<>();
        set.add("Role Key");
        try {
            List<Role> roles = roleManager.search(searchCriteria, set, null);
            for (Role role : roles) {
                // The role key attribute is cast to Long, matching the key type of the input list.
                securedRoleKeys.add((Long)role.getAttribute(RoleManagerConstants.ROLE_KEY));
            }
        } catch (RoleSearchException e) {
            Log.LOGGER.log(Level.SEVERE, e.getMessage(), e);
        } catch (AccessDeniedException e) {
            Log.LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        return securedRoleKeys;
    }

    @Override
    public Result synchronizeCatalog(Catalog catalog, String operation) throws CatalogException {
        Result result = new Result();
        if ("CREATE".equals(operation)) {
            // CREATE with a null catalog raises a CatalogException, while MODIFY with a null
            // catalog falls through and returns an empty Result.
            if (catalog != null) {
                CatalogService catalogService = Platform.getService(CatalogService.class);
                return catalogService.addCatalogItems(catalog);
            } else {
                throw new CatalogException(LRB.DEFAULT.getString("IAM-7130507"), "IAM-7130507");
            }
        } else if ("MODIFY".equals(operation)) {
            if (catalog != null) {
                DBRepository dbRepository = new DBRepository();
                return dbRepository.updateCatalogItems(catalog, true);
            }
        } else if ("DELETE".equals(operation)) {
            CatalogService catalogService = Platform.getService(CatalogService.class);
            // DELETE has no null check, so the catalog must be non-null; the service looked up on
            // the line above is not used by this branch.
            return deleteCatalogItems(catalog);
        }
        return result;
    }

    /**
     * Same soft delete as the light-VO version, but it reads the entity key from the Catalog's
     * getEntityKey, and success is still flagged only for exactly one updated row.
     */
    private Result deleteCatalogItems(Catalog catalogLightVO) {
        Result result = new Result();
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            connection = Platform.getOperationalDS().getConnection();
            StringBuffer updateQuery = new StringBuffer("UPDATE CATALOG SET IS_DELETED= 1 ,CATALOG_UPDATE=?,CATALOG_UPDATEBY=? where " +
                    "ENTITY_KEY=? AND ENTITY_TYPE=?");
            preparedStatement = connection.prepareStatement(updateQuery.toString());
            preparedStatement.setDate(1, new java.sql.Date(System.currentTimeMillis()));
            preparedStatement.setString(2, Utility.getLoggedInUser());
            preparedStatement.setString(3, catalogLightVO.getEntityKey());
            preparedStatement.setString(4, catalogLightVO.getEntityType().getValue());

            int updateCount = preparedStatement.executeUpdate();
            connection.commit();
            if (updateCount == 1) {
                Log.LOGGER.log(Level.INFO, catalogLightVO.getEntityType().getValue() + " with following key : " +
                                       catalogLightVO.getEntityKey() + " has been successfully deleted");
                result.setMessage(catalogLightVO.getEntityType().getValue() + " with following key : " +
                                      catalogLightVO.getEntityKey() + " has been successfully deleted");
                result.setStatusFlag(true);
            }
        } catch (SQLException e) {
            // As in the other delete, SQL errors are logged and the default Result is returned
            // rather than an exception being thrown.
            Log.LOGGER.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    if (preparedStatement != null) {
                        preparedStatement.close();
                    }
                } catch (SQLException e) {
                    Log.LOGGER.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        return result;
    }
}
