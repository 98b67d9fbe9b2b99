/*
 * Builds certification review tasks, starts them on the workflow service, and reads values back
 * from their payloads. assignCertification writes a certificationTask XML payload from the custom
 * attributes and fixed keys, then starts it on a composite. The reader methods (title, assignee,
 * access) fetch a task by uid and parse one named element out of its payload. The WorkflowService
 * is looked up from Platform on every call, and no state is kept between calls. Failures in
 * building, closing and reading are wrapped in CertificationWorkflowException with the uid or task
 * name and the cause text.
 */
package oracle.iam.certification.soa;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.iam.certification.exception.CertificationWorkflowException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.util.AuthorizationServiceUtil;
import oracle.iam.platform.workflowservice.api.WorkflowService;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The review tasks of certifications on the workflow server: each is started on the certification's
 * composite (else the default one) with a payload that names the task (RequestID: its uid), its title,
 * reviewer, certification and the custom attributes.
 */
public class CertificationTaskService {

    /**
     * Used whenever the caller passes a null or empty composite name.
     */
    private static final String DEFAULT_COMPOSITE = "default/CertificationTask";

    /** Starts the reviewer's task; answers its uid. */
    public String assignCertification(String reviewerId, String taskName, Long certificationId, String certificationType,
            String businessUnitName, String compositeName, Map<String, Object> customAttributes) {
        // The uid goes into the payload as RequestID and is returned; callers pass it back to
        // closeTask, the sign-off and the reader methods.
        String uid = UUID.randomUUID().toString();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element task = doc.createElement("certificationTask");
            doc.appendChild(task);
            // A copy is made (empty when null), so the caller's map is left unchanged and the
            // fixed keys below replace any custom key of the same name; for example, a custom
            // "title" is replaced by taskName.
            Map<String, Object> values = new HashMap<String, Object>(customAttributes == null ? Map.of() : customAttributes);
            values.put("RequestID", uid);
            values.put("title", taskName);
            values.put("reviewer", reviewerId);
            values.put("certificationId", certificationId);
            values.put("certificationType", certificationType);
            values.put("businessUnit", businessUnitName);
            // Each non-null value becomes one child element holding its toString text, and null
            // values such as a missing businessUnitName are dropped. HashMap order means the
            // element order is not fixed, and a key that is not a valid XML name makes
            // createElement throw.
            for (Map.Entry<String, Object> value : values.entrySet()) {
                if (value.getValue() != null) {
                    Element e = doc.createElement(value.getKey());
                    e.setTextContent(value.getValue().toString());
                    task.appendChild(e);
                }
            }
            StringWriter payload = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(payload));
            workflow().initiate(compositeName == null || compositeName.isEmpty() ? DEFAULT_COMPOSITE : compositeName, payload.toString());
        } catch (Exception e) {
            // Any failure, whether from the parser, the transformer, element creation or the
            // workflow call, ends here, and no uid is returned.
            throw new CertificationWorkflowException("IAM-8060001", new String[] { taskName, e.toString() });
        }
        return uid;
    }

    public void closeTask(String taskUid) {
        try {
            workflow().close(taskUid);
        } catch (Exception e) {
            throw new CertificationWorkflowException("IAM-8060002", new String[] { taskUid, e.toString() });
        }
    }

    /** Ends the task with the reviewer's sign-off. */
    public void updateCertificationSignOff(String taskUid, String assignee, String signOffState) {
        // The call is not wrapped, so exceptions from complete reach the caller as thrown.
        workflow().complete(taskUid, signOffState);
    }

    public String getTaskTitle(String taskUid) {
        return value(taskUid, "title");
    }

    /**
     * Each uid costs one workflow lookup and one parse; a uid with no task maps to null.
     */
    public Map<String, String> getTaskTitles(List<String> taskUids) {
        Map<String, String> titles = new HashMap<String, String>();
        for (String taskUid : taskUids) {
            titles.put(taskUid, getTaskTitle(taskUid));
        }
        return titles;
    }

    /** Whether the user is the reviewer that the task was assigned to. */
    public boolean isWorkflowTaskAssignee(String taskUid, Long userId) {
        // Compares the decimal text of the user id with the reviewer element, so a missing task or
        // element gives false.
        return String.valueOf(userId).equals(value(taskUid, "reviewer"));
    }

    /** Whether the user may act on the task: its assignee, or an administrator. */
    public boolean hasWorkflowTaskAccess(String taskUid, Long userId) {
        // The assignee check runs first, so the role lookup happens only for users who are not the
        // assignee.
        return isWorkflowTaskAssignee(taskUid, userId) || AuthorizationServiceUtil.subjectHasSysAdminRole(String.valueOf(userId));
    }

    /**
     * Reads only the first task returned for the uid and the first element with the given tag; it
     * returns null when either is missing.
     */
    private String value(String taskUid, String element) {
        List<WorkflowService.Task> tasks = workflow().getTasks(taskUid);
        if (tasks.isEmpty()) {
            return null;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(tasks.get(0).payload)));
            return doc.getElementsByTagName(element).getLength() == 0 ? null
                : doc.getElementsByTagName(element).item(0).getTextContent();
        } catch (Exception e) {
            throw new CertificationWorkflowException("IAM-8060003", new String[] { taskUid, e.toString() });
        }
    }

    private static WorkflowService workflow() {
        return Platform.getService(WorkflowService.class);
    }
}
