/*
 * Builds scheduled task definitions as XML documents, stores them in an MDS repository, deletes
 * them by task name and reads them back. Callers pass either a task name with a class, retry count
 * and parameter map, or a ready ScheduledTask. Either input is turned into a scheduledTasks/task
 * document and created at "/db/<name>.xml" through insertDocumentInMDS. An update deletes matching
 * task elements first and then inserts the new document. All MDS access goes through one lazily
 * built static session and query, and every method that touches them is static synchronized, so
 * they share the class lock and call init() before use.
 */
package oracle.iam.scheduler.impl.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.scheduler.exception.CreateScheduleTaskDefinitionException;
import oracle.iam.scheduler.exception.DeleteScheduleTaskDefinitionException;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.exception.UpdateScheduleTaskDefinitionException;
import oracle.iam.scheduler.impl.XMLValidator;
import oracle.iam.scheduler.resources.LRB;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.mds.core.ConcurrentMOChangeException;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataExistsException;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;
import oracle.mds.core.ValidationException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.ReferenceException;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.query.Condition;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.ElementCondition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;
import oracle.mds.query.QueryItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This Class contains operations in MDS related to ScheduleTask Definition
 */
public class SchedulerMDSOperationUtil {
    /**
     *  Singleton instance of MDS Client
     */
    private static MDSInstance mdsInstance = null;
    /**
     *  Singleton instance of session 
     */
    private static MDSSession session = null;
    /**
     * Element item of XML
     */
    private static QueryItem tag = null;
    /**
     * <code>ElementCondition</code>
     */
    private static ElementCondition elementcondition = null;
    
    /**
     * <code>NameCondition</code>
     */
    private static NameCondition filecondition = null;
    /**
     * <code>Condition</code>
     */
    private static Condition condition = null;
    /**
     * <code>DocumentQuery</code> 
     */
    private static DocumentQuery docQuery = null;
    /**
     * <code>XMLValidator</code> 
     */
    private static XMLValidator validator = null;
    
    /**
     * This method initializes MDS instances used in Scheduler Operations
     */
    private static synchronized void init() {
        // All shared fields are rebuilt together when any one of them is null, so the session, the
        // query and the validator always come from the same MDS instance. The check runs under the
        // class lock, which the synchronized callers already hold, so two threads cannot build the
        // fields at the same time.
        if ((null == mdsInstance) || (null == session) || (null == tag) ||
                (null == elementcondition) || (null == filecondition) ||
                (null == condition) || (null == docQuery) ||
                (null == validator)) {
            // Platform supplies the MDS instance, and both the session and the document query
            // below are built from this one instance.
            mdsInstance = Platform.getMDSInstance();
            // READ_COMMITTED isolation lets this session's reads see changes that others have
            // committed. The same session is reused for every create, delete and read in this
            // class, so it is only touched under the class lock.
            session =
                    mdsInstance.createSession(new SessionOptions(IsolationLevel.READ_COMMITTED,
                                                                 null, null),
                                              null);
            // The query item names the scheduledTasks element in the same namespace that
            // getScheduleTaskDocument writes, so documents created by this class are the ones the
            // query can find.
            tag =
                    new QueryItem("http://xmlns.oracle.com/oim/scheduler", "scheduledTasks");
            elementcondition =
                    ConditionFactory.createElementCondition(tag);
            // A name condition rooted at "/" with the "%" wildcard, so the query is not limited to
            // one folder or file name.
            filecondition =
                    ConditionFactory.createNameCondition("/", "%", true);
            // ANDing the two conditions means a document must satisfy both the name pattern and
            // the element condition to be returned.
            condition = filecondition.and(elementcondition);
            // deleteSchedulerTaskinMDS and both getters run this same query, so all three see the
            // same set of scheduler documents.
            docQuery = QueryFactory.createDocumentQuery(mdsInstance, condition);
            // The validator is used only by getScheduledTaskDocInMDS, on documents read back from
            // MDS.
            validator = new XMLValidator();
        }
    }
    
