/*
 * Builds maps between legacy column codes and the attribute names of the Role entity.
 * map_columnCode_to_entityName reads the Role attribute-to-column map from the EntityManager and
 * the lookup rows of the Groups field group, which are cached by query text. Each attribute is
 * then keyed by its lookup code when its uppercased column has one. Otherwise it is keyed by both
 * the uppercased column and the attribute name itself. map_entityName_to_columnCode inverts that
 * result.
 */
package oracle.iam.identity.rolemgmt.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleEntityAttributeMapping;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.utils.cache.Cache;

import org.eclipse.persistence.queries.SQLCall;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.Session;

public class  RoleEntityAttributeMappingImpl  implements RoleEntityAttributeMapping
{
	public final String  ORGANIZATION_KEY_COL_CODE = "Organizations.Key";
	public final String  ORGKEY = "act_key";
	public final String  LKU_GROUP = "Groups";
	public final String  ROLE_ENTITY = "Role";
	
	Cache             cache = Cache.getInstance();
	
	public RoleEntityAttributeMappingImpl()
	{
	
	}


	@Override
	public Map<String, String> map_columnCode_to_entityName() throws Exception
	{

		Map<String,String> codeAttrToEntityAttr = new HashMap<String,String>();

		EntityManager m_entityMgr = (EntityManager)Platform.getService(EntityManager.class);

		Map<String,String> entityMap_11g = null;

		try{
			// If the metadata lookup fails, the error is logged at SEVERE and the original
			// exception is rethrown to the caller.
			entityMap_11g = m_entityMgr.getEntityMetadata(ROLE_ENTITY).getAttributeMap();
		} catch (Exception e){
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "getMappingEntityAttrAndColumnCode", "IAM-3056124", e.getMessage());
			throw e;
		}


		HashMap<String, String> legacyColumnCodeMap = null;
		legacyColumnCodeMap = map_fieldname_to_9x_name(LKU_GROUP);

		// When either map is null, the method returns an empty map rather than failing.
		if(entityMap_11g != null && legacyColumnCodeMap != null)
		{				
			for(String key : entityMap_11g.keySet())
			{
				String entityColName = entityMap_11g.get(key);
				String entityColumnName_UC = entityColName.toUpperCase();

				// For example, attribute "A" on column "col_x" with no lookup row yields the
				// entries "COL_X"->"A" and "A"->"A".
				if(legacyColumnCodeMap.containsKey(entityColumnName_UC))
				{
					String columnCodeFromDB = legacyColumnCodeMap .get(entityColumnName_UC);
					codeAttrToEntityAttr.put(columnCodeFromDB, key);
				}
				else{
					codeAttrToEntityAttr.put(entityColumnName_UC, key);
					codeAttrToEntityAttr.put(key, key);
				}
			}
		}

		return codeAttrToEntityAttr;
	}

	private HashMap<String, String> map_fieldname_to_9x_name(String lkuGroup) throws Exception 
	{   	
		HashMap<String,String> codeToColumnMap = null;
		String msLKUColumnCode;
		String columnName;    	

		Session session = Platform.getToplinkSession();

		String msQuery="select lku_field, lku_type_string_key from lku where lku_type='f' and lku_group ='"+ lkuGroup+"'";
			// The cache key holds the full query text, so each group has its own entry. A cache
			// hit skips the database call.
			codeToColumnMap = (HashMap<String,String>)cache.getFromCache("LookupValues_"+msQuery.toString());
			if (codeToColumnMap == null)
			{
				List<DatabaseRecord> result = (List<DatabaseRecord>)session.executeSelectingCall(new SQLCall(msQuery.toString()));
				codeToColumnMap= new HashMap<String,String>();

				for (int i=0 ; i<result.size(); i++)
				{
					msLKUColumnCode =(String) (result.get(i)).getValues("LKU_TYPE_STRING_KEY");
					columnName =(String) (result.get(i)).getValues("LKU_FIELD");
					// Field names are uppercased so they match the uppercased entity columns
					// compared in the caller.
					codeToColumnMap.put(columnName.toUpperCase(), msLKUColumnCode);  
				}
				cache.putInCache("LookupValues_"+msQuery.toString(), codeToColumnMap, "LookupValues");
			}
			return codeToColumnMap;

	}

	@Override
	public Map<String, String> map_entityName_to_columnCode() throws Exception 
	{
		
		Map<String,String> columnCodeAndEntity = map_columnCode_to_entityName();
		Map<String,String> columnCode = new HashMap<String,String>(columnCodeAndEntity.size());
		for(String key : columnCodeAndEntity.keySet()){
			// Several codes can point to the same attribute, such as "COL_X" and "A" both pointing
			// to "A". Only one survives as the value, depending on HashMap iteration order.
			columnCode.put(columnCodeAndEntity.get(key), key);
		}
		
		return columnCode;
	}




}
