package oracle.iam.oimcommon.impl;

import java.util.List;

import oracle.iam.oimcommon.api.ResourceService;
import oracle.iam.platform.Platform;

import org.springframework.jdbc.core.JdbcTemplate;

/** Resource types (OBJ) whose accounts are certifiable: those of application instances whose catalog item is certifiable. */
public class ResourceServiceImpl implements ResourceService {

	@Override
	public List<Long> getCertifiableResourceTypeIds() {
		return new JdbcTemplate(Platform.getOperationalDS()).queryForList("SELECT DISTINCT A.OBJ_KEY FROM APP_INSTANCE A JOIN CATALOG C"
				+ " ON C.ENTITY_TYPE = 'ApplicationInstance' AND C.ENTITY_KEY = CAST(A.APP_INSTANCE_KEY AS VARCHAR(256)) WHERE C.IS_CERTIFIABLE = 1",
				Long.class);
	}
}
