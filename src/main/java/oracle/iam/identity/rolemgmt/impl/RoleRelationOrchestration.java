/*
 * Carries a typed relation between groups of entities through orchestration rather than a single
 * entity. The relation type doubles as the target's type, and participants map a name to a list of
 * entity ids. The single-entity and all-entity accessors return null or an empty array and the
 * setters do nothing, and processing defaults to RelationDefaultActionHandler and
 * DefaultEntityPreviewer.
 */
package oracle.iam.identity.rolemgmt.impl;

import java.util.HashMap;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareArrayList;
import oracle.iam.platform.kernel.impl.DefaultEntityPreviewer;
import oracle.iam.platform.kernel.impl.RelationDefaultActionHandler;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.AbstractOrchestrationTarget;

public class RoleRelationOrchestration extends AbstractOrchestrationTarget{

	private static final long serialVersionUID = 1L;

	private String relationType;

	private HashMap<String, ContextAware> participants;

	/**
	 * Leaves both fields null; only the one-argument constructor creates the participants map.
	 */
	public RoleRelationOrchestration() {
		super();
	}
	
	public RoleRelationOrchestration(String relationType) {
		super();
		this.relationType = relationType;
		participants = new HashMap<String, ContextAware>();
	}
	
	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public String getRelationType() {
		return relationType;
	}

	/**
	 * A second call with the same name replaces the earlier list.
	 */
	public void addParticipant(String name, ContextAwareArrayList entityIds) {
		// raw access: the list is stored under the participants map's value slot
		((HashMap) participants).put(name, entityIds);
	}
	
	public void deleteParticipant(String name) {
		participants.remove(name);
	}

	/**
	 * Returns the live map, so changes by callers alter this target's participants.
	 */
	public HashMap<String, ContextAware> getParticipants() {
		return participants;
	}

	@Override
	public Object getExisting() {
		return null;
	}

	@Override
	public void setEntityId(String entityId) {
		// not supported
	}

	@Override
	public String getType() {
		return relationType;
	}

	@Override
	public String getEntityId() {
		return null;
	}

	@Override
	public String[] getAllEntityId() {
		return null;
	}

	@Override
	public Object[] getAllExisting() {
		return new Object[0];
	}

	@Override
	public void setAllEntityId(String[] entityId) {
		// not supported
	}

	@Override
	public Class<? extends ActionHandler> getDefaultActionHandler() {
		return RelationDefaultActionHandler.class;
	}

	@Override
	public Class<? extends EntityPreviewer> getDefaultPreviewer() {
		return DefaultEntityPreviewer.class;
	}

}
