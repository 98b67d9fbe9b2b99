/*
 * Stand-in for the entity manager's relation value: its type, its two keys and its attributes.
 */
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.HashMap;

public class Relation implements Serializable {

    private final String type;
    private final String id1;
    private final String id2;
    private final HashMap<String, Object> attributes;

    public Relation(String type, String id1, String id2, HashMap<String, Object> attributes) {
        this.type = type;
        this.id1 = id1;
        this.id2 = id2;
        this.attributes = attributes;
    }

    public String getType() {
        return type;
    }

    public String getId1() {
        return id1;
    }

    public String getId2() {
        return id2;
    }

    private final HashMap<String, Entity> participants = new HashMap<String, Entity>();

    /** The related entities by their participant names. */
    public HashMap<String, Entity> getParticipants() {
        return participants;
    }

    public HashMap<String, Object> getAttributes() {
        return attributes;
    }
}
