/*
 * Role lookups over native SQL run through the JPA entity manager. One query filters role keys by
 * catalog item risk, one reads a role category name, and one loads every category into a map. The
 * risk filter splits its input into lists of 1000 keys and runs one query per list. It merges the
 * results into a single set.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import oracle.iam.certification.dao.jpa.BaseJpaDao;
import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.oimcommon.impl.dao.RoleDao;

public class JpaRoleDaoImpl extends BaseJpaDao implements RoleDao
{

    @SuppressWarnings("unchecked")
    @Override
	public Set<Long> getFilteredRoleIdsByItemRisk(List<Long> roleIds, Integer itemRisk)
    {
        // A set, so a key returned by more than one batch appears once. An empty input list makes
        // no batches, runs no query and returns this empty set.
        Set<Long> idsToReturn = new HashSet<Long>();

        // Count is the total number of keys placed so far. BatchNum is the index of the list that
        // receives the next key.
        int count = 0;
        int batchNum = 0;
        int limit = 1000;
        List<List<Long>> batches = new ArrayList<List<Long>>();
        for (Long roleId : roleIds)
        {
            if (batchNum >= batches.size())
            {
                batches.add(new ArrayList<Long>());
            }
            List<Long> batch = batches.get(batchNum);
            batch.add(roleId);
            count++;
            // After each 1000th key the index moves on, so the next key opens a new list. For
            // example, 2500 keys give lists of 1000, 1000 and 500. With exactly 2000 keys the
            // index reaches 2, but no third list is created because no key follows.
            if (count % limit == 0)
            {
                batchNum++;
            }
        }

        for (List<Long> batch: batches)
        {
            // One slot for the risk value plus one per key in the batch.
            Object[] predefinedParams = new Object[batch.size() + 1];
            String sql = " select ugp_key\n" +
                "from ugp\n" +
                "join catalog on catalog.entity_type='Role' and catalog.item_risk = ? and catalog.entity_key=ugp.ugp_key\n" +
                "where ugp.ugp_key in  ( " + DaoUtils.getQuestionMarks(batch) + " ) ";
            // The risk goes first because its placeholder in the join comes before the IN list.
            // Slots 1 onward then hold the batch keys in order.
            predefinedParams[0] = itemRisk;
            for (int i=1; i< predefinedParams.length; i++)
            {
                predefinedParams[i] = batch.get(i-1);
            }

            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),
                    sql,
                    predefinedParams,
                    null, null, null, null, null);
            List<Long> rolesByBatch = DaoUtils.getListOfLongFromResultList(query.getResultList());
            if (rolesByBatch != null)
            {
                idsToReturn.addAll(rolesByBatch);
            }
        }
        return idsToReturn;

	}

    @Override
    public String getRoleCategoryName(Long roleCategoryId)
    {
        String sql = "select role_category_name from role_category where role_category_key = ?";
        Object[] predefinedParams = new Object[1];
        predefinedParams[0] = roleCategoryId;

        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),
                sql,
                predefinedParams,
                null, null, null, null, null);

        // JPA's getSingleResult throws when the category key matches no row or more than one row,
        // so the caller must pass an existing key.
        String roleCategoryName = (String)query.getSingleResult();
        return roleCategoryName;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<Long, String> getRoleCatMap()
    {
        Map<Long, String> catMap = new HashMap<Long, String>();
        String sql = "select role_category_key, role_category_name from role_category";
        Query query = getEntityManager().createNativeQuery(sql);
        List<Object[]> objs = query.getResultList();
        for(Object[] obj : objs)
        {
            // The key column is cast to BigDecimal, so the driver must return that numeric column
            // as BigDecimal. If two rows share a key, the later row replaces the earlier name.
            Long key = ((BigDecimal)obj[0]).longValue();
            String value = (String)obj[1];
            catMap.put(key, value);
        }
        return catMap;
    }

}
