package oracle.iam.notification.template;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.iam.notification.exception.InvalidSearchOptionException;
import oracle.iam.notification.exception.MultipleTemplateException;
import oracle.iam.notification.exception.NotificationManagementException;
import oracle.iam.notification.exception.TemplateAlreadyExistsException;
import oracle.iam.notification.exception.TemplateNotFoundException;
import oracle.iam.notification.vo.NotificationTemplate;
import oracle.iam.notification.vo.SearchResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The store of notification templates and their wording by locale.
 */
public interface TemplateService {

    long addTemplate(NotificationTemplate template) throws TemplateAlreadyExistsException, NotificationManagementException;

    long addTemplate(String eventName, String templateName, String description, boolean snmpSupported)
        throws TemplateAlreadyExistsException, NotificationManagementException;

    long addLocaletoTemplate(long templateId, Locale locale, String subject, String shortMessage, String longMessage,
                             String contentType, String encoding)
        throws TemplateNotFoundException, NotificationManagementException;

    long addLocaletoTemplate(String templateName, Locale locale, String subject, String shortMessage,
                             String longMessage, String contentType, String encoding)
        throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException;

    /** The template with its wording in the locale, or in every locale when the locale is null. */
    NotificationTemplate lookupTemplate(long templateId, Locale locale)
        throws TemplateNotFoundException, MultipleTemplateException;

    NotificationTemplate lookupTemplate(String templateName, Locale locale)
        throws TemplateNotFoundException, MultipleTemplateException;

    /** Changes a NotificationTemplate or a LocalTemplate (the class says which) of the id. */
    long modifyTemplate(long id, HashMap<String, Object> values, Class<?> type)
        throws TemplateNotFoundException, NotificationManagementException;

    /** Deletes a NotificationTemplate (with its wording) or a LocalTemplate of the id. */
    long deleteTemplate(long id, Class<?> type) throws TemplateNotFoundException, NotificationManagementException;

    /** Templates by name and event ("*" for any text; null for any), with the locale's wording. */
    List<NotificationTemplate> searchTemplates(String templateName, String eventName, Locale locale)
        throws NotificationManagementException;

    List<SearchResult> searchTemplates(SearchCriteria criteria, long start, long end) throws InvalidSearchOptionException;

    List<SearchResult> searchTemplates(SearchCriteria criteria, Set<String> retAttrs, HashMap<String, Object> configParams,
                                       Map<String, Object> resBundleMap) throws InvalidSearchOptionException;
}
