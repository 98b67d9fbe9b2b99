package oracle.iam.notification.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An event as its metadata describes it: its type, the resolver that supplies its data, its
 * static data (entities and data sets) and its parameters.
 */
public class EventXMLObject implements Serializable {

    private String eventType;
    private String resolverName;
    private final List<NotificationAttribute> staticData = new ArrayList<NotificationAttribute>();
    private final List<NotificationAttribute> params = new ArrayList<NotificationAttribute>();

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getResolverName() {
        return resolverName;
    }

    public void setResolverName(String resolverName) {
        this.resolverName = resolverName;
    }

    public List<NotificationAttribute> getStaticData() {
        return staticData;
    }

    public List<NotificationAttribute> getParams() {
        return params;
    }
}
