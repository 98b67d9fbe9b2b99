/*
 * Implements the notification service. Template management calls first pass an operation-level
 * access check and then go to a template service. Sending resolves a template, fills its tags with
 * event data through a plugin resolver and Velocity, and hands the result to each listed provider.
 * The template service and provider factory are created in the constructor and can be replaced
 * through setters. A shared cache holds each template's status under the key templateName +
 * "_Status_NotificationTemplateDetails"; both notify overloads read it and modifyTemplate flushes
 * it. Static and available event data are built from event definitions, entity definitions, a
 * database query and metadata-store documents.
 */
package oracle.iam.notification.impl;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.i18n.util.OraLocaleInfo;
import oracle.iam.notification.api.NotificationService;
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
import oracle.iam.notification.impl.util.NotificationUtil;
import oracle.iam.notification.provider.EmailPayload;
import oracle.iam.notification.provider.NotificationProvider;
import oracle.iam.notification.provider.NotificationProviderFactory;
import oracle.iam.notification.resolver.GenericNotificationResolver;
import oracle.iam.notification.resources.LRB;
import oracle.iam.notification.template.TemplateService;
import oracle.iam.notification.template.TemplateServiceImpl;
import oracle.iam.notification.utils.AccessUtils;
import oracle.iam.notification.vo.EventXMLObject;
import oracle.iam.notification.vo.LocalTemplate;
import oracle.iam.notification.vo.MessageContent;
import oracle.iam.notification.vo.NotificationAttribute;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.notification.vo.NotificationTemplate;
import oracle.iam.notification.vo.SearchResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.platform.utils.cache.Cache;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;
import oracle.mds.query.Condition;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.ElementCondition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;
import oracle.mds.query.QueryItem;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class NotificationServiceImpl implements
		NotificationService {
	
	

	// Template service handle
	private TemplateService templateService;
	/**
	 * Supplies provider names and provider instances. notify(NotificationEvent) throws
	 * NotificationException when this is null. getListedNotificationProviders and notify(event,
	 * providerName) call it without a null check.
	 */
	private NotificationProviderFactory notificationProviderFactory;

	/**
	 * Type strings that getStaticData compares with NotificationAttribute.getType() to choose a
	 * subtree lookup. Resource and UGP hold the entity names "Resource" and "User Group", which
	 * lookup91EntityMeta matches ignoring case.
	 */
	private final String X2Entity = "X2-Entity";
	private final String Nine1Entity = "91-Entity";
	private final String DATASET = "X2-DataSet";
	private final String Resource = "Resource";
	private final String UGP = "User Group";
	/**
	 * Event param key whose value, a List of addresses, makes notify(event, providerName) send to
	 * each listed address instead of to the event's user ids.
	 */
	private final String SEND_TO = "SendNotificationTo";
    

	
	/**
	 * Constructor which instantiates the Template service handle
	 */
	public NotificationServiceImpl() {
		// Both collaborators exist as soon as the object is constructed, so the notify and
		// template methods work with no further setup; the setters can swap either one later.
		templateService = new TemplateServiceImpl();
		notificationProviderFactory = NotificationProviderFactory.getInstance();
		
	}
	
	public TemplateService getTemplateService() {
		return templateService;
	}

	public void setTemplateService(TemplateService templateService) {
		this.templateService = templateService;
	}

	public NotificationProviderFactory getNotificationProviderFactory() {
		return notificationProviderFactory;
	}

	public void setNotificationProviderFactory(
			NotificationProviderFactory notificationProviderFactory) {
		this.notificationProviderFactory = notificationProviderFactory;
	}

	@Override
	public long addLocaleToTemplate(long templateid, Locale locale,
			HashMap<String, Object> values) throws TemplateNotFoundException,
			NotificationManagementException {

		Log.LOGGER.entering(this.getClass().getName(), "addLocaleToTemplate",
				new Object[] { templateid, locale, values });

		// The access check runs before input validation, so a caller without ADD_LOCALE permission
		// gets the access error even when the input is bad.
		if (!AccessUtils.checkOperationAccess(
				PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.ADD_LOCALE)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString(
					"IAM-1080014", "ADDLOCALE", ContextManager.getOIMUser()));
		}

		// Validation runs before the values are read. Each value is fetched by the attribute ID
		// that NotificationUtil.getAttributeID returns for a label, so the map must be keyed by
		// those IDs and not by the plain labels.
		NotificationUtil.validateLocaleTemplateInputsInAddOperation(values);
		
		// A key missing from the map yields null here, and that null goes to the template service
		// unchanged.
		String subject = (String) values
				.get(NotificationUtil
						.getAttributeID("Subject"));
		String content_type = (String) values
				.get(NotificationUtil
						.getAttributeID("Contenttype"));
		String shortMessage = (String) values
				.get(NotificationUtil
						.getAttributeID("Shortmessage"));
		String longMessage = (String) values
				.get(NotificationUtil
						.getAttributeID("Longmessage"));
		String content_encoding = (String) values
				.get(NotificationUtil
						.getAttributeID("Encoding"));

		return templateService.addLocaletoTemplate(templateid, locale, subject,
				shortMessage, longMessage, content_type, content_encoding);

	}

	@Override
	public long addLocaleToTemplate(String templateName, Locale locale,
			HashMap<String, Object> values) throws TemplateNotFoundException,
			MultipleTemplateException, NotificationManagementException {

		Log.LOGGER.entering(this.getClass().getName(), "addLocaleToTemplate",
				new Object[] { templateName, locale, values });

		if (!AccessUtils.checkOperationAccess(
				PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.ADD_LOCALE)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString(
					"IAM-1080014", "ADDLOCALE", ContextManager.getOIMUser()));
		}

		NotificationUtil.validateLocaleTemplateInputsInAddOperation(values);
		String subject = (String) values
				.get(NotificationUtil
						.getAttributeID("Subject"));
		String content_type = (String) values
				.get(NotificationUtil
						.getAttributeID("Contenttype"));
		String shortMessage = (String) values
				.get(NotificationUtil
						.getAttributeID("Shortmessage"));
		String longMessage = (String) values
				.get(NotificationUtil
						.getAttributeID("Longmessage"));
		String content_encoding = (String) values
				.get(NotificationUtil
						.getAttributeID("Encoding"));

		// Same extraction as the id-based overload. Here the template is located by name, and this
		// overload also declares MultipleTemplateException.
		return templateService.addLocaletoTemplate(templateName, locale,
				subject, shortMessage, longMessage, content_type,
				content_encoding);
	}
	@Override
	public long addTemplate(NotificationTemplate template)
			throws TemplateAlreadyExistsException,
			NotificationManagementException {

		Log.LOGGER.entering(this.getClass().getName(), "addTemplate",
				new Object[] { template });

		String eventName = template.getEventname();
		String templateName = template.getTemplatename();

		// Event and template names are checked for null or empty first, each with its own message
		// key, so an empty name never reaches the existence checks.
		if ((null == eventName) || (eventName.isEmpty())) {
			throw new NotificationManagementException(LRB.DEFAULT.getString(
					"IAM-1080066", "CREATE"));
		}

		if ((null == templateName) || (templateName.isEmpty())) {
			throw new NotificationManagementException(LRB.DEFAULT.getString(
					"IAM-1080067", "CREATE"));
		}

		// The return value is ignored, so a duplicate template name can stop the add here only by
		// this call throwing.
		NotificationUtil.checkTemplateExists(templateService, templateName);

		// Unlike the four-argument overload, this one also rejects an event that NotificationUtil
		// does not know.
		if (!NotificationUtil.checkEventExists(eventName)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString(
					"IAM-1080035", eventName));
		}



		// The CREATE permission check comes after the name and existence checks, so a caller
		// without permission still receives those validation errors before the access error.
		if (!AccessUtils.checkOperationAccess(
				PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.CREATE)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString(
					"IAM-1080014", "CREATE", ContextManager.getOIMUser()));
		}

		return templateService.addTemplate(template);

	}

	@Override
	public long addTemplate(String eventName, String templatename,
			String description, boolean snmpSupported)
			throws TemplateAlreadyExistsException,
			NotificationManagementException {

		Log.LOGGER.entering(this.getClass().getName(), "addTemplate",
				new Object[] { eventName, templatename, description,
						snmpSupported });

		if ((null == eventName) || (eventName.isEmpty())) {
			throw new NotificationManagementException(LRB.DEFAULT.getString(
					"IAM-1080066", "CREATE"));
		}

		if ((null == templatename) || (templatename.isEmpty())) {
			throw new NotificationManagementException(LRB.DEFAULT.getString(
					"IAM-1080067", "CREATE"));
		}

		NotificationUtil.checkTemplateExists(templateService, templatename);

				
		if (!AccessUtils.checkOperationAccess(
				PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.CREATE)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString(
					"IAM-1080014", "CREATE", ContextManager.getOIMUser()));
		}

		// Event existence is not checked in this overload; only the names, the template duplicate
		// check and CREATE permission are.
		return templateService.addTemplate(eventName, templatename,
				description, snmpSupported);
	}

	@Override
	public NotificationTemplate lookupTemplate(long templateid, Locale locale)
			throws TemplateNotFoundException, MultipleTemplateException,
			NotificationManagementException {

		Log.LOGGER.entering(this.getClass().getName(), "lookupTemplate",
				new Object[] { templateid, locale });

		
		// Only LOOKUP permission is checked. A null locale is passed straight through, and the
		// delete, remove-locale and modify paths reach the template service through this method.
		if (!AccessUtils.checkOperationAccess(
				PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.LOOKUP)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString(
					"IAM-1080014", "LOOKUP", ContextManager.getOIMUser()));
		}

		return templateService.lookupTemplate(templateid, locale);
	}

	@Override
	public NotificationTemplate lookupTemplate(String templateName,
			Locale locale) throws TemplateNotFoundException,
			MultipleTemplateException, NotificationManagementException {

		Log.LOGGER.entering(this.getClass().getName(), "lookupTemplate",
				new Object[] { templateName, locale });

		if (!AccessUtils.checkOperationAccess(
				PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.LOOKUP)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString(
					"IAM-1080014", "LOOKUP", ContextManager.getOIMUser()));
		}

		return templateService.lookupTemplate(templateName, locale);

	}

	@Override
	public boolean notify(NotificationEvent event) throws EventException,
			UnresolvedNotificationDataException, TemplateNotFoundException,
			MultipleTemplateException, NotificationResolverNotFoundException,
			UserDetailsNotFoundException, NotificationException {
		
		Log.LOGGER.entering(this.getClass().getName(), "notify",
				new Object[] { event });

		// The global switch is checked first, so while notification is disabled even a null event
		// returns false instead of throwing.
		if(NotificationUtil.isNotificationDisabled())

		{
			Log.LOGGER.log(Level.INFO, "IAM-1080061");
			// if Notification Disabled.
			return false;
		}

		String templateName = null;
		String status = null;
		if (null == event) {
			throw new NotificationException(LRB.DEFAULT.getString("IAM-1080039"));
		}

		templateName = event.getTemplateName();
		// The status cache key is the template name followed by
		// "_Status_NotificationTemplateDetails"; for a template named T1 the key is
		// "T1_Status_NotificationTemplateDetails". Only a cache miss costs a template lookup.
		Cache cache = Cache.getInstance();
		status = (String) cache.getFromCache(templateName + "_Status_"
				+ "NotificationTemplateDetails");
		try{
		// On a miss the template is looked up with a null locale, and its status is stored in the
		// NotificationTemplateDetails cache group, so later sends for the same template skip the
		// lookup.
		if (null == status) { 
			NotificationTemplate template = templateService.lookupTemplate(templateName, null);
			status = template.getStatus();
			cache.putInCache(templateName + "_Status_"
					+ "NotificationTemplateDetails", status,
					"NotificationTemplateDetails");
		}

		// The comparison ignores case, so "disabled" and "DISABLED" also suppress sending. Any
		// other status value lets the send proceed.
		if (status.equalsIgnoreCase("Disabled")) {
			Log.LOGGER.log(Level.INFO,
					"IAM-1080062", templateName);
			
			return false;
		}
		}
		catch(MultipleTemplateException e)
		{
			// Only MultipleTemplateException is caught here, to log it at SEVERE before
			// rethrowing; TemplateNotFoundException from the lookup propagates without this log.
			Log.LOGGER.log(Level.SEVERE,e.getMessage(),e);
			throw e;
		}
		
		//Get List of all available providers.
		if (notificationProviderFactory!= null)
		{
			// Each listed provider is tried in turn by name through the two-argument notify, which
			// repeats the status check. The loop stops at the first rethrown exception, so
			// providers later in iteration order are not tried once one fails in a rethrown way.
			Set<String> providerList = notificationProviderFactory.getListedNotificationProviders();
			
			Iterator<String> itr = providerList.iterator();
			
			String providerName;
			while(itr.hasNext()){
				providerName = (String)itr.next();
				
				try{	
						notify(event, providerName);

					}
					catch (EventException e) {
						Log.LOGGER.log(Level.SEVERE,
								"Sending notification with Provider "+providerName+" has encountered exception : "+e.getMessage());
						throw e;
					}
					catch (UnresolvedNotificationDataException e) {
						Log.LOGGER.log(Level.SEVERE,
								"Sending notification with Provider "+providerName+" has encountered exception : "+e.getMessage());
						throw e;
						
					} catch (TemplateNotFoundException e) {
						Log.LOGGER.log(Level.SEVERE,
								"Sending notification with Provider "+providerName+" has encountered exception : "+e.getMessage());
						throw e;
						
					} catch (MultipleTemplateException e) {
						Log.LOGGER.log(Level.SEVERE,
								"Sending notification with Provider "+providerName+" has encountered exception : "+e.getMessage());
						throw e;
					} catch (NotificationResolverNotFoundException e) {
						Log.LOGGER.log(Level.SEVERE,
								"Sending notification with Provider "+providerName+" has encountered exception : "+e.getMessage());
						throw e;
					} catch (NotificationException e) {
						Log.LOGGER.log(Level.SEVERE,
								"Sending notification with Provider "+providerName+" has encountered exception : "+e.getMessage());
						throw e;
					} catch (ProviderNotFoundException e) {
						// A listed name that the factory cannot return is logged and skipped. A
						// disabled provider is skipped without a log. In both cases the remaining
						// providers still get the event.
						Log.LOGGER.log(Level.SEVERE,
								"Sending notification with Provider "+providerName+" has encountered exception : "+e.getMessage());
										
					} catch (ProviderNotEnabledException e) {
										
						} catch (UserDetailsNotFoundException e) {
						Log.LOGGER.log(Level.SEVERE,
								"Sending notification with Provider "+providerName+" has encountered exception : "+e.getMessage());
						throw e;
					} catch (NotificationProviderException e) {
						// Delivery failures from a provider are logged together with their cause's
						// message and not rethrown, so one failing provider does not stop the
						// others and the method still returns true.
						Log.LOGGER.log(Level.SEVERE,
								"Sending notification with Provider "+providerName+" has encountered exception : "+e.getMessage());
						Log.LOGGER.log(Level.SEVERE,
								"Sending notification with Provider "+providerName+" detailed exception : "+e.getCause().getMessage());
						
					} 

			}//end of while
			Log.LOGGER.exiting(this.getClass().getName(), "notify",
					new Object[] { event });
			// true means the loop finished, not that any provider sent a message. An empty
			// provider set also returns true.
			return true;
		}
		else
		{
			throw new NotificationException("Notification Factory not initialized");
		}

	}

	private MessageContent getMessageContent(String templateName,
			Map<String, Object> params, Locale userLocale, Locale defaultLocale, Map<String, String> inputs)
			throws UnresolvedNotificationDataException,
			TemplateNotFoundException, MultipleTemplateException,
			NotificationResolverNotFoundException {

		
		// Params are copied for logging so the "password" entry can be masked without changing the
		// map that is later handed to the resolvers.
		Map<String, Object> logParams = new HashMap<>();
		logParams.putAll(params);


		if(logParams.containsKey("password"))
		logParams.put("password", "********");

		Log.LOGGER.entering(this.getClass().getName(), "getMessageContent",
				new Object[] { templateName, logParams, userLocale });

		NotificationTemplate notificationTemplate = null;
		
		/*
		 * Looks up the template for the user's locale; if none exists,
		 * falls back to the default locale.
		 */

		try	{
			notificationTemplate = this.templateService.lookupTemplate(templateName, userLocale);
			} 
		catch (TemplateNotFoundException e) {
			// With no default locale the exception is swallowed and notificationTemplate stays
			// null. A TemplateNotFoundException from the default-locale lookup propagates to the
			// caller.
			if(defaultLocale !=null)
				{
				notificationTemplate = this.templateService.lookupTemplate(templateName, defaultLocale);
				// userLocale switches to the default so that the local template below is picked
				// for the same locale the template was found under.
				userLocale = defaultLocale;
				}
			}
		
		// Local templates are keyed by Locale.toString(), for example "en_US" for Locale.US, so
		// the locale must match the stored key form exactly.
		LocalTemplate localTemplate = (LocalTemplate) notificationTemplate.getLocaltemplateCollection().get(userLocale.toString());
		EventXMLObject eventData = null;

		try {
			// The event named by the template supplies the resolver plugin that fills its tags. An
			// EventException here is reported as unresolved notification data.
			eventData = NotificationUtil.getEvent(notificationTemplate
					.getEventname());
		} catch (EventException e) {
			Log.LOGGER.log(Level.FINE, "IAM-1081018");
			throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
		}

		// The content counts as HTML only when the content type equals "html", ignoring case; any
		// other value gives plain content.
		MessageContent content = new MessageContent(localTemplate.getSubject(), localTemplate.getShortmessage(),
				localTemplate.getLongmessage(), localTemplate.getContenttype()
				.equalsIgnoreCase("html"), localTemplate.getEncoding());

	
		

		// Event-specific tags are resolved first. The generic resolver then works on that rendered
		// output with the per-recipient inputs, so its pass sees text in which the event's tags
		// are already replaced.
		content = processContentTags(params, content, null, eventData);
		content = GenericNotificationResolver.processContentTagsWithGenericResolver(params, content, inputs);
		
				Log.LOGGER.exiting(this.getClass().getName(), "getMessageContent");
				return content;
		
	}

	private MessageContent processContentTags(Map<String, Object> map,
			MessageContent content, String templateName, EventXMLObject eventData)
			throws UnresolvedNotificationDataException, NotificationResolverNotFoundException {
			
		
		Map<String, Object> logParams = new HashMap<>();
		logParams.putAll(map);

		if(logParams.containsKey("password"))
		logParams.put("password", "********");

		Log.LOGGER.entering(this.getClass().getName(), "processContentTags",
				new Object[] { logParams, templateName, eventData });
		
		// A fresh Velocity context is built on every call from the data the event's resolver
		// returns, and subject, short message and long message are rendered through it.
		VelocityContext ctx = new VelocityContext();

		Map<String, Object> eventParams = new HashMap<>();
		
		try {
			// The resolver comes from the plugin registry under the event's resolver name. Any
			// failure, whether a missing plugin or an error inside getReplacedData, becomes
			// NotificationResolverNotFoundException.
			NotificationEventResolver notificationEventResolver =
					(NotificationEventResolver)PluginFramework.getPluginRegistry().getPluginInstance(NotificationEventResolver.class.getName(), eventData.getResolverName());
			eventParams = notificationEventResolver.getReplacedData(eventData.getEventType(), map);
		
		} catch (Exception e) {
			Log.LOGGER.log(Level.FINE, "IAM-1081017",eventData.getResolverName());
			throw new NotificationResolverNotFoundException(LRB.DEFAULT.getString("IAM-1081017"), e);
		}
		// Every entry the resolver returns becomes a Velocity variable, so a template reference
		// such as $userName renders only if the resolver returned a userName key.
		for (String key : eventParams.keySet()) {
			ctx.put(key, eventParams.get(key));
		}
		
		
		String subjectTemplate = content.getSubject();
		String shortMessageTemplate = content.getShortMessage();
		String longMessageTemplate = content.getLongMessage();

		StringWriter subject = new StringWriter();
		StringWriter shortMessage = new StringWriter();
		StringWriter longMessage = new StringWriter();


		try {
			// Velocity.init() runs on each call before evaluation. "LOG" is only the tag Velocity
			// puts on its log messages for these evaluations.
			Velocity.init();
			Velocity.evaluate(ctx, subject, "LOG", subjectTemplate);
			// The short message is rendered only when it is non-null and non-empty; otherwise its
			// writer stays empty and the result carries "". Subject and long message are always
			// evaluated.
			if (null != shortMessageTemplate && !shortMessageTemplate.equals(""))
				{
				Velocity.evaluate(ctx, shortMessage, "LOG", shortMessageTemplate);
				}
			Velocity.evaluate(ctx, longMessage, "LOG", longMessageTemplate);
			
		} catch (ParseErrorException e) {
			// Every render error, unchecked ones included through the last catch, maps to
			// UnresolvedNotificationDataException with the same message key.
			Log.LOGGER.log(Level.SEVERE, "IAM-1081018");
			throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
		} catch (MethodInvocationException e) {
			Log.LOGGER.log(Level.SEVERE, "IAM-1081018");
			throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
		} catch (ResourceNotFoundException e) {
			Log.LOGGER.log(Level.SEVERE, "IAM-1081018");
			throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
		} catch (IOException e) {
			Log.LOGGER.log(Level.SEVERE, "IAM-1081018");
			throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
		} catch (Exception e) {
			Log.LOGGER.log(Level.SEVERE, "IAM-1081018");
			throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
		} finally {
			try {
				// Closing a StringWriter has no effect on its buffer, so toString below still
				// returns the rendered text.
				subject.close();
				shortMessage.close();
				longMessage.close();
			} catch (IOException e) {
				Log.LOGGER.log(Level.SEVERE, "IAM-1081018");
				throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
			}
		}

		// The rendered strings replace the template text, and the HTML flag and encoding carry
		// over from the input content.
		return new MessageContent(subject.toString(),
				shortMessage.toString(), longMessage.toString(),
				content.isHtml(), content.getEncoding());
	}
	
	/**
	 * Returns the names of the available notification providers.
	 * @return Set<String>
	 */
	@Override
	public Set<String> getListedNotificationProviders(){
		
		// Delegates to the provider factory; notify(NotificationEvent) iterates this same set.
		return notificationProviderFactory.getListedNotificationProviders();
		
	}
	
	/** 
	 * notify Operation with NotificationEvent and NotificationProvider
	 * @param event
	 * @param providerName 
	**/
	@Override
	public boolean notify(NotificationEvent event, String providerName) throws EventException,
	UnresolvedNotificationDataException, TemplateNotFoundException,
	MultipleTemplateException, NotificationResolverNotFoundException,
	UserDetailsNotFoundException, NotificationException, ProviderNotFoundException, ProviderNotEnabledException, NotificationProviderException{
	
	Log.LOGGER.entering(this.getClass().getName(), "notify",
			new Object[] { event,providerName });
	
	NotificationProvider provider = null;
	String senderEmailId = null;
	Locale defaultLocale = null;
	String localeKey = null, eMail = null;
	Locale userLocale = null;
	String userEmail = null;	
	String[] allUserIds = null;
	
	String templateName = null;
	NotificationTemplate template = null;
	String status = null;
	

	// Unlike the one-argument overload, a null event throws EventException here, and the global
	// disabled switch is not checked.
	if (event == null) {
		throw new EventException(LRB.DEFAULT.getString("IAM-1080039"));
	}
	templateName = event.getTemplateName();
	Cache cache = Cache.getInstance();
	
	// To get status of template from Cache. 
		status = (String) cache.getFromCache(templateName + "_Status_"
				+ "NotificationTemplateDetails");
		try{
			
		// Same cached status check as notify(NotificationEvent). When that method is the caller,
		// this lookup is usually a cache hit because the caller stored the status just before.
		if (null == status) {
			status = templateService.lookupTemplate(templateName, null).getStatus();
			cache.putInCache(templateName + "_Status_"
					+ "NotificationTemplateDetails", status,
					"NotificationTemplateDetails");
		}
		
		if (status.equalsIgnoreCase("Disabled")) {
			Log.LOGGER.log(Level.INFO,
					"IAM-1080062", templateName);
			
			return false;
		}
		}
		catch(MultipleTemplateException e)
		{
			Log.LOGGER.log(Level.SEVERE,e.getMessage(),e);
			throw e;
		}
	
	//Get Provider object for providerName : "This can be null"
	provider = notificationProviderFactory.getNotificationProviderByName(providerName);
	
	// An unknown name throws ProviderNotFoundException and a disabled provider throws
	// ProviderNotEnabledException. notify(NotificationEvent) catches both and moves on to the next
	// provider.
	if (provider != null)
	{
		if (provider.isEnabled())
		{
			try {
				//Get default locale for OIM.
				defaultLocale = NotificationUtil.getDefualtLocale();
				// The default locale is rebuilt through OraLocaleInfo from its string form, as
				// each user's stored locale is below, so both take the same conversion before they
				// become local template keys.
				defaultLocale = OraLocaleInfo.getLocaleFromString(defaultLocale.toString());
				
				// These are the keys under which the user preference maps hold the locale and the
				// email address.
				localeKey = (String) ContextManager.USERDETAILS.LOCALE.getKey();
				eMail = (String) ContextManager.USERDETAILS.EMAIL.getKey();
								
				allUserIds = (String[])event.getUserIds();
				
				//Constructing passing parms.
				Map<String, String> inputs = null;
				
				// The sender's email is looked up only for a non-empty sender; otherwise
				// senderEmailId stays null and every payload gets null as its sender.
				if(null!=event.getSender() && !event.getSender().equals(""))
				{	
					senderEmailId = (String) NotificationUtil.getUserPreferences(event.getSender()).get(eMail);
				}
				
				// When SendNotificationTo is present it takes precedence and the user ids are
				// ignored. Each element's toString() serves both as the address and as the input
				// for looking up a login for the "recieverLogin" entry.
				if(event.getParams() != null && ((event.getParams().get(SEND_TO) != null)))
				{
					List sendTo = (List)event.getParams().get(SEND_TO);
						
						Iterator iter = sendTo.iterator();
						
						while(iter.hasNext()){
							
							Object email = iter.next();
							String userLogin = NotificationUtil.getUserLogin(email.toString());
							
							//Constructing passing parms.
							inputs = new HashMap<>();
							inputs.put("recieverLogin", userLogin);
							
							// Explicit addresses always get the default locale, as both the
							// preferred and the fallback locale, because no user record supplies
							// one.
							MessageContent content = getMessageContent(event.getTemplateName(), event.getParams(), defaultLocale, defaultLocale, inputs);
							sendEmailNotification(email.toString(), content,senderEmailId,provider);
					

						}

					
				}
				else if(allUserIds != null){
					// Each user id is handled on its own: its preferences supply the locale and
					// email, and a missing locale falls back to the default.
					for (int i=0; i<allUserIds.length; i++)
					{
						
						Map<String, Object> userDet = new HashMap<>();
						userDet = (HashMap)NotificationUtil.getUserPreferences(allUserIds[i]);
						userLocale = (Locale)userDet.get(localeKey);
						
						if(null ==userLocale)
						{
							// The log names the event's sender, not the user whose locale is
							// missing.
							Log.LOGGER.log(Level.FINE,
									"IAM-1080030", event.getSender());
							userLocale = defaultLocale;
						}
						else
						{
							userLocale = OraLocaleInfo.getLocaleFromString(userLocale.toString());
						}
						userEmail = (String)userDet.get(eMail);
						
						// A user is skipped with a FINE log when the email is null or blank after
						// trimming, or when no locale exists even after the fallback. An email of
						// "  " is skipped.
						if((userEmail!=null) && (userLocale !=null) && (!("".equals(userEmail.trim()))))
							{	

							//Constructing passing parms.
								inputs = new HashMap<>();
								// The user id itself is the receiver login here, while the
								// SendNotificationTo path looks a login up from the address.
								inputs.put("recieverLogin", allUserIds[i]);
							
							MessageContent content = getMessageContent(event.getTemplateName(), event.getParams(), userLocale, defaultLocale, inputs);
							sendEmailNotification(userEmail, content, senderEmailId,provider);
						
							}
						else
							{
							Log.LOGGER.log(Level.FINE,"IAM-1080032", event.getSender());
							}
						
					}
				}
				else
				{
					// An event with neither SendNotificationTo nor user ids is only logged, and
					// the method still returns true.
					Log.LOGGER.log(Level.FINE,"IAM-1080038");
				}
			}
			catch (UnresolvedNotificationDataException e) {
				// These catches only rethrow, so each exception leaves exactly as it arrived.
				throw e;
			} catch (TemplateNotFoundException e) {
				throw e;
			} catch (MultipleTemplateException e) {
				throw e;
			} catch (NotificationResolverNotFoundException e) {
				throw e;
			} catch (NotificationProviderException e) {
				throw e;
			}
			
			
		}
		else
		{
			throw new ProviderNotEnabledException("Provider " +providerName+ "is disabled.");
		}
		
	}//end of provider!=null if
	else
	{
		throw new ProviderNotFoundException("No Provider " +providerName+ "exists.");
	}


	// true is returned once every recipient has been handled, whether or not any recipient was
	// actually sent to.
	return true;
	}

	
	private void sendEmailNotification(String emailId, MessageContent content,
			String sendermailid,NotificationProvider provider) throws NotificationProviderException {
		
		Log.LOGGER.entering(this.getClass().getName(),
				"sendEmailNotification", new Object[] { emailId,
						sendermailid });

		EmailPayload payload = null;
		String providerName = provider.getName();

		try {
			
			// The payload is built from the rendered content. The sender address is given both to
			// the constructor and through setSenderEmailID.
			payload = new EmailPayload(emailId, sendermailid,
					content.isHtml(), content.getEncoding());
			payload.setSubject(content.getSubject());
			payload.setShortMessage(content.getShortMessage());
			payload.setLongMessage(content.getLongMessage());
			payload.setSenderEmailID(sendermailid);
			
			if(provider != null){
				provider.sendNotification(payload);
			}
			else{
				Log.LOGGER.log(Level.FINE,"Provider object is null");
			}
					 
		} catch (Exception e) 
		{
			// Any exception from building the payload or sending, checked or not, is wrapped in
			// NotificationProviderException with the provider name. The original is kept as the
			// cause, which notify(NotificationEvent) reads when logging.
			Log.LOGGER.log(Level.SEVERE,"Provider "+providerName+" has encountered exception : "+e.getMessage());
			throw new NotificationProviderException("Error occured while Sending Notification through Provider "+providerName+" : "+e.getMessage(), e);
		} 

		Log.LOGGER.exiting(this.getClass().getName(),
				"sendEmailNotification");
	}

	@Override
	public long deleteTemplate(long templateid, Date timestamp)
			throws TemplateNotFoundException, NotificationManagementException,
			LastModifyDateNotSetException, StaleDataException,
			MultipleTemplateException {

		Log.LOGGER.entering(this.getClass().getName(), "deleteTemplate",
				new Object[] { templateid, timestamp });
		
		// The id goes to the private overload with a null name. A caller-supplied id of -1 sends
		// it down the by-name path with that null name.
		return this.deleteTemplate(templateid, null, timestamp);
		
		
	}

	
	@Override
	public long deleteTemplate(String templateName, Date timestamp)
			throws TemplateNotFoundException, MultipleTemplateException,
			NotificationManagementException, LastModifyDateNotSetException,
			StaleDataException {

		Log.LOGGER.entering(this.getClass().getName(), "deleteTemplate",
				new Object[] { templateName, timestamp });
		// -1 marks a by-name lookup in the private overload, so a real template id of -1 cannot be
		// reached through the id-based method.
		return this.deleteTemplate(-1, templateName, timestamp);

	}
	
	private long deleteTemplate(long templateid, String templateName, Date timestamp)
			throws TemplateNotFoundException, MultipleTemplateException,
			NotificationManagementException, LastModifyDateNotSetException, 
			StaleDataException{

		Log.LOGGER.entering(this.getClass().getName(), "deleteTemplate",
				new Object[] { templateid, timestamp });
						
		// Checks run in this order: access, then timestamp, then the template lookup. A missing
		// timestamp is therefore reported only to callers with DELETE permission.
		if (!AccessUtils.checkOperationAccess(
				PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.DELETE)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString(
					"IAM-1080014", "DELETE", ContextManager.getOIMUser()));
		}

		if (timestamp == null) {
			throw new LastModifyDateNotSetException(LRB.DEFAULT.getString(
					"IAM-1080021"));
		}
		NotificationTemplate notificationTemplate = null;

		if(templateid == -1)
		{
			// Both lookups go through the public lookupTemplate, so a delete also needs LOOKUP
			// permission to succeed.
			notificationTemplate = lookupTemplate(templateName,null);
		}
		else
		{
			notificationTemplate = lookupTemplate(templateid,null);
		}
		
			
		// Optimistic concurrency: the caller's timestamp must equal the stored last-updated time
		// to the millisecond. A stored 1000 ms against a passed 999 ms throws StaleDataException.
		// A template with no last-updated time skips the check.
		if ((notificationTemplate.getLastupdated() !=null) && notificationTemplate.getLastupdated().getTime() !=  timestamp.getTime()) {
			throw new StaleDataException(LRB.DEFAULT.getString(
					"IAM-1080022", notificationTemplate.getTemplatename()));
		}

		// Out-of-the-box templates cannot be deleted.
		if(notificationTemplate.isOOTBTemplate())
		{
			throw new NotificationManagementException(
					LRB.DEFAULT
							.getString("IAM-1080036", notificationTemplate.getTemplatename()));
		}

		// The delete targets the found template's own id, even when the caller named it.
		return templateService.deleteTemplate(notificationTemplate.getId(),
				NotificationTemplate.class);
	}

	@Override
	public long removeLocalefromTemplate(long templateid, Locale locale,
			Date timestamp) throws TemplateNotFoundException,
			NotificationManagementException, MultipleTemplateException, LastModifyDateNotSetException, StaleDataException {

		Log.LOGGER.entering(this.getClass().getName(),
				"removeLocalefromTemplate", new Object[] { templateid, locale,
						timestamp });
		
		return this.removeLocalefromTemplate(templateid, null, locale, timestamp);
		
		
	}

	@Override
	public long removeLocalefromTemplate(String templateName, Locale locale,
			Date timestamp) throws TemplateNotFoundException,
			MultipleTemplateException, NotificationManagementException, LastModifyDateNotSetException, StaleDataException {
		
		Log.LOGGER.entering(this.getClass().getName(),
				"removeLocalefromTemplate", new Object[] { templateName, locale,
						timestamp });
		return this.removeLocalefromTemplate(-1, templateName, locale, timestamp);
				
	}
	
	private long removeLocalefromTemplate(long templateid, String templateName,
			Locale locale, Date timestamp) throws TemplateNotFoundException,
			MultipleTemplateException, NotificationManagementException, LastModifyDateNotSetException, StaleDataException 
	{
		
		if (!AccessUtils.checkOperationAccess(
				PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.REMOVE_LOCALE)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString(
					"IAM-1080014", "REMOVELOCALE", ContextManager.getOIMUser()));
		}
		
		
		if (timestamp == null) {
			throw new LastModifyDateNotSetException(LRB.DEFAULT.getString(
					"IAM-1080021"));
		}
		
		NotificationTemplate notificationTemplate = null;
		
		// Exactly one lookup runs, chosen by the -1 marker. Both use the public lookupTemplate
		// with a null locale and so need LOOKUP permission.
		if(templateid == -1)
		{
			notificationTemplate = lookupTemplate(templateName,null);
		}
		if(templateid != -1)
		{
			notificationTemplate = lookupTemplate(templateid,null);
		}
				
		// The locale is matched by its toString() form, for example Locale.FRANCE as "fr_FR". A
		// locale with no entry gives TemplateNotFoundException naming template and locale.
		LocalTemplate localtemplate = (LocalTemplate) notificationTemplate.getLocaltemplateCollection().get(locale.toString());
		if (localtemplate == null) {
			throw new TemplateNotFoundException(LRB.DEFAULT.getString(
					"IAM-1080020", notificationTemplate.getTemplatename() + " " + locale));
		}
		// The stale check compares against the local template's own last-updated time, not the
		// parent template's.
		if ((localtemplate.getLastupdated() != null) && localtemplate.getLastupdated().getTime() != timestamp.getTime()) {
			throw new StaleDataException(LRB.DEFAULT.getString(
					"IAM-1080022", localtemplate.getLocale()));
		}

		
		// Only the one local template is deleted, by its own id; the parent template and its other
		// locales stay.
		return templateService.deleteTemplate(localtemplate.getId(),
				LocalTemplate.class);

	}
	
	@Override
	public long modifyTemplate(String templateName,
			HashMap<String, Object> values, Locale locale, Date timestamp)
			throws TemplateNotFoundException, MultipleTemplateException,
			NotificationManagementException, LastModifyDateNotSetException, StaleDataException {
		
		Log.LOGGER.entering(this.getClass().getName(), "modifyTemplate",
				new Object[] { templateName, values, locale, timestamp });
		
		return this.modifyTemplate(-1, templateName, values, locale, timestamp);
				
		
	}

	@Override
	public long modifyTemplate(long templateId, HashMap<String, Object> values,
			Locale locale, Date timestamp) throws TemplateNotFoundException,
			MultipleTemplateException, NotificationManagementException, LastModifyDateNotSetException, StaleDataException {

		Log.LOGGER.entering(this.getClass().getName(), "modifyTemplate",
				new Object[] { templateId, values, locale, timestamp });

		return this.modifyTemplate(templateId, null, values, locale, timestamp);

		
	}
	
	private long modifyTemplate(long templateid, String templateName,
			HashMap<String, Object> values, Locale locale, Date timestamp) throws TemplateNotFoundException,
			MultipleTemplateException, NotificationManagementException, LastModifyDateNotSetException, StaleDataException {

		// MODIFY permission is required first. After it, each field the user may not modify is
		// dropped from values.
		if (!AccessUtils.checkOperationAccess(
				PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.MODIFY)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString(
					"IAM-1080014", "MODIFY", ContextManager.getOIMUser()));
		}
		
		
		// Access is checked with the attribute ID from NotificationUtil, but the entry removed is
		// keyed by the plain label such as "Subject". The caller's map is changed in place, so the
		// caller sees these removals.
		if (!AccessUtils.checkAttributeAccess(ContextManager.getOIMUser(),
				"NOTIFICATION", templateName, "MODIFY",
				NotificationUtil
						.getAttributeID("Subject"))) {
			values.remove("Subject");
		}

		if (!AccessUtils.checkAttributeAccess(ContextManager.getOIMUser(),
				"NOTIFICATION", templateName, "MODIFY",
				NotificationUtil
						.getAttributeID("Shortmessage"))) {
			values.remove("Shortmessage");
		}

		if (!AccessUtils.checkAttributeAccess(ContextManager.getOIMUser(),
				"NOTIFICATION", templateName, "MODIFY",
				NotificationUtil
						.getAttributeID("Longmessage"))) {
			values.remove("Longmessage");
		}

		if (!AccessUtils.checkAttributeAccess(ContextManager.getOIMUser(),
				"NOTIFICATION", templateName, "MODIFY",
				NotificationUtil
						.getAttributeID("Description"))) {
			values.remove("Description");
		}

		if (!AccessUtils.checkAttributeAccess(ContextManager.getOIMUser(),
				"NOTIFICATION", templateName, "MODIFY",
				NotificationUtil
						.getAttributeID("Eventname"))) {
			values.remove("Eventname");
		}

		if (!AccessUtils.checkAttributeAccess(ContextManager.getOIMUser(),
				"NOTIFICATION", templateName, "MODIFY",
				NotificationUtil
						.getAttributeID("Encoding"))) {
			values.remove("Encoding");
		}

		if (!AccessUtils.checkAttributeAccess(ContextManager.getOIMUser(),
				"NOTIFICATION", templateName, "MODIFY",
				NotificationUtil
						.getAttributeID("Contenttype"))) {
			values.remove("Contenttype");
		}


		// Validation sees values after the removals and runs before the timestamp check.
		NotificationUtil.validateLocaleTemplateInputsInModifyOperation(values);

		if (timestamp == null) {
			throw new LastModifyDateNotSetException(LRB.DEFAULT.getString(
					"IAM-1080021"));
		}
		
		NotificationTemplate notificationTemplate = null;
		
		
		// Unlike delete, the lookup here uses the requested locale rather than null.
		if(templateid == -1)
		{
			notificationTemplate = lookupTemplate(templateName,locale);
		}
		if(templateid != -1)
		{
			notificationTemplate = lookupTemplate(templateid,locale);
		}
		
		// If a user is modifying the status attribute, then this will flush/remove the status from the Cache.
		if(values.containsKey("Status"))
			NotificationUtil.flushStatusCacheForTemplate(notificationTemplate.getTemplatename());
		
		
		// With a locale, only that locale's entry is modified. Its own last-updated time is
		// checked, and the check is skipped when the entry or its time is null.
		if (locale != null) {
			
			LocalTemplate localtemplate = (LocalTemplate) notificationTemplate.getLocaltemplateCollection().get(
					locale.toString());
			
			if (localtemplate != null)
				if(localtemplate.getLastupdated() != null)
					if (localtemplate.getLastupdated().getTime() != timestamp.getTime())
						throw new StaleDataException(LRB.DEFAULT.getString(
								"IAM-1080022", localtemplate.getLocale()));

			// This returns early, so the parent template's timestamp is never compared when a
			// locale is given.
			return templateService.modifyTemplate(localtemplate.getId(), values,
					LocalTemplate.class);
		}

		// Without a locale, the parent template is checked against the timestamp and then modified
		// as a whole NotificationTemplate.
		if (notificationTemplate != null) {
			if(notificationTemplate.getLastupdated() !=null)
					if (notificationTemplate.getLastupdated().getTime() != timestamp.getTime())
						throw new StaleDataException(LRB.DEFAULT.getString(
								"IAM-1080022", notificationTemplate.getTemplatename()));
						
		}

		return templateService.modifyTemplate(notificationTemplate.getId(),
				values, NotificationTemplate.class);
	}
		
	public List<NotificationTemplate> searchTemplate(String templateName,
			String eventName, Locale locale)
			throws NotificationManagementException {

		Log.LOGGER.entering(this.getClass().getName(), "searchTemplate",
				new Object[] { templateName, eventName, locale });

		// Requires VIEW_SEARCH, the same permission as the paged overload below; the name, event
		// and locale filters go to the template service unchanged.
		if (!AccessUtils.checkOperationAccess(
				PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.VIEW_SEARCH)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString(
					"IAM-1080014", "SEARCH", ContextManager.getOIMUser()));
		}

		return templateService.searchTemplates(templateName, eventName, locale);

	}

	@Override
	public List<SearchResult> searchTemplate(SearchCriteria searchCriteria, long start, long end)
			throws InvalidSearchOptionException, NotificationManagementException {

		Log.LOGGER.entering(this.getClass().getName(), "searchTemplate",
				new Object[] { searchCriteria, start, end});
		
		if (!AccessUtils.checkOperationAccess(
				PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.VIEW_SEARCH)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString(
					"IAM-1080014", "SEARCH", ContextManager.getOIMUser()));
		}
		
		
		// start and end go to the template service unchanged after the VIEW_SEARCH check.
		return templateService.searchTemplates(searchCriteria, start, end);

		
	}

	@Override
	public List<NotificationAttribute> getAvailableData(String eventType,
			Map<String, Object> params) throws EventException,
			UnresolvedNotificationDataException {

		Log.LOGGER.entering(this.getClass().getName(), "getAvailableData",
				new Object[] { eventType, params });

		// The event definition names the resolver plugin. An empty or missing name is rejected
		// before any plugin lookup, with the name in the message.
		EventXMLObject event = NotificationUtil.getEvent(eventType);

		String resolverClass = event.getResolverName();
		List<NotificationAttribute> dynamicData = null;

		if (null == resolverClass || "".equals(resolverClass)) {
			Log.LOGGER.log(Level.SEVERE, "IAM-1080005",
					resolverClass);
			throw new EventException(LRB.DEFAULT.getString("IAM-1080005",
					resolverClass), null);
		}

		NotificationEventResolver notificationEventResolver = null;
		
		try
		{
			notificationEventResolver =
					(NotificationEventResolver)PluginFramework.getPluginRegistry().getPluginInstance(NotificationEventResolver.class.getName(), resolverClass);
		} 
		catch(PluginStoreException e)
		{
			// Plugin lookup failures become EventException with the resolver name, and the
			// original exception is not attached as the cause.
			Log.LOGGER.log(Level.SEVERE,"IAM-1080005", resolverClass);
			throw new EventException(LRB.DEFAULT.getString("IAM-1080005",resolverClass),null);
		}
		catch(PluginException e)
		{
			Log.LOGGER.log(Level.SEVERE,"IAM-1080005", resolverClass);
			throw new EventException(LRB.DEFAULT.getString("IAM-1080005",resolverClass),null);
		}
		try {
			dynamicData = notificationEventResolver.getAvailableData(eventType,
					params);
		} catch (Exception e) {
			// Any error from the resolver itself is wrapped as unresolved data, with the original
			// kept as the cause.
			Log.LOGGER.log(Level.FINE, "IAM-1081018");
			throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
		}
		if (dynamicData != null) {
			// A null from the resolver is returned as null, not as an empty list.
			return dynamicData;
		} else {
			return null;
		}

	}

	@Override
	public List<NotificationAttribute> getStaticData(String eventType)
			throws EventException {

		Log.LOGGER.entering(this.getClass().getName(), "getStaticData",
				new Object[] { eventType });

		// Iterate over each static data
		// if it is Entity, look up and add extra sub tree list.

		List<NotificationAttribute> list = new ArrayList<NotificationAttribute>();
		List<NotificationAttribute> returnlist = new ArrayList<NotificationAttribute>();
		NotificationAttribute subatr = null;

		EventXMLObject event = NotificationUtil.getEvent(eventType);

		// Only static attributes whose type exactly equals one of the three type strings, compared
		// case-sensitively, are returned; all others are dropped.
		list = event.getStaticData();

		for (NotificationAttribute na2 : list) {

			// X2-Entity attributes get their subtree from the entity manager's definition, and a
			// missing entity becomes EventException.
			if (na2.getType().equals(X2Entity)) {

				// A new attribute is built and the fields are copied, so the attribute object from
				// the event definition is never given a subtree.
				subatr = new NotificationAttribute();
				subatr.setName(na2.getName());
				subatr.setType(na2.getType());
				subatr.setEntityName(na2.getEntityName());
				subatr.setRequired(na2.isRequired());
				subatr.setSearchable(na2.isSearchable());
				
				try {
				subatr.setSubtree(lookupEntityMeta(na2.getEntityName()));
				} catch (NoSuchEntityException e) {
					Log.LOGGER.log(Level.SEVERE,
							"IAM-1080005", na2.getName());
					throw new EventException(LRB.DEFAULT.getString("IAM-1080006", na2.getEntityName()), e);
				}
				returnlist.add(subatr);
			}

			// 91-Entity attributes get a fixed subtree from lookup91EntityMeta, which returns null
			// for entity names other than Resource or User Group.
			if (na2.getType().equals(Nine1Entity)) {

				subatr = new NotificationAttribute();
				subatr.setName(na2.getName());
				subatr.setType(na2.getType());
				subatr.setEntityName(na2.getEntityName());
				subatr.setRequired(na2.isRequired());
				subatr.setSearchable(na2.isSearchable());
				subatr.setSubtree(lookup91EntityMeta(na2.getEntityName()));
				returnlist.add(subatr);

			}

			// X2-DataSet attributes get their subtree from the matching metadata-store documents;
			// with no match the subtree is an empty list.
			if (na2.getType().equals(DATASET)) {

				subatr = new NotificationAttribute();
				subatr.setName(na2.getName());
				subatr.setType(na2.getType());
				subatr.setEntityName(na2.getEntityName());
				subatr.setRequired(na2.isRequired());
				subatr.setSearchable(na2.isSearchable());
				subatr.setSubtree(lookupDataSet(na2.getEntityName()));
				returnlist.add(subatr);

			}

		}

		// Event params are scanned too, but only those typed 91-Entity with entity name Resource,
		// both compared ignoring case. A param typed "91-entity" with entity "resource" is
		// included.
		List<NotificationAttribute> staticparams = event.getParams();
		for (NotificationAttribute na2 : staticparams) {
			if ((na2.getType().equalsIgnoreCase(Nine1Entity))
					&& (na2.getEntityName().equalsIgnoreCase(Resource))) {
				subatr = new NotificationAttribute();
				subatr.setName(na2.getName());
				subatr.setType(na2.getType());
				subatr.setEntityName(na2.getEntityName());
				subatr.setRequired(na2.isRequired());
				subatr.setSearchable(na2.isSearchable());
				subatr.setSubtree(lookup91EntityMeta(na2.getEntityName()));
				returnlist.add(subatr);
			}
		}

		return returnlist;

	}

	private List<NotificationAttribute> lookup91EntityMeta(String type)
			throws EventException {

		// Resource yields three fixed string attributes tagged with the 91-Entity name.
		if (type.equalsIgnoreCase(Resource)) {

			List<NotificationAttribute> list = new ArrayList<NotificationAttribute>();
			NotificationAttribute na = null;

			na = new NotificationAttribute();
			na.setEntityName(Nine1Entity);
			na.setName("Objects.Type");
			na.setSubtree(null);
			na.setType("string");
			list.add(na);

			na = new NotificationAttribute();
			na.setEntityName(Nine1Entity);
			na.setName("Objects.Name");
			na.setSubtree(null);
			na.setType("string");
			list.add(na);

			na = new NotificationAttribute();
			na.setEntityName(Nine1Entity);
			na.setName("Objects.Order For");
			na.setSubtree(null);
			na.setType("string");
			list.add(na);

			return list;
		}

		else if (type.equalsIgnoreCase(UGP)) {

			// User Group yields three fixed attributes followed by one attribute per row of the
			// query below, so the list grows with the database definitions.
			List<NotificationAttribute> list = new ArrayList<NotificationAttribute>();
			NotificationAttribute na = null;

			na = new NotificationAttribute();
			na.setEntityName("UGP");
			na.setName("UGP_KEY");
			na.setType("xs:string");
			na.setSubtree(null);
			list.add(na);

			na = new NotificationAttribute();
			na.setEntityName("UGP");
			na.setName("UGP_VIEWSET");
			na.setType("xs:string");
			na.setSubtree(null);
			list.add(na);

			na = new NotificationAttribute();
			na.setEntityName("UGP");
			na.setName("UGP_EMAIL");
			na.setType("xs:string");
			na.setSubtree(null);
			list.add(na);

			Connection cs = null;
			Statement statement = null;
			ResultSet rset = null;

			try {
				// The connection comes from the platform's operational data source. It is closed
				// in finally together with the statement and result set, in reverse order of
				// opening.
				cs = Platform.getOperationalDS().getConnection();
				statement = cs.createStatement();

				// The query text is fixed and takes no parameters. Rows come ordered by sdc_order,
				// then sdc_key, which sets the order of the added attributes.
				String udf_for_ugp = "SELECT sdc.sdc_key, sdc.sdk_key, sdc_name, sdc_variant_type, sdc_sql_length,  sdc_label, sdc_field_type, SDC_DEFAULT_VALUE,  sdc_order, sdc_profile_enabled, sdc_encrypted,  sdc_rowver,sdc_version, sdpv.sdp_property_value as Editable,  sdpr.sdp_property_value as Optional, sdpv.sdp_property_value as Visible , sdplkv.sdp_property_value as LookupCode   FROM sdk, sdc  LEFT OUTER JOIN sdp_visible_v sdpv on sdc.sdc_key=sdpv.sdc_key   LEFT OUTER JOIN sdp_required_v sdpr on sdc.sdc_key=sdpr.sdc_key   LEFT OUTER JOIN sdp_lookupcode_v sdplkv on sdc.sdc_key=sdplkv.sdc_key   WHERE sdc.sdk_key=sdk.sdk_key and (sdc.sdc_default is null or sdc.sdc_default='0') and  sdc.sdc_version=0 and  sdk.sdk_name='UGP'  ORDER BY sdc_order asc, sdc.sdc_key asc ";

				rset = statement.executeQuery(udf_for_ugp);

				while (rset.next()) {

					na = new NotificationAttribute();
					na.setEntityName("UGP");
					// Each row contributes its sdc_name as the attribute name and its
					// sdc_variant_type as the attribute type.
					na.setName(rset.getString("sdc_name"));
					na.setType(rset.getString("sdc_variant_type"));
					na.setSubtree(null);
					list.add(na);
				}

			}
			catch (SQLException e) {
				// The log names the last attribute built before the error, which is either a fixed
				// attribute or the last row added.
				Log.LOGGER.log(Level.SEVERE,
						"IAM-1080008", na.getName());
				throw new EventException(LRB.DEFAULT.getString("IAM-1080008"), e);
			}
			finally {
				// Close errors are logged and printed but not rethrown, so the list built so far
				// is still returned after a failed close.
				try {
					if (rset != null) {
						rset.close();
					}
					if (statement != null) {
						statement.close();
					}
					if (cs != null) {
						cs.close();
					}
				} catch (Exception e) {
					Log.LOGGER.log(Level.SEVERE,
							"IAM-1080033");
					e.printStackTrace();
				}
			}

			return list;

		}

		// Any other type name returns null, which getStaticData stores as the subtree.
		return null;

	}

	private List<NotificationAttribute> lookupEntityMeta(String dataType)
			throws NoSuchEntityException {

		// Each attribute of the entity definition becomes one flat NotificationAttribute with
		// name, type, searchable and required copied. The order follows the definition map's key
		// set.
		EntityManager entityMgr = (EntityManager) Platform
				.getService(EntityManager.class);

		EntityDefinition em = entityMgr.getEntityDefinition(dataType);

		List<NotificationAttribute> list = new ArrayList<NotificationAttribute>();

		NotificationAttribute na = null;

		for (String attrName : em.getAttributeDefinitions().keySet()) {
			na = new NotificationAttribute();
			na.setName(attrName);
			na.setType(((AttributeDefinition) em.getAttributeDefinitions().get(attrName)).getType());
			na.setSearchable(((AttributeDefinition) em.getAttributeDefinitions().get(attrName))
					.isSearchable());
			na.setRequired(((AttributeDefinition) em.getAttributeDefinitions().get(attrName))
					.isRequired());
			na.setSubtree(null);
			list.add(na);
		}

		return list;

	}

	public Entity lookupEntity(String entityType, String entityId)
			throws EventException {

		Log.LOGGER.entering(this.getClass().getName(), "lookupEntity",
				new Object[] { entityType, entityId });
		EntityManager em = (EntityManager) Platform
				.getService(EntityManager.class);
		// Every entity-manager failure becomes EventException carrying the original cause. All are
		// logged with the same key, and only InvalidDataTypeException also uses that key in the
		// message.
		try {
			Entity e = em.findEntity(entityType, entityId);
			return e;
		} catch (NoSuchEntityException e) {
			Log.LOGGER.log(Level.SEVERE,
					"IAM-1080007");
			throw new EventException(LRB.DEFAULT.getString("IAM-1080006", entityId), e);

		} catch (InvalidDataTypeException e) {
			Log.LOGGER.log(Level.SEVERE,
					"IAM-1080007");
			throw new EventException(LRB.DEFAULT.getString("IAM-1080007", entityId), e);

		} catch (InvalidDataFormatException e) {
			Log.LOGGER.log(Level.SEVERE,
					"IAM-1080007");
			throw new EventException(LRB.DEFAULT.getString("IAM-1080006", entityId), e);

		} catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
			Log.LOGGER.log(Level.SEVERE,
					"IAM-1080007");
			throw new EventException(LRB.DEFAULT.getString("IAM-1080006", entityId), e);

		} catch (ProviderException e) {
			Log.LOGGER.log(Level.SEVERE,
					"IAM-1080007");
			throw new EventException(LRB.DEFAULT.getString("IAM-1080006", entityId), e);

		}

	}

	public List<NotificationAttribute> lookupDataSet(String dataSetType) {

		Log.LOGGER.entering(this.getClass().getName(), "lookupDataSet",
				new Object[] { dataSetType });

		List<String> list = new ArrayList<String>();
		MDSInstance mdsInstance = Platform.getMDSInstance();

		// A read-committed metadata session is opened and released in finally, even when the query
		// or a document read throws.
		MDSSession session = mdsInstance.createSession(new SessionOptions(
				IsolationLevel.READ_COMMITTED, null, null), null);
		try {

		// Matches documents under /metadata, with name pattern "%", that contain a
		// request-data-set element in the given namespace.
		QueryItem tag = new QueryItem("http://www.example.org",
				"request-data-set");
		ElementCondition elementcondition = ConditionFactory
				.createElementCondition(tag);

		NameCondition filecondition = ConditionFactory.createNameCondition(
				"/metadata", "%", true);
		Condition condition = filecondition.and(elementcondition);
		DocumentQuery docQuery = QueryFactory.createDocumentQuery(mdsInstance,
				condition);
		Iterator<DocumentResult> results = docQuery.execute();

		while (results.hasNext()) {

			DocumentResult er = results.next();
			MOReference moref = er.getMOName().getMDSReference()
					.getMOReference();
			MetadataObject mobj = null;
			moref.getMOName().getAbsoluteName();
			try {
			// A result whose metadata object cannot be loaded is logged and skipped, and the
			// remaining results are still read.
			mobj = session.getMetadataObject(moref);
			} catch (MetadataNotFoundException e) {
				Log.LOGGER.log(Level.SEVERE,"IAM-1081019");
				e.printErrorMessage();
				continue;
			}
			
			Document doc = mobj.getDocument();
			doc.getDocumentElement().normalize();
			String rootName = doc.getDocumentElement().getAttribute("name");
			// Only documents whose root element's name attribute exactly equals dataSetType
			// contribute. The text of every AttributeReference element is added first, then that
			// of every Attribute element, and duplicates across documents are kept.
			if (rootName.equals(dataSetType)) {
				NodeList attributeRefs = doc
						.getElementsByTagName("AttributeReference");
				NodeList attributes = doc
						.getElementsByTagName("Attribute");

				for (int k = 0; k < attributeRefs.getLength(); k++) {
					String text = attributeRefs.item(k).getTextContent();
					list.add(text);
				}
				for (int k = 0; k < attributes.getLength(); k++) {
					String text = attributes.item(k).getTextContent();
					list.add(text);
				}
			}
		}// end of while
		} finally {
			session.release();
		}

		NotificationAttribute na = null;
		List<NotificationAttribute> retlist = new ArrayList<NotificationAttribute>();
		// Each collected name becomes a required, non-searchable attribute of type X2-DataSet
		// under the data set's name. With no matching document the result is an empty list.
		for (String item : list) {
			na = new NotificationAttribute();
			na.setEntityName(dataSetType);
			na.setName(item);
			na.setSubtree(null);
			na.setType("X2-DataSet");
			na.setRequired(true);
			na.setSearchable(false);
			retlist.add(na);
		}
		return retlist;
	}

	@Override
	public List<String> getEventList() {

		// Event names come straight from NotificationUtil, without an access check.
		return NotificationUtil.getEventList();

	}

	@Override
	public EventXMLObject getEventDetails(String eventType) throws EventException {

				
		// Returns the parsed event definition and propagates EventException from NotificationUtil
		// unchanged.
		return NotificationUtil.getEvent(eventType);
	}

	/*
	 * Searches notification templates based on the search criteria.
	 */
	@Override
	public List<SearchResult> search(SearchCriteria criteria,
			Set<String> retAttrs, HashMap<String, Object> configParams)
			throws InvalidSearchOptionException {
		
		// Passes a null resource bundle map, so this behaves as the four-argument overload called
		// without a bundle.
		return templateService.searchTemplates(criteria, retAttrs, configParams, null);
		 
	}

	/*
	 * Searches notification templates based on the search criteria,
	 * using the given resource bundle map.
	 */
	@Override
	public List<SearchResult> search(SearchCriteria criteria,
			Set<String> retAttrs, HashMap<String, Object> configParams,
			Map<String, Object> resBundleMap) throws InvalidSearchOptionException {
			
		// Hands the criteria, returned attributes, config params and bundle map to the template
		// service unchanged, without an access check.
		return templateService.searchTemplates(criteria, retAttrs, configParams, resBundleMap);
	}


	


}
