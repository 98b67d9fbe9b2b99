/*
 * Records one ConfigAudit row for each orchestration it is given. The row holds the current time,
 * the acting user, the operation as the reason, and the "entity_xml" and "entity_type"
 * orchestration parameters. It joins an active TopLink unit of work when there is one; otherwise
 * it acquires, commits and releases its own. The bulk and single orchestration overloads both
 * delegate to the generic one.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import oracle.iam.configservice.vo.ConfigAudit;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.SuperRuntimeException;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class ConfigManagementAuditHandler implements AuditHandler {
	public ConfigManagementAuditHandler() {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void audit(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {

		OrchestrationTarget target = orchestration.getTarget();
		target.getType();
		String operation = orchestration.getOperation();
		target.getEntityId();

		HashMap<String, Serializable> contextParams = orchestration
				.getParameters();

		String cfgXml = (String) contextParams.get("entity_xml");
		String configEntityType = (String) contextParams.get("entity_type");

		UnitOfWork acquiredUnitOfWork = null;
		try {
			Session session = Platform.getToplinkSession();
			UnitOfWork unitOfWork = session.getActiveUnitOfWork();
			// A unit of work acquired here is committed here; an existing active one is only
			// registered into and is left to its owner to commit.
			if (unitOfWork == null) {
				unitOfWork = session.acquireUnitOfWork();
				acquiredUnitOfWork = unitOfWork;
			}
			ConfigAudit configAudit = new ConfigAudit();
			configAudit.setUpdatedOn(new Date());
			if(OIMEnv.isLDAPDataProvider()) {
				configAudit.setUpdatedBy(1L); //an officially non-existent user id "1" for ldap installs
			} else {
				// The user key is turned into text and parsed; if the preference is missing,
				// "null" fails Long.valueOf, and the catch below rethrows it unchecked.
				Long key = Long.valueOf(String.valueOf(ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey())));
				configAudit.setUpdatedBy(key);
			}
			configAudit.setCfgXml(cfgXml);
			configAudit.setReason(operation);
			configAudit.setEntityType(configEntityType);
			unitOfWork.registerObject(configAudit);
			if (acquiredUnitOfWork != null) {
				acquiredUnitOfWork.commit();
			}
		} catch (Exception e) {
			// Any failure, including a failed commit, is rethrown unchecked with the original
			// message and cause.
			throw new SuperRuntimeException(e.getMessage(), e);
		} finally {
			// Releases only a unit of work this call acquired, and only while it is still active.
			if (acquiredUnitOfWork != null && acquiredUnitOfWork.isActive()) {
				acquiredUnitOfWork.release();
			}
		}
	}

	@Override
	public void audit(long processId, long eventId,
			BulkOrchestration orchestration) {
		// The bulk orchestration is handled by the generic overload through a cast.
		audit(processId, eventId, (AbstractGenericOrchestration) orchestration);
	}

	@Override
	public void audit(long processId, long eventId, Orchestration orchestration) {
		// The single orchestration is handled by the generic overload through a cast.
		audit(processId, eventId, (AbstractGenericOrchestration) orchestration);
	}

	@Override
	public void initialize(HashMap<String, String> params) {
	}
}
