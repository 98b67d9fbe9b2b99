/*
 * Static helpers the scheduler calls before acting: a permission check through the authorization
 * service, job-name and trigger checks, and scheduled-task definitions kept as XML documents in
 * the metadata store. Every lookup goes through readScheduledTasks, which reads and parses all
 * stored documents again, so nothing is cached and each call sees the store as it now is. Create
 * and update first validate the document and read its task name, then check that the name is new
 * or already defined before writing. The name filters turn a '*' pattern into a case-insensitive
 * regular expression.
 */
package oracle.iam.scheduler.impl.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.transform.dom.DOMSource;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.scheduler.exception.CreateScheduleTaskDefinitionException;
import oracle.iam.scheduler.exception.DeleteScheduleTaskDefinitionException;
import oracle.iam.scheduler.exception.IncorrectScheduleTaskDefinationException;
import oracle.iam.scheduler.exception.SchedulerAccessDeniedException;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.exception.UpdateScheduleTaskDefinitionException;
import oracle.iam.scheduler.impl.XMLValidator;
import oracle.iam.scheduler.resources.LRB;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.iam.scheduler.vo.SearchResult;
import oracle.iam.scheduler.vo.Trigger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The scheduler's checks (permission, job name, trigger), its scheduled-task definitions as read
 * from and written to the metadata store, and its name filters.
 */
public final class SchedulerUtil {

    /**
     * The definition elements' namespace; getElementsByTagNameNS finds only elements in it, so a
     * document in another namespace yields no tasks.
     */
    private static final String NS = "http://xmlns.oracle.com/oim/scheduler";
    /** A job name: a letter or digit, then letters, digits, spaces, '_', '-' or '.'. */
    private static final Pattern JOB_NAME = Pattern.compile("[\\p{L}\\p{N}][\\p{L}\\p{N} _.\\-]*");
    /** The element of each parameter data type. */
    private static final String[][] PARAM_TYPES = { { "string-param", "String" }, { "number-param", "Number" },
        { "boolean-param", "Boolean" }, { "it-res-param", "ITResource" } };

    /**
     * No instances; every member is static.
     */
    private SchedulerUtil() {
    }

    /** Refuses the signed-in user the scheduler action unless the authorization service allows it. */
    public static void checkOESPermission(PolicyConstants.SchedulerActions action)
            throws SchedulerAccessDeniedException {
        // The user key is read from the caller's context, and the service decides on that key, the
        // scheduler resource and the action.
        String userKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        if (!Platform.getService(AuthorizationService.class)
                .hasAccess(userKey, PolicyConstants.Resources.SCHEDULER, action).isAllowed()) {
            // The refused action is put into the message.
            throw new SchedulerAccessDeniedException(LRB.DEFAULT.getString("IAM-1020014", new Object[] { action }));
        }
    }

