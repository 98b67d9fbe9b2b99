/*
 * Serves as the administration service for certifications: it saves and loads the certification
 * and risk configuration documents, manages certification definitions and event listeners through
 * injected collaborators, schedules certification creation jobs and lists custom reviewer plugins.
 * Collaborators arrive through the setters before use; only the scheduler service has a fallback,
 * looked up from Platform on first access. Most service methods follow one pattern: delegate to a
 * collaborator and turn any Exception into the CertificationEngineException returned by
 * CertificationUtil.logAndConstructServerException, while duplicate-key failures on insert become
 * AlreadyExistsException instead. Jobs built by createCertificationJob carry the definition name
 * as a job parameter, and getCertificationDefinitionDependancies reads that same parameter back to
 * find the jobs that depend on a definition.
 */
package oracle.iam.certification.impl;

import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.api.CertificationAdministrationService;
import oracle.iam.certification.dao.CertificationDefinitionDao;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.manager.ConfigurationManager;
import oracle.iam.certification.manager.EventListenerManager;
import oracle.iam.certification.plugins.ApplicationInstanceCertificationCustomReviewer;
import oracle.iam.certification.plugins.CertificationCustomReviewer;
import oracle.iam.certification.plugins.EntitlementCertificationCustomReviewer;
import oracle.iam.certification.plugins.RoleCertificationCustomReviewer;
import oracle.iam.certification.plugins.UserCertificationCustomReviewer;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.iam.scheduler.vo.SearchResult;
import oracle.iam.scheduler.vo.Trigger;
import oracle.soa.management.facade.Composite;

/**
 * Its only mutable state is the collaborator references set through the setters, plus the
 * scheduler service that getSchedulerService may fill in lazily.
 */
public class CertificationAdministrationServiceImpl implements CertificationAdministrationService {

    //////////////////////////////////////////////
    // VARIABLES
    //////////////////////////////////////////////
    private static String CLASSNAME = CertificationAdministrationServiceImpl.class.getName();
    /**
     * The entering, exiting and throwing calls below all pass CLASSNAME as the source class, so
     * trace records from every method share one class name.
     */
    private Logger logger = SuperLogger.getLogger();
    private static String COMPOSITE_PROPERTY = "certificationComposite";
    
    /**
     * Used only by the four configuration save and load methods; if it was never injected, those
     * calls fail with a NullPointerException that their catch blocks convert into a
     * CertificationEngineException.
     */
    private ConfigurationManager configurationManager;
    private CertificationDefinitionDao certificationDefinitionDao;
    /**
     * Stays null until the setter runs or getSchedulerService looks it up. Every scheduler call in
     * this class goes through getSchedulerService, so the fallback lookup always applies.
     */
    private SchedulerService schedulerService;
    private EventListenerManager eventListenerManager;
    /**
     * Needed only by findComposites; the static CertificationUtil helpers used elsewhere do not
     * depend on this instance.
     */
    private CertificationUtil certificationUtil;
    
    public CertificationAdministrationServiceImpl() {
        super();
    }
    
    //////////////////////////////////////////////
    // SERVICES
    //////////////////////////////////////////////
    
    public void saveCertificationConfiguration(IDCConfiguration idcConfig) throws CertificationEngineException {
        final String METHODNAME = "saveCertificationConfiguration";
        try {
            // The same path is read by loadCertificationConfiguration, so the two strings must
            // stay identical or saved settings will not be found.
            configurationManager.saveConfiguration("/db/CertificationConfiguration", idcConfig);
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
        }        
    }

    public IDCConfiguration loadCertificationConfiguration() throws CertificationEngineException {
        final String METHODNAME = "loadCertificationConfiguration";
        IDCConfiguration config = null;
        try {
            config = 
                (IDCConfiguration)configurationManager.loadConfiguration("/db/CertificationConfiguration", IDCConfiguration.class.getName());
            // When nothing has been stored yet the loader yields null, and a fresh default object
            // is returned in its place, so this method never returns null and only fails by
            // throwing.
            if (config == null) {
                config = new IDCConfiguration();
            }
            return config;
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
        }
    }

