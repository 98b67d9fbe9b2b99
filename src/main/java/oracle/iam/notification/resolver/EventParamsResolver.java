package oracle.iam.notification.resolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.notification.impl.NotificationEventResolver;
import oracle.iam.notification.impl.util.NotificationUtil;
import oracle.iam.notification.vo.NotificationAttribute;

/**
 * The resolver of events whose template reads the event's parameters as they are sent: the data
 * it offers are the parameters that the event's metadata declares, and those that the event
 * holds fill the template under their names.
 */
public class EventParamsResolver implements NotificationEventResolver {

    @Override
    public List<NotificationAttribute> getAvailableData(String eventType, Map<String, Object> params) throws Exception {
        return new ArrayList<NotificationAttribute>(NotificationUtil.getEvent(eventType).getParams());
    }

    @Override
    public HashMap<String, Object> getReplacedData(String eventType, Map<String, Object> params) throws Exception {
        HashMap<String, Object> data = new HashMap<String, Object>();
        for (NotificationAttribute param : NotificationUtil.getEvent(eventType).getParams()) {
            if (params != null && params.containsKey(param.getName())) {
                data.put(param.getName(), params.get(param.getName()));
            }
        }
        return data;
    }
}
