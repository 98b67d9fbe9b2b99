/*
 * Runs after a deployment-manager import. The bulk postImport walks the imported instances, and
 * for each one whose subtype is "Role and Orgs UDF" with display value "UGP", a new
 * RoleManagerImpl updates the role entity definition. The single-instance postImport and preImport
 * do nothing.
 */
package oracle.iam.identity.rolemgmt.impl;

import com.thortech.xl.ddm.engine.repository.intf.DMImportOperation;
import com.thortech.xl.ddm.engine.repository.intf.ICache;
import com.thortech.xl.ddm.engine.repository.intf.SchemaInstanceIntf;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class RoleManagementPostImportForDM implements DMImportOperation {

	@Override
	public void postImport(SchemaInstanceIntf instance, ICache cache) {
	}

	@Override
	public void postImport(List<SchemaInstanceIntf> instances, ICache cache, Document document) {
		
		//Update the role entity definition when the role and organization UDFs were imported
		Iterator<SchemaInstanceIntf> inIterator = instances.iterator();
		while (inIterator.hasNext())
		{
			SchemaInstanceIntf instanceIntf = inIterator.next();
			if ("Role and Orgs UDF".equals(instanceIntf.getSubType()) && "UGP".equals(instanceIntf.getDisplayValue())) {
				// The loop does not stop at the first match, so each matching instance triggers
				// its own update.
				RoleManagerImpl roleManager = new RoleManagerImpl();
				roleManager.updateEntityDefinition();
			}
		}
	}

	@Override
	public void preImport(SchemaInstanceIntf instance, ICache cache) {
	}

}
