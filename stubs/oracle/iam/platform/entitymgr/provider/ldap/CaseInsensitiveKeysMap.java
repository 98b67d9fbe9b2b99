/*
 * Stand-in for the directory provider's map of attribute values whose names match without regard
 * to case (a directory's attribute names do): a key is kept as first put.
 */
package oracle.iam.platform.entitymgr.provider.ldap;

import java.util.HashMap;

public class CaseInsensitiveKeysMap extends HashMap<String, Object> {

    private String known(Object key) {
        if (key instanceof String) {
            for (String k : keySet()) {
                if (k.equalsIgnoreCase((String) key)) {
                    return k;
                }
            }
        }
        return null;
    }

    @Override
    public Object get(Object key) {
        String k = known(key);
        return k == null ? null : super.get(k);
    }

    @Override
    public boolean containsKey(Object key) {
        return known(key) != null;
    }

    @Override
    public Object put(String key, Object value) {
        String k = known(key);
        return super.put(k == null ? key : k, value);
    }

    @Override
    public Object remove(Object key) {
        String k = known(key);
        return k == null ? null : super.remove(k);
    }
}