    public void saveRiskConfiguration(RiskConfiguration riskConfig) throws CertificationEngineException {
        final String METHODNAME = "saveRiskConfiguration";
        try {
            // Stamps the caller's own object before it is persisted, so the caller sees the new
            // update date too. A null riskConfig fails here with a NullPointerException, which the
            // catch converts into a CertificationEngineException.
            riskConfig.setUpdateDate(new Date());
            
            configurationManager.saveConfiguration("/db/RiskConfiguration", riskConfig);
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
        }        
    }

    public RiskConfiguration loadRiskConfiguration() throws CertificationEngineException {
        final String METHODNAME = "loadRiskConfiguration";
        RiskConfiguration config = null;
        try {
            // Reads from the same path that saveRiskConfiguration writes and, as with the
            // certification configuration, substitutes a default object when nothing is stored.
            config = (RiskConfiguration)configurationManager.loadConfiguration("/db/RiskConfiguration", RiskConfiguration.class.getName());
            if (config == null) {
                config = new RiskConfiguration();
            }
            return config;
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
        }
    }

    public Long saveCertificationDefinition(CertificationDefinition definition) throws CertificationEngineException, InvalidArgumentException, AlreadyExistsException {
        final String METHODNAME = "saveCertificationDefinition";
        // The argument array is built only when FINER logging is enabled, which avoids the
        // allocation on normal calls.
        if (logger.isLoggable(Level.FINER)) {
            Object[] arguments = {definition};
            logger.entering(CLASSNAME, METHODNAME, arguments);            
        }
        Long id = null;
        // This check sits outside the try block, so a null definition reaches the caller as
        // InvalidArgumentException rather than being wrapped as a server error.
        if (definition == null) {
            InvalidArgumentException ex = new InvalidArgumentException("IAM-8010014", null);
            logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }
        
        // The id decides the path: a definition with id 42 is updated and 42 is returned, while
        // one with a null id is inserted and the id produced by insertDefinition is returned.
        id = definition.getId();
        try {
            if (id == null) {
                id = certificationDefinitionDao.insertDefinition(definition);                
            } else {
                certificationDefinitionDao.updateDefinition(definition);
            }
        } catch (Exception e) {
            // A duplicate is recognised only on the insert path and only when a cause exists, and
            // then either that cause is a SQLIntegrityConstraintViolationException or the message
            // mentions DuplicateKeyException; failures during an update always become server
            // errors.
            if (id == null && e.getCause() != null &&
                (e.getCause() instanceof SQLIntegrityConstraintViolationException || 
                (e.getMessage() != null && e.getMessage().contains("DuplicateKeyException")))) {
                logger.logp(Level.FINER, CLASSNAME, METHODNAME, "IAM-8010007");
                
                // The certification name is passed as error data so the resulting message can name
                // the conflicting definition.
                String[] errorData = { definition.getCertificationName() };
                AlreadyExistsException ex = new AlreadyExistsException("IAM-8010013", errorData);
                logger.throwing(CLASSNAME, METHODNAME, ex);
                throw ex;
            }           
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);                
        }        
        logger.exiting(CLASSNAME, METHODNAME, id);
        return id;
    }
    
    public CertificationDefinition loadCertificationDefinition(String name) throws CertificationEngineException {
        final String METHODNAME = "loadCertificationDefinition";
        CertificationDefinition definition = null;
        try {
            // The result of the DAO lookup is returned as is; unlike the configuration loaders, no
            // default object is substituted.
            definition = certificationDefinitionDao.getDefinitionByName(name);
            return definition;
        } catch (Exception e) {            
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);                
        }
    }

    public CertificationDefinition loadCertificationDefinition(Long id) throws CertificationEngineException {
        final String METHODNAME = "loadCertificationDefinition";
        CertificationDefinition definition = null;
        try {
            definition = certificationDefinitionDao.getDefinitionById(id);
            return definition;
        } catch (Exception e) {            
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);                
        }
    }
    
    public List<CertificationDefinition> findCertificationDefinitionsByType(Integer type, Set<String> retAttrs, Map<String, Object> configParams) throws CertificationEngineException {
        final String METHODNAME = "findCertificationDefinitionsByType";
        List<CertificationDefinition> definitions = null;
        try {             
            // The pagination context is built from configParams with a null second argument,
            // whereas findCertificationDefinitions passes "name".
            PaginationContext context = CertificationUtil.createPaginationContext(configParams,  null);            
            definitions = certificationDefinitionDao.getDefinitionsByType(type, context);
            return definitions;
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);                
        }
    }
    
    public List<CertificationDefinition> findCertificationDefinitions(SearchCriteria searchCriteria, Set<String> retAttrs, Map<String, Object> configParams) 
                                                                        throws CertificationEngineException {
        final String METHODNAME = "findCertificationDefinitions";
        List<CertificationDefinition> definitions = null;
        try {             
            // Passes "name" as the second argument when building the pagination context from
            // configParams, the same value findAllEventListeners uses.
            PaginationContext context = CertificationUtil.createPaginationContext(configParams,  "name");            
            definitions = certificationDefinitionDao.findAllDefinitions(searchCriteria, context);
            return definitions;
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);                
        }
    }

    public void deleteCertificationDefinition(Long id) throws CertificationEngineException {
        final String METHODNAME = "deleteCertificationDefinition";
        try {
            certificationDefinitionDao.deleteDefinitionById(id);
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
        }        
    }
    
    public Long getCertificationDefinitionCount(SearchCriteria searchCriteria) throws CertificationEngineException {
        final String METHODNAME = "getCertificationDefinitionCount";
        Long certDefCount = null;
        try {
            certDefCount = certificationDefinitionDao.getCertDefinitionCount();
            return certDefCount;
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
        }
    }
     
    public boolean createCertificationJob(String certificationDefinitionName, String jobName, Trigger trigger) throws AlreadyExistsException, 
                                                                        CertificationEngineException {
        final String METHODNAME = "createCertificationJob";
        logger.entering(CLASSNAME, METHODNAME);
        boolean result = true;
        try {
            // The task is looked up by its fixed name;
            // getCertificationJobNamesByCertificationDefinition lists jobs under that same name,
            // so the two strings must match.
            ScheduledTask task = getSchedulerService().lookupScheduledTask("Certification Creation Task");
            
            SearchCriteria searchCriteria =
                new SearchCriteria("JOB_NAME_FILTER", jobName, SearchCriteria.Operator.EQUAL);
            HashMap<String, SearchResult> jobSearchResults = getSchedulerService().searchJobs(searchCriteria);
            if (jobSearchResults != null && !jobSearchResults.isEmpty()) {
                AlreadyExistsException jobAlreadyExistsException =
                    new AlreadyExistsException("IAM-8010037", new String[] { jobName });
                throw jobAlreadyExistsException;
            }
            // Setup the job parameters (certification definition name and creator)
            HashMap<String, JobParameter> parameters = new HashMap<String, JobParameter>();
            JobParameter parameter = new JobParameter();
            // getCertificationJobNamesByCertificationDefinition reads this parameter name back, so
            // renaming it here would hide new jobs from the dependency check.
            parameter.setName("Certification Definition Name");
            parameter.setDataType("String");
            parameter.setValue(certificationDefinitionName);
            parameters.put(parameter.getName(), parameter);

            parameter = new JobParameter();
            parameter.setName("certificationCreator");
            parameter.setDataType("String");
            
            // The creator is the user in the current context when the job is scheduled, not when
            // the job later runs.
            parameter.setValue(ContextManager.getOIMUser());
            parameters.put(parameter.getName(), parameter);
            
            JobDetails job = new JobDetails(task, jobName, parameters);
            // The caller's trigger is passed unchanged, so the scheduler decides when the job
            // fires; any scheduler failure lands in the generic catch below.
            getSchedulerService().scheduleJob(job, trigger);                        
        } catch (AlreadyExistsException aee) {
            logger.throwing(CLASSNAME, METHODNAME, aee);
            throw aee;
        } catch (Exception ex) {
            CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, ex);
            logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
            throw exceptionToThrow;
        }        
        // The result is never set to false, so the method returns true whenever it returns
        // normally and reports every failure by throwing.
        logger.exiting(CLASSNAME, METHODNAME, result);
        return result;
    }
    
    public Map<Integer, List<String>> getCertificationDefinitionDependancies(String certificationDefinitionName) throws CertificationEngineException {
        final String METHODNAME = "getCertificationDefinitionDependancies";
        logger.entering(CLASSNAME, METHODNAME);
        // A key is added only for a non-empty list. For example, two listeners and no jobs give a
        // map with only the event-listener key, and no dependants give an empty map rather than
        // null.
        Map<Integer, List<String>> dependancies = new HashMap<Integer, List<String>>();
        
        try {
            List<String> dependantEventListers = eventListenerManager.getEventListenerNamesByCertificationDefinition(certificationDefinitionName);
            if (dependantEventListers != null && dependantEventListers.size() > 0) {
                dependancies.put(CertificationConstants.CERTIFICATION_DEFINITION_DEPENDENCY_EVENT_LISTENER, dependantEventListers);
            }
            
            List<String> dependantCertificationJobs = getCertificationJobNamesByCertificationDefinition(certificationDefinitionName);
            if (dependantCertificationJobs != null && dependantCertificationJobs.size() > 0) {
                dependancies.put(CertificationConstants.CERTIFICATION_DEFINITION_DEPENDENCY_JOB, dependantCertificationJobs);
            }
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
        }
        logger.exiting(CLASSNAME, METHODNAME);
        return dependancies;
    }

    //////////////////////////////////////////////
    // INTERNAL METHODS
    //////////////////////////////////////////////

    private List<String> getCertificationJobNamesByCertificationDefinition(String certificationDefinitionName) throws SchedulerException {
        List<String> jobNames = new ArrayList<String>();

        // Every job of the certification creation task is scanned, so the cost grows with the
        // total number of such jobs, not just the matching ones.
        JobDetails[] certificationJobs = getSchedulerService().getJobsOfSchedulerTask("Certification Creation Task");
        if (certificationJobs != null){
            for (int i=0; i<certificationJobs.length; i++) {
                JobDetails jobDetails = certificationJobs[i];
                HashMap<String, JobParameter> jobParams = jobDetails.getParams();
                // Jobs without the definition-name parameter are skipped, so they never count as
                // dependants.
                if (jobParams != null && jobParams.get("Certification Definition Name") != null) {
                    String certDefForJob = (String) jobParams.get("Certification Definition Name").getValue();
                    // The comparison is an exact, case-sensitive equals, and a null definition
                    // name matches no job.
                    if (certDefForJob != null && certDefForJob.equals(certificationDefinitionName)) {
                        jobNames.add(jobDetails.getName());
                    }
                }
            }
        }
        return jobNames;
    }

    public EventListener createEventListener(EventListener listener) throws CertificationEngineException, AlreadyExistsException {
        final String METHODNAME = "createEventListener";
        {
            Object[] arguments = {listener};
            logger.entering(CLASSNAME, METHODNAME, arguments);
        }
        
        try {            
            eventListenerManager.insertEventListener(listener);
        } catch (Exception e) {
            // Unlike saveCertificationDefinition, either test alone is enough here: a cause that
            // is a SQLIntegrityConstraintViolationException, or a message mentioning
            // DuplicateKeyException even when there is no cause.
            if ((e.getCause() != null && e.getCause() instanceof SQLIntegrityConstraintViolationException) ||
                (e.getMessage() != null && e.getMessage().contains("DuplicateKeyException"))) {
                logger.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8010007");

                // The listener name becomes the error data, so the AlreadyExistsException message
                // can name the conflicting listener.
                String[] errorData = { listener.getListenerName() };
                AlreadyExistsException ex = new AlreadyExistsException("IAM-8040003", errorData);
                logger.throwing(CLASSNAME, METHODNAME, ex);
                throw ex;                
            } else { 
                throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            }
        }
        logger.exiting(CLASSNAME, METHODNAME, listener);
        // Returns the caller's own instance rather than a reloaded copy.
        return listener;
     }

    public EventListener updateEventListener(EventListener listener) throws CertificationEngineException {
        final String METHODNAME = "updateEventListener";
        {
            Object[] arguments = {listener};
            logger.entering(CLASSNAME, METHODNAME, arguments);
        }
        try {            
            eventListenerManager.updateEventListener(listener);
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
        }
        logger.exiting(CLASSNAME, METHODNAME, listener);
        // As with createEventListener, the same object passed in is handed back after the manager
        // call succeeds.
        return listener;
     }

    public void deleteEventListener(String listenerName) throws CertificationEngineException {
        final String METHODNAME = "deleteEventListener";
        {
            Object[] arguments = {listenerName};
            logger.entering(CLASSNAME, METHODNAME, arguments);
        }        
        try {
            eventListenerManager.deleteEventListener(listenerName);
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
        }
        logger.exiting(CLASSNAME, METHODNAME, listenerName);
    }

    public EventListener loadEventListener(String listenerName) throws CertificationEngineException {
        final String METHODNAME = "loadEventListener";
        EventListener listener = null;
        try {
            listener = eventListenerManager.getEventListener(listenerName);
            return listener;                
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
        }        
    }

    public List<EventListener> findAllActiveEventListeners() throws CertificationEngineException {
        final String METHODNAME = "findAllActiveEventListeners";
        List<EventListener> listeners = new ArrayList<EventListener>();;
        try {            
            // The empty list created above is replaced by the manager's result, so on success that
            // initial value is never returned.
            listeners = eventListenerManager.getActiveEventListeners();
            return listeners;
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
        }                
    }
    
    @Deprecated      
    public List<EventListener> findAllEventListeners() throws CertificationEngineException {
        final String METHODNAME = "findAllEventListeners";
        List<EventListener> listeners = new ArrayList<EventListener>();;
        try {            
            listeners = eventListenerManager.getAllEventListeners();
            return listeners;
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
        }                
     }

    public List<EventListener> findAllEventListeners(SearchCriteria searchCriteria, Set retAttrs, HashMap configParams) throws CertificationEngineException {
        final String METHODNAME = "findAllEventListeners";
        List<EventListener> listeners = new ArrayList<EventListener>();
        // The pagination context is built outside the try block, so an exception from
        // createPaginationContext reaches the caller without being converted into a
        // CertificationEngineException.
        PaginationContext context = CertificationUtil.createPaginationContext(configParams,  "name");                    
        try {            
            listeners = eventListenerManager.getAllEventListeners(searchCriteria, context);
            return listeners;
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
        }                
    }
    
    public Long getEventListenerCount(SearchCriteria searchCriteria) throws CertificationEngineException {
        final String METHODNAME = "getEventListenerCount";
        Long eventListenerCount = null;
        try {
            eventListenerCount = eventListenerManager.getEventListenerCount();
            return eventListenerCount;
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
        }              
     }

    public boolean isExistingEventListener(String listenerName) throws CertificationEngineException {
        final String METHODNAME = "isExistingEventListener";
        try {     
            // A failed lookup is reported as a wrapped exception, never as false, so false means
            // the manager answered that no such listener exists.
            return eventListenerManager.eventListenerExist(listenerName);
        } catch (Exception e) {
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
        }        
     }

    /**
     * {@inheritDoc}
     */
    public final Map<String, Composite> findComposites(String searchExpression) throws CertificationEngineException {
        // This call has no try/catch and no fallback, so it needs setCertificationUtil to have
        // been called first.
        return certificationUtil.findComposites(searchExpression);
    }

    //////////////////////////////////////////////
    // SETTERS
    //////////////////////////////////////////////    
    public void setConfigurationManager(ConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
    }
    
    public void setCertificationDefinitionDao(CertificationDefinitionDao certificationDefinitionDao) {
        this.certificationDefinitionDao = certificationDefinitionDao;
    }    

    public void setSchedulerService(SchedulerService schedulerService) {
        this.schedulerService = schedulerService;
    }

    public SchedulerService getSchedulerService() {
        // The first call without an injected service looks one up from Platform and caches it in
        // the field, so later calls reuse the same instance.
        if (schedulerService == null) {
            schedulerService = Platform.getService(SchedulerService.class);
        }
        return schedulerService;
    }

    public void setEventListenerManager(EventListenerManager eventListenerManager) {
        this.eventListenerManager = eventListenerManager;
    }

    public void setCertificationUtil(CertificationUtil idcUtil) {
        this.certificationUtil = idcUtil;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Map<String, String>> findCustomReviewerMethods(Integer certType) {
        // A null type returns the shared immutable empty list, while an unrecognised type returns
        // the fresh mutable list built below, so callers should not assume the result can be
        // modified.
        if (certType == null) {
            return Collections.emptyList();
        }
        List<Map<String, String>> retList = new ArrayList<Map<String, String>>();
        CertificationCustomReviewer customReviewerPluginInstance = null;
        String pluginPointId = null;
        PluginRegistry pluginRegistry = null;
        
        // Each recognised value selects, as the plugin point ID, the class name of one reviewer
        // interface; for example 12 selects RoleCertificationCustomReviewer's name, and any other
        // value returns the empty list.
        switch (certType.intValue()) {
            case 3:
                pluginPointId = UserCertificationCustomReviewer.class.getName();
                break;
            case 12:
                pluginPointId = RoleCertificationCustomReviewer.class.getName();
                break;
            case 16:
                pluginPointId = ApplicationInstanceCertificationCustomReviewer.class.getName();
                break;
            case 32:
                pluginPointId = EntitlementCertificationCustomReviewer.class.getName();
                break;
            default:
                return retList;
        }
        logger.fine("Searching for plugins for PluginPointId: " + pluginPointId);

        List<Plugin> plugins = null;
        try {
            pluginRegistry = PluginFramework.getPluginRegistry();
            // If the plugin store cannot be read, a warning is logged and an empty list is
            // returned, so callers never see the PluginStoreException.
            plugins = pluginRegistry.getPlugins(pluginPointId);
        } catch (PluginStoreException ex) {
            logger.warning("Error retrieving plugins. Caught PluginStoreException: " + ex);
            return retList;
        }

        for (Plugin tmpPlugin : plugins) {        
            logger.fine("Found CertificationCustomReviewer plugin. Name: " + tmpPlugin.getName());
            logger.fine("                           ID: " + tmpPlugin.getPluginID());
            logger.fine("                      Version: " + tmpPlugin.getVersion());
            logger.fine("                PluginPointID: " + tmpPlugin.getPluginPointID());

            Map<String, String> tmpMapEntry = new HashMap<String, String>();
            customReviewerPluginInstance = null;
            try {
                // A plugin whose instance cannot be created is logged and skipped, so one broken
                // plugin does not hide the rest.
                customReviewerPluginInstance = (CertificationCustomReviewer)tmpPlugin.getInstance();
            } catch (PluginException ex) {
                logger.warning("No instance found for plugin: " + tmpPlugin.getName() + " Caught PluginException: " + ex);
            }
            if (customReviewerPluginInstance == null) {
                logger.warning("No instance found for plugin: " + tmpPlugin.getName());
                continue;
            }
            String className = customReviewerPluginInstance.getClass().getName(); 
            logger.fine("          Instance class name: " + className);
            String displayName = customReviewerPluginInstance.getDisplayName();
            
            // Display name falls back in order: the reviewer's own display name, then the plugin
            // name, then the instance's simple class name; for example an empty display name with
            // the plugin name "ManagerReviewer" yields "ManagerReviewer".
            if (displayName == null || displayName.isEmpty()) {
                displayName = tmpPlugin.getName();
                if (displayName == null || displayName.isEmpty()) {
                    displayName = customReviewerPluginInstance.getClass().getSimpleName();
                }
            }

            logger.fine("Adding plugin className: " + className);
            logger.fine("Adding plugin displayName: " + displayName);
            
            // Each entry holds exactly two keys, ClassName and DisplayName, and entries keep the
            // order in which the registry returned the plugins.
            tmpMapEntry.put("ClassName", className);
            tmpMapEntry.put("DisplayName", displayName);            
            retList.add(tmpMapEntry);
        }
        return retList;
    }    
}
