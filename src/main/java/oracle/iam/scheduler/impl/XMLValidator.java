package oracle.iam.scheduler.impl;

import java.util.logging.Level;

import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Checks a scheduled-task definition document: root scheduledTasks in the scheduler namespace,
 * each task with a name and a class.
 */
public class XMLValidator {

    static final String NS = "http://xmlns.oracle.com/oim/scheduler";

    public boolean validate(DOMSource source) {
        Node node = source.getNode();
        Element root = node instanceof Element ? (Element) node : ((org.w3c.dom.Document) node).getDocumentElement();
        boolean valid = NS.equals(root.getNamespaceURI()) && "scheduledTasks".equals(root.getLocalName());
        NodeList tasks = root.getElementsByTagNameNS(NS, "task");
        valid &= tasks.getLength() > 0;
        for (int i = 0; valid && i < tasks.getLength(); i++) {
            Element task = (Element) tasks.item(i);
            valid = text(task, "name") != null && text(task, "class") != null;
        }
        if (!valid) {
            Log.LOGGER.log(Level.WARNING, "IAM-1020078");
        }
        return valid;
    }

    /** The text of the task's child element, or null when it is absent or blank. */
    public static String text(Element task, String child) {
        NodeList nodes = task.getElementsByTagNameNS(NS, child);
        String text = nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
        return text == null || text.isEmpty() ? null : text;
    }
}
