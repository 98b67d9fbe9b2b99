/*
 * Contract of the notification service, covering template management, searches, sending, and event
 * metadata. Templates are addressed either by numeric id or by name, and name-based forms declare
 * MultipleTemplateException because a name can match more than one template. Changes and removals
 * take the Date the caller last read the template, and fail with LastModifyDateNotSetException or
 * StaleDataException when it is missing or outdated. TemplateNotFoundException,
 * UserDetailsNotFoundException and the provider exceptions extend SuperException, not
 * NotificationException, so each is listed on its own.
 */
package oracle.iam.notification.api;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.iam.notification.exception.EventException;
import oracle.iam.notification.exception.InvalidSearchOptionException;
import oracle.iam.notification.exception.LastModifyDateNotSetException;
import oracle.iam.notification.exception.MultipleTemplateException;
import oracle.iam.notification.exception.NotificationException;
import oracle.iam.notification.exception.NotificationManagementException;
import oracle.iam.notification.exception.NotificationProviderException;
import oracle.iam.notification.exception.NotificationResolverNotFoundException;
import oracle.iam.notification.exception.ProviderNotEnabledException;
import oracle.iam.notification.exception.ProviderNotFoundException;
import oracle.iam.notification.exception.TemplateAlreadyExistsException;
import oracle.iam.notification.exception.TemplateNotFoundException;
import oracle.iam.notification.exception.UnresolvedNotificationDataException;
import oracle.iam.notification.exception.UserDetailsNotFoundException;
import oracle.iam.notification.vo.EventXMLObject;
import oracle.iam.notification.vo.NotificationAttribute;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.notification.vo.NotificationTemplate;
import oracle.iam.notification.vo.SearchResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.StaleDataException;

/**
 * The notification service: templates by event and locale, sending an event's notification to
 * its users through the providers, and the events' metadata.
 */
public interface NotificationService {

    /**
     * Adds a complete template object and returns a long; a name already taken raises
     * TemplateAlreadyExistsException.
     */
    long addTemplate(NotificationTemplate template) throws TemplateAlreadyExistsException, NotificationManagementException;

    /**
     * Takes no subject or message; per-locale values go through addLocaleToTemplate.
     */
    long addTemplate(String eventName, String templatename, String description, boolean snmpSupported)
        throws TemplateAlreadyExistsException, NotificationManagementException;

    /**
     * The values map carries the locale's content; the id form declares no
     * MultipleTemplateException, unlike the name form.
     */
    long addLocaleToTemplate(long templateid, Locale locale, HashMap<String, Object> values)
        throws TemplateNotFoundException, NotificationManagementException;

    long addLocaleToTemplate(String templateName, Locale locale, HashMap<String, Object> values)
        throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException;

    /**
     * Returns the template's content for the given locale.
     */
    NotificationTemplate lookupTemplate(long templateid, Locale locale)
        throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException;

    NotificationTemplate lookupTemplate(String templateName, Locale locale)
        throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException;

    /**
     * timestamp is when the caller last read the template; an unset or outdated one fails with the
     * declared exceptions.
     */
    long modifyTemplate(long templateId, HashMap<String, Object> values, Locale locale, Date timestamp)
        throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException,
        LastModifyDateNotSetException, StaleDataException;

    long modifyTemplate(String templateName, HashMap<String, Object> values, Locale locale, Date timestamp)
        throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException,
        LastModifyDateNotSetException, StaleDataException;

    /**
     * Removes one locale's content under the same timestamp rule as modifyTemplate.
     */
    long removeLocalefromTemplate(long templateid, Locale locale, Date timestamp)
        throws TemplateNotFoundException, NotificationManagementException, MultipleTemplateException,
        LastModifyDateNotSetException, StaleDataException;

    long removeLocalefromTemplate(String templateName, Locale locale, Date timestamp)
        throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException,
        LastModifyDateNotSetException, StaleDataException;

    /**
     * Deletes the whole template under the same timestamp rule.
     */
    long deleteTemplate(long templateid, Date timestamp) throws TemplateNotFoundException,
        NotificationManagementException, LastModifyDateNotSetException, StaleDataException, MultipleTemplateException;

    long deleteTemplate(String templateName, Date timestamp) throws TemplateNotFoundException,
        MultipleTemplateException, NotificationManagementException, LastModifyDateNotSetException, StaleDataException;

    /**
     * start and end bound the slice of results returned.
     */
    List<SearchResult> searchTemplate(SearchCriteria searchCriteria, long start, long end)
        throws InvalidSearchOptionException, NotificationManagementException;

    /**
     * retAttrs picks the attributes returned per result; configParams carries further search
     * settings.
     */
    List<SearchResult> search(SearchCriteria criteria, Set<String> retAttrs, HashMap<String, Object> configParams)
        throws InvalidSearchOptionException;

    /**
     * As the three-argument form, plus a resource-bundle map.
     */
    List<SearchResult> search(SearchCriteria criteria, Set<String> retAttrs, HashMap<String, Object> configParams,
                              Map<String, Object> resBundleMap) throws InvalidSearchOptionException;

    boolean notify(NotificationEvent event) throws EventException, UnresolvedNotificationDataException,
        TemplateNotFoundException, MultipleTemplateException, NotificationResolverNotFoundException,
        UserDetailsNotFoundException, NotificationException;

    /**
     * Sends through the one named provider only, adding the errors for a provider that is unknown,
     * disabled or failing to send.
     */
    boolean notify(NotificationEvent event, String providerName) throws EventException,
        UnresolvedNotificationDataException, TemplateNotFoundException, MultipleTemplateException,
        NotificationResolverNotFoundException, UserDetailsNotFoundException, NotificationException,
        ProviderNotFoundException, ProviderNotEnabledException, NotificationProviderException;

    /**
     * Names usable as providerName in notify.
     */
    Set<String> getListedNotificationProviders();

    List<String> getEventList();

    EventXMLObject getEventDetails(String eventType) throws EventException;

    /**
     * params go to the event's resolver, which works out what data a template can use.
     */
    List<NotificationAttribute> getAvailableData(String eventType, Map<String, Object> params)
        throws EventException, UnresolvedNotificationDataException;

    /**
     * Data declared static in the event's metadata, needing no parameters.
     */
    List<NotificationAttribute> getStaticData(String eventType) throws EventException;
}