    public static void validateJobName(String name) throws SchedulerException {
        // A null name fails before the matcher. Example: 'Nightly run-2.v1' passes, while '_job'
        // and ' job' fail because the first character must be a letter or digit. An empty name
        // fails because at least one character is needed.
        if (name == null || !JOB_NAME.matcher(name).matches()) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020050", new Object[] { name }));
        }
    }

    /** A trigger needs a name and a start, and must not end before it starts. */
    public static void validateTrigger(Trigger trigger) throws IncorrectScheduleTaskDefinationException {
        // Equal start and end times pass, since only an end strictly before the start is refused;
        // a null end time means the trigger has no end.
        if (trigger == null || trigger.getName() == null || trigger.getStartTime() == null
                || (trigger.getEndTime() != null && trigger.getEndTime().before(trigger.getStartTime()))) {
            // For a null trigger the message gets a null name.
            throw new IncorrectScheduleTaskDefinationException(LRB.DEFAULT.getString("IAM-1020053",
                    new Object[] { trigger == null ? null : trigger.getName() }));
        }
    }

    /** The definition of the name, or null when the store has none. */
    public static ScheduledTask lookupScheduledTask(String name) throws IncorrectScheduleTaskDefinationException {
        // The match is exact and case-sensitive, and the first definition in store order wins.
        // Stored names are never null, so a null name finds nothing.
        for (ScheduledTask task : readScheduledTasks()) {
            if (task.getName().equals(name)) {
                return task;
            }
        }
        return null;
    }

    public static ScheduledTask[] lookupScheduledTaskbyClass(String className)
            throws IncorrectScheduleTaskDefinationException {
        // Several definitions can share one class, so all of them are collected; the result is an
        // empty array when none match.
        List<ScheduledTask> found = new ArrayList<ScheduledTask>();
        for (ScheduledTask task : readScheduledTasks()) {
            if (task.getClassName().equals(className)) {
                found.add(task);
            }
        }
        return found.toArray(new ScheduledTask[0]);
    }

    /** The definitions' names, each with its task class. */
    public static HashMap<String, String> listScheduledTask() throws IncorrectScheduleTaskDefinationException {
        HashMap<String, String> list = new HashMap<String, String>();
        for (ScheduledTask task : readScheduledTasks()) {
            // A name defined twice keeps the class of the definition read last.
            list.put(task.getName(), task.getClassName());
        }
        return list;
    }

    public static void createScheduledTask(Document xmlDoc)
            throws CreateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException,
            UpdateScheduleTaskDefinitionException {
        // Throws before any store lookup when the document is null or fails schema validation.
        String name = definedName(xmlDoc);
        // Create refuses a name that is already defined and update refuses one that is not, so
        // only one of the two can succeed for a given name.
        if (lookupScheduledTask(name) != null) {
            throw new CreateScheduleTaskDefinitionException(LRB.DEFAULT.getString("IAM-1020077", new Object[] { name }));
        }
        SchedulerMDSOperationUtil.insertDocumentInMDS(name, xmlDoc, "Create");
    }

    public static void updateScheduledTask(Document xmlDoc)
            throws CreateScheduleTaskDefinitionException, UpdateScheduleTaskDefinitionException,
            DeleteScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException {
        String name = definedName(xmlDoc);
        if (lookupScheduledTask(name) == null) {
            throw new UpdateScheduleTaskDefinitionException(LRB.DEFAULT.getString("IAM-1020039", new Object[] { name }));
        }
        SchedulerMDSOperationUtil.updateSchedulerTaskinMDS(name, xmlDoc, "Update");
    }

    /**
     * Unlike create and update, this neither reads nor validates any definition first, so the
     * store operation alone handles an unknown name.
     */
    public static void deleteScheduledTask(String name) throws DeleteScheduleTaskDefinitionException {
        SchedulerMDSOperationUtil.deleteSchedulerTaskinMDS(name);
    }

    /** The names that match the pattern ('*' any text, without case); all for no pattern. */
    public static String[] filterEntity(String[] names, String criteria) {
        List<String> found = new ArrayList<String>();
        for (String name : names) {
            // A null entry passes only when the pattern is null or empty.
            if (matches(name, criteria)) {
                found.add(name);
            }
        }
        return found.toArray(new String[0]);
    }

    /** The jobs whose scheduled task's name matches the pattern. */
    public static HashMap<String, SearchResult> filterEntity(HashMap<String, SearchResult> jobs, String criteria) {
        HashMap<String, SearchResult> found = new HashMap<String, SearchResult>();
        for (Map.Entry<String, SearchResult> job : jobs.entrySet()) {
            // Only the scheduled task's name is matched, not the map key, so a job with a null
            // task name is dropped unless the pattern is null or empty.
            if (matches(job.getValue().getTaskDetail().getTaskName(), criteria)) {
                found.put(job.getKey(), job.getValue());
            }
        }
        return found;
    }

    /** The filters of a search: each leaf criterion under its first argument (the filter's name). */
    public static Map<String, Object> getMap(SearchCriteria criteria) {
        Map<String, Object> map = new HashMap<String, Object>();
        // A criterion whose first argument is itself a criterion joins two others, and both sides
        // are walked and merged. If a filter name appears on both sides, the second side's entry
        // replaces the first.
        if (criteria.getFirstArgument() instanceof SearchCriteria) {
            map.putAll(getMap((SearchCriteria) criteria.getFirstArgument()));
            map.putAll(getMap((SearchCriteria) criteria.getSecondArgument()));
        } else {
            // At a leaf the first argument is the filter's name, and the whole leaf criterion is
            // stored under it.
            map.put((String) criteria.getFirstArgument(), criteria);
        }
        return map;
    }

    private static boolean matches(String name, String criteria) {
        // A null or empty pattern matches every name, null included.
        if (criteria == null || criteria.isEmpty()) {
            return true;
        }
        if (name == null) {
            return false;
        }
        // Worked example: 'ab*c' becomes \Qab\E.*\Qc\E. 'ABxxC' matches, but 'abc.' does not,
        // because matches() needs the whole name. Other regex characters in the pattern stay
        // literal inside the quotes.
        String regex = ("\\Q" + criteria + "\\E").replace("*", "\\E.*\\Q");
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(name).matches();
    }

    private static String definedName(Document xmlDoc) throws IncorrectScheduleTaskDefinationException {
        // A null document and a schema-invalid one are refused with the same message.
        if (xmlDoc == null || !new XMLValidator().validate(new DOMSource(xmlDoc))) {
            throw new IncorrectScheduleTaskDefinationException(LRB.DEFAULT.getString("IAM-1020078"));
        }
        // The name comes from the first task element in the namespace; later task elements are not
        // checked here, although readScheduledTasks reads them all.
        return XMLValidator.text((Element) xmlDoc.getElementsByTagNameNS(NS, "task").item(0), "name");
    }

    /** Every task of the definition documents in the store. */
    private static List<ScheduledTask> readScheduledTasks() throws IncorrectScheduleTaskDefinationException {
        List<ScheduledTask> tasks = new ArrayList<ScheduledTask>();
        // One stored document may hold several task elements, and each becomes its own definition.
        for (Document doc : SchedulerMDSOperationUtil.getScheduledTaskDocInMDS()) {
            NodeList elements = doc.getElementsByTagNameNS(NS, "task");
            for (int i = 0; i < elements.getLength(); i++) {
                Element element = (Element) elements.item(i);
                ScheduledTask task = new ScheduledTask();
                task.setName(XMLValidator.text(element, "name"));
                task.setClassName(XMLValidator.text(element, "class"));
                // A task without a name or class fails the whole read, so every lookup, list and
                // create fails while such a document is stored.
                if (task.getName() == null || task.getClassName() == null) {
                    throw new IncorrectScheduleTaskDefinationException(LRB.DEFAULT.getString("IAM-1020078"));
                }
                task.setDescription(XMLValidator.text(element, "description"));
                String retry = XMLValidator.text(element, "retry");
                // A missing retry element counts as 0; non-numeric text makes parseInt throw
                // NumberFormatException out of this method.
                task.setRetryCount(retry == null ? 0 : Integer.parseInt(retry));
                HashMap<String, JobParameter> parameters = new HashMap<String, JobParameter>();
                // Types are read in table order, so when two types declare the same parameter
                // name, the later type in PARAM_TYPES replaces the earlier one in the map.
                for (String[] type : PARAM_TYPES) {
                    NodeList params = element.getElementsByTagNameNS(NS, type[0]);
                    for (int j = 0; j < params.getLength(); j++) {
                        Element param = (Element) params.item(j);
                        JobParameter parameter = new JobParameter();
                        // The parameter's name is the element's text with surrounding whitespace
                        // trimmed.
                        parameter.setName(param.getTextContent().trim());
                        parameter.setDataType(type[1]);
                        // parseBoolean is true only for the text 'true' in any case, so a missing
                        // attribute, read as an empty string, gives false.
                        parameter.setRequired(Boolean.parseBoolean(param.getAttribute("required")));
                        parameter.setEncrypted(Boolean.parseBoolean(param.getAttribute("encrypted")));
                        // A missing helpText attribute gives an empty string from getAttribute,
                        // not null.
                        parameter.setHelpText(param.getAttribute("helpText"));
                        parameters.put(parameter.getName(), parameter);
                    }
                }
                task.setParameters(parameters);
                tasks.add(task);
            }
        }
        return tasks;
    }
}
