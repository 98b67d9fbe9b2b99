package oracle.iam.request.vo;

import java.io.Serializable;

/**
 * An attribute of an entity that a request carries; TYPE lists the types of attribute values.
 */
public class RequestEntityAttribute implements Serializable {

    public enum TYPE {
        String, Long, Boolean, Date, Double
    }
}
