/*
 * Stand-in for the business rules SDK's rule dictionary, in a plain document form:
 *   <dictionary name="EventListenerBase">
 *     <ruleSet name="DepartmentChange">
 *       <rule name="IntoSales">previous.Department != current.Department and current.Department == "Sales"</rule>
 *     </ruleSet>
 *   </dictionary>
 * A rule's text is its condition on a user's change: the attribute values before (previous) and after
 * (current) it, as current.Name or current["Name with spaces"], compared (==, !=, <, <=, >, >=) with
 * each other or with "text", numbers, true, false or null, joined by and, or, not and parentheses. A
 * rule set matches a change when one of its rules' conditions holds.
 */
package oracle.rules.sdk2.dictionary;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.rules.sdk2.exception.SDKException;
import oracle.rules.sdk2.exception.SDKWarning;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RuleDictionary {

    private final Map<String, List<Condition>> ruleSets = new LinkedHashMap<String, List<Condition>>();

    /** Reads the dictionary's rule sets and compiles their conditions. */
    public RuleDictionary(Document doc) throws SDKException {
        NodeList sets = doc.getDocumentElement().getElementsByTagName("ruleSet");
        for (int i = 0; i < sets.getLength(); i++) {
            Element set = (Element) sets.item(i);
            List<Condition> rules = new ArrayList<Condition>();
            NodeList ruleNodes = set.getElementsByTagName("rule");
            for (int j = 0; j < ruleNodes.getLength(); j++) {
                Element rule = (Element) ruleNodes.item(j);
                try {
                    rules.add(new Condition(rule.getTextContent()));
                } catch (IllegalArgumentException e) {
                    throw new SDKException("Rule " + rule.getAttribute("name") + " of rule set " + set.getAttribute("name")
                            + ": " + e.getMessage());
                }
            }
            ruleSets.put(set.getAttribute("name"), rules);
        }
    }

    public static RuleDictionary readDictionary(Reader reader, DictionaryFinder finder) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        return new RuleDictionary(factory.newDocumentBuilder().parse(new InputSource(reader)));
    }

    /** Checks the dictionary: a rule set without rules, which can never match, is a warning. */
    public void update(List<SDKWarning> warnings) throws SDKException {
        for (Map.Entry<String, List<Condition>> set : ruleSets.entrySet()) {
            if (set.getValue().isEmpty()) {
                warnings.add(new SDKWarning("Rule set " + set.getKey() + " has no rules"));
            }
        }
    }

    /** Whether one rule of the rule set holds for the change from the previous to the current values. */
    public boolean evaluate(String ruleSetName, Map<String, ?> previous, Map<String, ?> current) {
        List<Condition> rules = ruleSets.get(ruleSetName);
        if (rules != null) {
            for (Condition rule : rules) {
                if (rule.holds(previous, current)) {
                    return true;
                }
            }
        }
        return false;
    }
}
