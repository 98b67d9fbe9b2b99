package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Map;

import oracle.iam.reconciliation.config.api.Transformer;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

/**
 * Turns the name of an entity that the target gives (under the attribute's reference name, else
 * its name) into the entity's key (under the identity attribute's name), and back; a name or key
 * found nowhere leaves the parameters as they are.
 */
abstract class KeyTransformer implements Transformer {

    private final String keyOfName;
    private final String nameOfKey;

    KeyTransformer(String keyOfName, String nameOfKey) {
        this.keyOfName = keyOfName;
        this.nameOfKey = nameOfKey;
    }

    public void transform(Profile profile, Form form, TargetAttribute ta, Map<String, Serializable> params) {
        Serializable name = params.get(null == ta.getRef() ? ta.getName() : ta.getRef());
        Serializable key = name == null ? null : find(keyOfName, name);
        if (null != key) {
            params.put(ta.getOIMDescName(), Long.valueOf(key.toString()));
        }
    }

    public void reverseTransform(Profile profile, Form form, TargetAttribute ta, Map<String, Serializable> params) {
        Serializable key = params.get(ta.getOIMDescName());
        Serializable name = key == null ? null : find(nameOfKey, key);
        if (null != name) {
            params.put(null == ta.getRef() ? ta.getName() : ta.getRef(), name);
        }
    }

    private static String find(String sql, Serializable value) {
        return new DBAccessTemplate().executeQuery(sql, new Object[] { value }, new QueryProcessor<String>() {
            public String process(ResultSet rs) throws Exception {
                return rs.next() ? rs.getString(1) : null;
            }
        });
    }
}
