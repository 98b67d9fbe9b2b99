/*
 * Stand-in for the kernel's relation target: the relation type and its participants (name to
 * context-aware list of keys).
 */
package oracle.iam.platform.kernel.vo;

import java.util.HashMap;

import oracle.iam.platform.context.ContextAware;

public class RelationOrchestration extends EntityOrchestration {

    private final HashMap<String, ContextAware> participants = new HashMap<String, ContextAware>();

    public RelationOrchestration(String relationType) {
        super(relationType);
    }

    public HashMap<String, ContextAware> getParticipants() {
        return participants;
    }
}
