package oracle.iam.ldapsync;

import java.util.HashMap;

/**
 * Plug-in that names the directory container of an entity from its attribute values.
 */
public interface LDAPContainerMapper {

    /** The distinguished name of the container that the role with these attribute values goes to. */
    String getRoleContainerDN(HashMap<String, Object> roleAttributes) throws Exception;
}