    /**
     * Inserts a Schedule Task Definition into MDS
     * @param   schTaskName     <code>String</code> Schedule Task Name
     * @param className <code>String</code> The file name containing Job Logic
     * @param retryCount <code>int</code> Number of times to retry if Task fails
     * @param attributesMap <code>Map<String,String></code> Schedule Task parameter name and Value 
     * @param operationType <code>String</code> Whether to Create or Update Scheduled Task
     * @return ScheduledTask 
     * @throws CreateScheduleTaskDefinitionException 
     * @throws UpdateScheduleTaskDefinitionException 
     * @throws SchedulerException 
     */
    public static ScheduledTask insertSchedulerTaskinMDS(String schTaskName,
                                                         String className,
                                                         int retryCount,
                                                         Map<String, String> attributesMap,
                                                         String operationType) throws CreateScheduleTaskDefinitionException, UpdateScheduleTaskDefinitionException,
    SchedulerException {
        Log.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(),
                           "insertSchedulerTaskinMDS",
                           new Object[] { schTaskName,
                                          className,
                                          retryCount,
                                          attributesMap,
                                          operationType });
        // The task's description is set to its name, and each map entry becomes an optional,
        // unencrypted String parameter that carries the map value.
        ScheduledTask schTask =
            createScheduledTaskObject(schTaskName, className, retryCount,
                                      attributesMap);
        Document doc = null;
        // The private overload writes every key of attributesMap as a string-param with required
        // and encrypted set to "false". The map values stay in schTask and are not written to the
        // document.
        doc = getScheduleTaskDocument(schTask, attributesMap);
        // A failed write throws before the cache is touched, so the cache only receives tasks
        // whose document was flushed to MDS.
        insertDocumentInMDS(schTaskName, doc, operationType);
        /* Put this object into Cache */
        Cache cache = Cache.getInstance();
        // The task is cached under its name in the "SchedulerTaskDefinition" region.
        // deleteSchedulerTaskinMDS calls flushEntry with the same task name.
        cache.putInCache(schTaskName, schTask, "SchedulerTaskDefinition");
        Log.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(),
                          "insertSchedulerTaskinMDS", new Object[] { schTask });
        return schTask;
    }
 
    /**
     * Inserts the Scheduler .xml into MDS
     * @param taskname The name of the job
     * @param doc The Document containing Job Description
     * @param operationType <code>String</code> whether to Create or Update
     * @throws CreateScheduleTaskDefinitionException 
     * @throws UpdateScheduleTaskDefinitionException 
     */
    public static synchronized void insertDocumentInMDS(String taskname, Document doc,
                                           String operationType) throws
    CreateScheduleTaskDefinitionException, UpdateScheduleTaskDefinitionException  {
        Log.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(),
                           "insertDocumentInMDS",
                           new Object[] { taskname, doc, operationType });
        // The method is synchronized on the class, so the shared session cannot be used by a
        // delete or a read while this create and flush are running.
        init();
        // For example, taskname "Sync" gives the path "/db/Sync.xml". createMetadataObject only
        // creates objects. An object already at this path lands in the MetadataExistsException
        // branch, which is why the update path deletes first.
        String moname = "/db/" + taskname + ".xml";
        try {
            /* Create the Metadata Object */
            session.createMetadataObject(moname, doc);
            /* Flush changes to reflect in MDS */
            session.flushChanges();
        } catch (MDSIOException e) {
            // operationType is read only on failure and compared case-insensitively, so "create"
            // and "CREATE" both select the Create exception. Each MDS exception type logs under
            // its own message key. A value that is neither "Create" nor "Update" leaves the
            // exception unlogged and not rethrown, and the method returns normally. A null
            // operationType throws NullPointerException here in place of the MDS error.
            if (operationType.equalsIgnoreCase("Create")) {
                Log.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020068");
                throw new CreateScheduleTaskDefinitionException(e.getMessage());
            } else if (operationType.equalsIgnoreCase("Update")) {
                Log.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020068");
                throw new UpdateScheduleTaskDefinitionException(e.getMessage());
            }
        } catch (ConcurrentMOChangeException e) {
            // Same mapping as above, for a concurrent change to the object caught while creating
            // or flushing it.
            if (operationType.equalsIgnoreCase("Create")) {
                Log.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020069");
                throw new CreateScheduleTaskDefinitionException(e.getMessage());
            } else if (operationType.equalsIgnoreCase("Update")) {
                Log.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020069");
                throw new UpdateScheduleTaskDefinitionException(e.getMessage());
            }
        } catch (ValidationException e) {
            // Same mapping as above, for an object that fails MDS validation.
            if (operationType.equalsIgnoreCase("Create")) {
                Log.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020070");
                throw new CreateScheduleTaskDefinitionException(e.getMessage());
            } else if (operationType.equalsIgnoreCase("Update")) {
                Log.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020070");
                throw new UpdateScheduleTaskDefinitionException(e.getMessage());
            }
        } catch (UnsupportedUpdateException e) {
            // Same mapping as above, for an update that MDS does not support on this object.
            if (operationType.equalsIgnoreCase("Create")) {
                Log.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020067");
                throw new CreateScheduleTaskDefinitionException(e.getMessage());
            } else if (operationType.equalsIgnoreCase("Update")) {
                Log.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020067");
                throw new UpdateScheduleTaskDefinitionException(e.getMessage());
            }
        } catch (MetadataExistsException e) {
            // Reached when an object already exists at the target path, for example a second
            // "Create" for a name that was already inserted.
            if (operationType.equalsIgnoreCase("Create")) {
                Log.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020077");
                throw new CreateScheduleTaskDefinitionException(e.getMessage());
            } else if (operationType.equalsIgnoreCase("Update")) {
                Log.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020077");
                throw new UpdateScheduleTaskDefinitionException(e.getMessage());
            }
        } catch (ReferenceException e) {
            // Same mapping as above, for a path that MDS cannot resolve as a reference.
            if (operationType.equalsIgnoreCase("Create")) {
                Log.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020075");
                throw new CreateScheduleTaskDefinitionException(e.getMessage());
            } else if (operationType.equalsIgnoreCase("Update")) {
                Log.LOGGER.log(Level.SEVERE, e.getMessage(), "IAM-1020075");
                throw new UpdateScheduleTaskDefinitionException(e.getMessage());
            }
        }
        Log.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(),
                          "insertDocumentInMDS",
                          new Object[] { taskname, doc, operationType });
    }
    
    /**
     *  Forms the Schedule Task Definition Document from Task Name and its Parameters
     * @param schTask the Scheduled task 
     * @param attributesListFromOldMAP parameter names written as string parameters
     * @throws SchedulerException
     * @return Document Scheduled Task Definition
     */
    private static Document getScheduleTaskDocument(ScheduledTask schTask ,Map<String, String> attributesListFromOldMAP ) throws SchedulerException {
        Log.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(),
                           "getScheduleTaskDocument",
                           new Object[] { schTask, attributesListFromOldMAP });
        try {
            DocumentBuilder docBuilder =
                Platform.getDocumentBuilderFactory().newDocumentBuilder();
            // The layout is a scheduledTasks root holding one task, whose children are name,
            // class, description, retry and an optional parameters list. deleteSchedulerTaskinMDS
            // relies on the task and name elements, and docQuery relies on the scheduledTasks
            // element in this namespace.
            Document newDoc = docBuilder.newDocument();
            Element scheduledTasks =
                newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                       "scheduledTasks");
            newDoc.appendChild(scheduledTasks);
            Element task =
                newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                       "task");
            scheduledTasks.appendChild(task);
            Element name =
                newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                       "name");
            name.setTextContent(schTask.getName());
            task.appendChild(name);
            Element classElem =
                newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                       "class");
            classElem.setTextContent(schTask.getClassName());
            task.appendChild(classElem);
            Element description =
                newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                       "description");
            description.setTextContent(schTask.getDescription());
            task.appendChild(description);
            Element retry =
                newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                       "retry");
            // The retry count is written as decimal text, so 3 becomes "3".
            retry.setTextContent(schTask.getRetryCount() + "");
            task.appendChild(retry);
            
            // An empty map writes no parameters element at all, not an empty one.
            if (attributesListFromOldMAP.size() > 0) {
                Element parameters =
                    newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                           "parameters");
                task.appendChild(parameters);
                // Elements appear in the map's own iteration order, so the order of the
                // string-param elements is not fixed by this method.
                for (String key : attributesListFromOldMAP.keySet()) {
                    Element jobParams =
                        newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                               "string-param");
                    parameters.appendChild(jobParams);
                    // Every parameter here is fixed as optional, unencrypted text, with the key
                    // used as both help text and element content. For example, the key "batchSize"
                    // gives a string-param with helpText="batchSize" and the text "batchSize".
                    jobParams.setAttribute("required", "false");
                    jobParams.setAttribute("encrypted", "false");
                    jobParams.setAttribute("helpText", key);
                    jobParams.setTextContent(key);
                }
            }
            Log.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(),
                              "getScheduleTaskDocument",
                              new Object[] { newDoc });
            return newDoc;
        } catch (ParserConfigurationException e) {
            Log.LOGGER.log(Level.WARNING, "IAM-1020056", e.getMessage());
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020056",
                                                               new Object[] { schTask.getClassName() }),
                                         e);
        } catch (FactoryConfigurationError e) {
            // FactoryConfigurationError is an Error, not an Exception, so it needs its own catch.
            // Both cases are wrapped in a SchedulerException whose message names the task's class.
            Log.LOGGER.log(Level.WARNING, "IAM-1020056", e.getMessage());
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020056",
                                                               new Object[] { schTask.getClassName() }),
                                         e);
        }
    }
    
    /**
     *  Forms the Schedule Task Definition Document from Task Name and its Parameters
     * @param schTask the Scheduled task 
     * @throws SchedulerException
     * @return Document Scheduled Task Definition
     */
    public static Document getScheduleTaskDocument(ScheduledTask schTask) throws SchedulerException {
        Log.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(), "getScheduleTaskDocument", new Object[] { schTask });
        try {
            DocumentBuilder docBuilder =
                Platform.getDocumentBuilderFactory().newDocumentBuilder();
            // The document skeleton matches the private overload. The difference is that
            // parameters come from the task itself, each with its own type and flags.
            Document newDoc = docBuilder.newDocument();
            Element scheduledTasks =
                newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                       "scheduledTasks");
            newDoc.appendChild(scheduledTasks);
            Element task =
                newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                       "task");
            scheduledTasks.appendChild(task);
            Element name =
                newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                       "name");
            name.setTextContent(schTask.getName());
            task.appendChild(name);
            Element classElem =
                newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                       "class");
            classElem.setTextContent(schTask.getClassName());
            task.appendChild(classElem);
            Element description =
                newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                       "description");
            description.setTextContent(schTask.getDescription());
            task.appendChild(description);
            Element retry =
                newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                       "retry");
            retry.setTextContent(schTask.getRetryCount() + "");
            task.appendChild(retry);
            
            // A null parameter map and an empty one both produce a task with no parameters
            // element.
            if (schTask.getParameters() != null &&
                schTask.getParameters().size() > 0) {
                Element parameters =
                    newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                           "parameters");
                task.appendChild(parameters);
                HashMap<String, JobParameter> jobParameters =
                    schTask.getParameters();
                for (String key : jobParameters.keySet()) {
                    JobParameter jobParameter =
                        jobParameters.get(key);
                    // The data type picks the element name: "String" gives string-param, "Number"
                    // gives number-param, "Boolean" gives boolean-param and "ITResource" gives
                    // it-res-param. Matching is exact and case-sensitive. A parameter with any
                    // other type, or a null type, is left out of the document without error.
                    if ("String".equals(jobParameter.getDataType())) {
                        Element jobParams =
                            newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                                   "string-param");
                        parameters.appendChild(jobParams);
                        // required and encrypted are written as "true" or "false" from the
                        // parameter's booleans, and helpText is copied as it is. Only the
                        // parameter name becomes element content, so parameter values never reach
                        // the document.
                        jobParams.setAttribute("required",
                                               jobParameter.isRequired() + "");
                        jobParams.setAttribute("encrypted",
                                               jobParameter.isEncrypted() + "");
                        jobParams.setAttribute("helpText",
                                               jobParameter.getHelpText());
                        jobParams.setTextContent(key);
                    }
                    if ("Number".equals(jobParameter.getDataType())) {
                        Element jobParams =
                            newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                                   "number-param");
                        parameters.appendChild(jobParams);
                        jobParams.setAttribute("required",
                                               jobParameter.isRequired() + "");
                        jobParams.setAttribute("encrypted",
                                               jobParameter.isEncrypted() + "");
                        jobParams.setAttribute("helpText",
                                               jobParameter.getHelpText());
                        jobParams.setTextContent(key);
                    }
                    if ("Boolean".equals(jobParameter.getDataType())) {
                        Element jobParams =
                            newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                                   "boolean-param");
                        parameters.appendChild(jobParams);
                        jobParams.setAttribute("required",
                                               jobParameter.isRequired() + "");
                        jobParams.setAttribute("encrypted",
                                               jobParameter.isEncrypted() + "");
                        jobParams.setAttribute("helpText",
                                               jobParameter.getHelpText());
                        jobParams.setTextContent(key);
                    }
                    if ("ITResource".equals(jobParameter.getDataType())) {
                        Element jobParams =
                            newDoc.createElementNS("http://xmlns.oracle.com/oim/scheduler",
                                                   "it-res-param");
                        parameters.appendChild(jobParams);
                        jobParams.setAttribute("required",
                                               jobParameter.isRequired() + "");
                        jobParams.setAttribute("encrypted",
                                               jobParameter.isEncrypted() + "");
                        jobParams.setAttribute("helpText",
                                               jobParameter.getHelpText());
                        jobParams.setTextContent(key);
                    }
                }
            }
            Log.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(),
                              "getScheduleTaskDocument",
                              new Object[] { newDoc });
            return newDoc;
        } catch (ParserConfigurationException e) {
            Log.LOGGER.log(Level.WARNING, "IAM-1020056", e.getMessage());
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020056",
                                                               new Object[] { schTask.getClassName() }),
                                         e);
        } catch (FactoryConfigurationError e) {
            Log.LOGGER.log(Level.WARNING, "IAM-1020056", e.getMessage());
            // Same wrapping as the ParserConfigurationException case, since
            // FactoryConfigurationError is an Error and is not caught by the clause above.
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020056",
                                                               new Object[] { schTask.getClassName() }),
                                         e);
        }
    }
    /**
     *  Inserts the Definition Document of the given Scheduled Task into MDS
     * @param schTask the Scheduled task 
     * @param operationType Whether to Create or Update
     * @throws SchedulerException
     * @throws CreateScheduleTaskDefinitionException
     * @throws UpdateScheduleTaskDefinitionException
     * @return ScheduledTask the given Scheduled task
     */
    public static ScheduledTask insertSchedulerTaskinMDS(ScheduledTask schTask, String operationType) throws SchedulerException, CreateScheduleTaskDefinitionException, UpdateScheduleTaskDefinitionException {
    Log.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(), "insertSchedulerTaskinMDS", new Object[] { schTask, operationType });
    // Unlike the name-based overload, this one keeps each parameter's own data type and flags in
    // the document and does not put the task in the cache.
    Document doc = getScheduleTaskDocument(schTask);
    // The task name fixes the MDS path, so a ScheduledTask with an existing name is reported
    // through the Create or Update exception.
    insertDocumentInMDS(schTask.getName(), doc, operationType);
     Log.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(), "insertSchedulerTaskinMDS", new Object[] { schTask });
    return schTask;
    }
    
    /**
     * This method creates the <code>ScheduledTask</code> Object from JobDetails parameter and updates it in MDS
     * @param td <code>JobDetails</code> Object 
     * @param taskMap The Map of Scheduler Task Parameters  and their values
     * @param operationType String whether you want to Create/Update
     * @throws DeleteScheduleTaskDefinitionException
     * @throws CreateScheduleTaskDefinitionException
     * @throws UpdateScheduleTaskDefinitionException
     * @throws SchedulerException
     * @return ScheduledTask Object
     */
    public static ScheduledTask updateSchedulerTaskinMDS(JobDetails td,
                                                         Map taskMap,
                                                         String operationType) throws DeleteScheduleTaskDefinitionException,
    CreateScheduleTaskDefinitionException,
    UpdateScheduleTaskDefinitionException,
    SchedulerException {
        Log.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(),
                           "updateSchedulerTaskinMDS",
                           new Object[] { td, taskMap, operationType });
        /* Create ScheduledTask instance from the Inputs */
        String taskname = td.getName();
        // The raw taskMap is passed where Map<String, String> is expected. Its keys must be
        // Strings, because createScheduledTaskObject iterates them as Strings. Every entry becomes
        // an optional String parameter.
        ScheduledTask task =
            createScheduledTaskObject(taskname, td.getTaskClassName(),
                                      td.getRetrycount(), taskMap);
        // This goes through the delete-then-insert path, so any existing task with this name is
        // removed first, even when operationType is "Create".
        updateSchedulerTaskinMDS(task, operationType);
        Log.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(),
                          "updateSchedulerTaskinMDS", new Object[] { task });
        return task;
    }

    /**
     * This method updates a Scheduler Task. 
     * @param taskName The name of task to be replaced
     * @param xmlDoc The Xml document containing Task Definition
     * @param operationType Whether to Create or Update
     * @throws DeleteScheduleTaskDefinitionException
     * @throws CreateScheduleTaskDefinitionException
     * @throws UpdateScheduleTaskDefinitionException
     */
    public static void updateSchedulerTaskinMDS(String taskName, Document xmlDoc,
                                                String operationType) throws DeleteScheduleTaskDefinitionException,
    CreateScheduleTaskDefinitionException,
    UpdateScheduleTaskDefinitionException {
        Log.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(),
                           "updateSchedulerTaskinMDS",
                           new Object[] { taskName, xmlDoc, operationType });
        try {
            // Deletion comes first because insertDocumentInMDS only creates objects.
            // deleteSchedulerTaskinMDS flushes its own changes and takes the class lock separately
            // from the insert, so the two steps commit separately. If the insert throws, the old
            // definition is already gone, and another thread can run between the two calls. The
            // delete also flushes the cache entry for the name, and the insert does not add it
            // back.
            deleteSchedulerTaskinMDS(taskName);
            insertDocumentInMDS(taskName, xmlDoc, operationType);

        } catch (DeleteScheduleTaskDefinitionException e) {
            // Each branch only logs under one shared key and rethrows the same exception
            // unchanged, so callers see the original exception type.
            Log.LOGGER.log(Level.WARNING, "IAM-1020057", e.getMessage());
            throw e;
        } catch (CreateScheduleTaskDefinitionException e) {
            Log.LOGGER.log(Level.WARNING, "IAM-1020057", e.getMessage());
            throw e;
        } catch (UpdateScheduleTaskDefinitionException e) {
            Log.LOGGER.log(Level.WARNING, "IAM-1020057", e.getMessage());
            throw e;
        }
        Log.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(),
                          "updateSchedulerTaskinMDS",
                          new Object[] { taskName, xmlDoc, operationType });
    }
    
    /**
     * This method updates a Scheduler Task. 
     * @param sch The Scheduled task
     * @param operationType Whether to Create or Update
     * @throws DeleteScheduleTaskDefinitionException
     * @throws CreateScheduleTaskDefinitionException
     * @throws UpdateScheduleTaskDefinitionException
     * @throws SchedulerException
     * @return ScheduledTask Object    
    */
    public static ScheduledTask updateSchedulerTaskinMDS(ScheduledTask sch,
                                                         String operationType) throws DeleteScheduleTaskDefinitionException,
    CreateScheduleTaskDefinitionException,
    UpdateScheduleTaskDefinitionException,
    SchedulerException {
        Log.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(),
                           "updateSchedulerTaskinMDS",
                           new Object[] { sch, operationType });
        String taskname = sch.getName();
        Document doc = null;
        // The document keeps each parameter's data type, required and encrypted flags, unlike
        // documents built from a plain name-to-value map.
        doc = getScheduleTaskDocument(sch);
        updateSchedulerTaskinMDS(taskname, doc, operationType);
        Log.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(),
                          "updateSchedulerTaskinMDS", new Object[] { sch });
        return sch;
    }
    
    
    /**
     * This Method Creates a Scheduled Task Object
     * @param schTaskName Scheduler Task Name
     * @param className Class file name
     * @param retryCount Retry count if the Tasks fails
     * @param attributesMap Scheduler Task Attribute Name and values
     * @return ScheduledTask <code>ScheduledTask</code> Object
     */
    public static ScheduledTask createScheduledTaskObject(String schTaskName,
                                                          String className,
                                                          int retryCount,
                                                          Map<String, String> attributesMap) {
        Log.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(),
                           "createScheduledTaskObject",
                           new Object[] { schTaskName,
                                          className,
                                          retryCount,
                                          attributesMap });
        ScheduledTask schTask = new ScheduledTask();
        schTask.setName(schTaskName);
        schTask.setClassName(className);
        // The description is set to the task name, so documents built from this object repeat the
        // name in their description element.
        schTask.setDescription(schTaskName);
        schTask.setRetryCount(retryCount);

        // With an empty map, setParameters is never called and the task keeps whatever parameters
        // a new ScheduledTask starts with. Both document builders write a parameters element only
        // when there is at least one entry.
        if (attributesMap.size() > 0) {
            HashMap<String, JobParameter> parameters =
                new HashMap<String, JobParameter>();
            for (String key : attributesMap.keySet()) {
                // For example, {"batchSize" -> "100"} gives a JobParameter named "batchSize" with
                // data type "String", value "100" and help text "batchSize", neither required nor
                // encrypted. Keys come from a map, so two parameters never share a name.
                JobParameter jobParam = new JobParameter();
                jobParam.setName(key);
                jobParam.setDataType("String");
                jobParam.setEncrypted(false);
                jobParam.setHelpText(key);
                jobParam.setRequired(false);
                jobParam.setValue(attributesMap.get(key));
                parameters.put(key, jobParam);
            }
            schTask.setParameters(parameters);
        }
        Log.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(),
                          "createScheduledTaskObject",
                          new Object[] { schTask });
        return schTask;
    }
    
    
    /**
     *  Deletes a Task Definition in MDS
     * @param taskName the Scheduler Task Name to delete
     * @throws DeleteScheduleTaskDefinitionException
     */
    public static synchronized void deleteSchedulerTaskinMDS(String taskName) throws DeleteScheduleTaskDefinitionException {
        Log.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(),
                           "deleteSchedulerTaskinMDS",
                           new Object[] { taskName });
        init();
        // The scan covers every document the shared query returns, not just "/db/<taskName>.xml".
        // A task with this name is searched for in any scheduler document, including ones that
        // hold several tasks.
        Iterator<DocumentResult> results = docQuery.execute();
        while (results.hasNext()) {
            DocumentResult er = results.next();
            MOReference moref = er.getMOName().getMDSReference().getMOReference();
            MetadataObject mutableMO = null;
            try {
                // getMutableMO is used because the document may be changed or deleted. Documents
                // that cannot be found or cannot be updated are skipped silently, so a matching
                // task inside them stays and no error is raised.
                mutableMO = session.getMutableMO(moref);
            } catch (MetadataNotFoundException e) {
                continue;
            } catch (UnsupportedUpdateException e) {
                continue;
            }
            Document doc = mutableMO.getDocument();
            // normalize merges adjacent text nodes, so the name text read below arrives as a
            // single node rather than split pieces.
            doc.getDocumentElement().normalize();
            // getElementsByTagName matches by tag name without regard to namespace, so any element
            // named "task" counts. Per DOM, the returned NodeList is live.
            NodeList nl = doc.getElementsByTagName("task");
            for (int k = 0; k < nl.getLength(); k++) {
                String name = null;
                Node currentNode = nl.item(k);
                // The task's name is the text of its first name descendant. The comparison with
                // taskName below is exact and case-sensitive.
                name =
                        ((Element)((Element)currentNode).getElementsByTagName("name").item(0)).getChildNodes().item(0).getNodeValue();
                if (name != null && name.equals(taskName)) {
                    try {
                        // A document holding a single task is deleted as a whole metadata object
                        // and logged with its absolute name. A document with several tasks is kept
                        // and only loses this task element.
                        if (nl.getLength() == 1)
                            { /* Delete the MO */
                            session.deleteMetadataObject(moref);
                            Log.LOGGER.log(Level.INFO, "IAM-1020071",
                                          moref.getMOName().getAbsoluteName());
                        } else {
                            // In a document with several tasks, the other task elements and the
                            // metadata object itself remain. Only this task element is taken out
                            // of its parent.
                            NodeList childNodes = currentNode.getChildNodes();
                            for (int x = 0; x < childNodes.getLength(); x++) {
                                Node childNode = childNodes.item(x);
                                currentNode.removeChild(childNode);
                            }

                            Node parentNode = currentNode.getParentNode();
                            parentNode.removeChild(currentNode);
                        }

                        /* Flush the Changes */
                        session.flushChanges();
                        /* Flush from Cache too */
                        Cache cache = Cache.getInstance();
                        // The cache is flushed by task name, the same key under which the
                        // name-based insertSchedulerTaskinMDS caches the task. This runs only
                        // after flushChanges succeeds.
                        cache.flushEntry(taskName);
                    } catch (MDSIOException e) {
                        // Each MDS failure is logged under the same key that insertDocumentInMDS
                        // uses for that exception type, then turned into a
                        // DeleteScheduleTaskDefinitionException. This ends the scan, and removals
                        // already flushed for earlier matches stay committed.
                        Log.LOGGER.log(Level.SEVERE, e.getMessage(),
                                      "IAM-1020068");
                        throw new DeleteScheduleTaskDefinitionException(e.getMessage());
                    } catch (ConcurrentMOChangeException e) {
                        Log.LOGGER.log(Level.SEVERE, e.getMessage(),
                                      "IAM-1020069");
                        throw new DeleteScheduleTaskDefinitionException(e.getMessage());
                    } catch (ValidationException e) {
                        Log.LOGGER.log(Level.SEVERE, e.getMessage(),
                                      "IAM-1020070");
                        throw new DeleteScheduleTaskDefinitionException(e.getMessage());
                    } catch (UnsupportedUpdateException e) {
                        Log.LOGGER.log(Level.SEVERE, e.getMessage(),
                                      "IAM-1020067");
                        throw new DeleteScheduleTaskDefinitionException(e.getMessage());
                    }
                }

            }
        }
        // When nothing matched, the method returns normally, so deleting an unknown name is not an
        // error.
        Log.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(),
                          "deleteSchedulerTaskinMDS",
                          new Object[] { taskName });
    }

    /**
     * Gets the Scheduled Task Documents from MDS
     * @return ArrayList<Document> Array containing Scheduled Task Definition Document
     */
    public static synchronized ArrayList<Document> getScheduledTaskDocInMDS() {
        Log.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(),
                           "getScheduledTaskDocInMDS");
        init();
        ArrayList<Document> docList = new ArrayList<Document>();
        // A new list is built on each call from the query results, in the order the iterator
        // returns them.
        Iterator<DocumentResult> results = docQuery.execute();
        while (results.hasNext()) {
            DocumentResult er = results.next();
            MOReference moref = er.getMOName().getMDSReference().getMOReference();
            MetadataObject mobj = null;
            try {
                // This is a read-only fetch, unlike the mutable fetch in the delete path.
                // Documents that cannot be found by the time of the fetch are skipped.
                mobj = session.getMetadataObject(moref);
            } catch (MetadataNotFoundException e) {
                continue;
            }

            Document doc = mobj.getDocument();
            doc.getDocumentElement().normalize();
            // Each document is passed to validator.validate on its root element before it is
            // added. The list holds the normalized documents.
            validator.validate(new DOMSource(doc.getDocumentElement()));
            docList.add(doc);
        }
        Log.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(),
                          "getScheduledTaskDocInMDS");
        return docList;
    }
    
    /**
     * Gets the absolute names of the Scheduled Task Documents in MDS
     * @return ArrayList<String> the document names
     */
    public static synchronized ArrayList<String> getScheduledTaskFileNameInMDS() {
        Log.LOGGER.entering(SchedulerMDSOperationUtil.class.getName(),
               "getScheduledTaskFileNameInMDS");
        init();
        ArrayList<String> fileNameList = new ArrayList<String>();
        // Only names are collected, and the metadata objects themselves are never fetched, so no
        // not-found skipping or validation happens here.
        Iterator<DocumentResult> results = docQuery.execute();
        while (results.hasNext()) {
            DocumentResult er = results.next();
            MOReference moref = er.getMOName().getMDSReference().getMOReference();
            MetadataObject mobj = null;      
            // This is the object's full path. A task inserted as "Sync" sits at the path that
            // insertDocumentInMDS built, "/db/Sync.xml".
            String fileName = moref.getMOName().getAbsoluteName();     
            fileNameList.add(fileName);
        }
        Log.LOGGER.exiting(SchedulerMDSOperationUtil.class.getName(),
                          "getScheduledTaskFileNameInMDS");
        return fileNameList;
    }
}
