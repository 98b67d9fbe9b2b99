/*
 * Builds a reconciliation profile for a named resource object. It reads the object's key,
 * trusted-source flag and order-for code from the obj table, classifies the object as User,
 * Organization or Account, and delegates profile creation to the matching handler. The handler's
 * index list is kept, so getIndexList returns the list from the latest getProfile call, and null
 * before any call.
 */
package oracle.iam.reconciliation.impl.config;

import java.sql.ResultSet;
import java.util.HashMap;

import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

public class PostImportHandler {
    HashMap<String, String> indexList;

    public Profile getProfile(String objName) {
        ResourceObject obj = getResourceObject(objName);

        AbstractPostImportHandler handler = null;
        // Only User and Organization get dedicated handlers; every other type, including Account,
        // goes to AccountPostImportHandler.
        if (obj.getType() == ResourceType.User) {
            handler = new UserPostImportHandler();
        } else if (obj.getType() == ResourceType.Organization) {
            handler = new OrgPostImportHandler();
        } else {
            handler = new AccountPostImportHandler();
        }

        Profile prof = handler.getProfile(obj);
        indexList = handler.indexList;

        return prof;
    }

    private ResourceObject getResourceObject(final String objName) {
        String sql = "select obj_key, obj_trusted_source, obj_order_for from obj where obj_name=?";
        return new DBAccessTemplate().executeQuery(sql, new String[]{objName},
                new QueryProcessor<ResourceObject>() {
                    public ResourceObject process(ResultSet rs) throws Exception {
                        // An unknown object name fails with an IllegalArgumentException instead of
                        // yielding null.
                        if (!rs.next()) {
                            throw new IllegalArgumentException("No resource object named " + objName);
                        }
                        Long objKey = rs.getLong("obj_Key");

                        // Any order-for code other than U counts as Organization, and a null
                        // column value throws a NullPointerException here.
                        ResourceType orderFor = rs.getString("obj_order_for").equals("U") ?
                                ResourceType.User : ResourceType.Organization;

                        ResourceType resourceType;
                        // The two built-in objects are classified by name whatever their trusted
                        // flag. Other objects become Account unless trusted, in which case
                        // order-for decides; for example, a trusted object with order-for U
                        // becomes User.
                        if ("Xellerate User".equals(objName)) {
                            resourceType = ResourceType.User;
                        } else if ("Xellerate Organization".equals(objName)) {
                            resourceType = ResourceType.Organization;
                        } else {
                            resourceType = rs.getBoolean("obj_trusted_source") ?
                                    orderFor : ResourceType.Account;
                        }

                        return new ResourceObject(objKey, objName, resourceType,
                                orderFor);
                    }
                });
    }

    public HashMap<String, String> getIndexList() {
        return indexList;
    }

}
