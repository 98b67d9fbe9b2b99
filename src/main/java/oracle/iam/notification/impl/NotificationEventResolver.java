package oracle.iam.notification.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.notification.vo.NotificationAttribute;

/**
 * The plug-in (extension point of this name) that an event's metadata names as its resolver:
 * it tells which data the event offers a template and turns an event's parameters into the
 * values that fill the template.
 */
public interface NotificationEventResolver {

    List<NotificationAttribute> getAvailableData(String eventType, Map<String, Object> params) throws Exception;

    HashMap<String, Object> getReplacedData(String eventType, Map<String, Object> params) throws Exception;
}
