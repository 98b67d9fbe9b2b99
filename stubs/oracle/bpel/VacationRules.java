/*
 * Stand-in for the workflow server's vacation rules: while its owner is away, a rule hands the
 * owner's work to another user (the assignee) from a start to an end date. The rules it is given
 * are kept in this JVM, each under the id that create answers.
 */
package oracle.bpel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VacationRules {

    public static final class Rule {
        public final String id, owner, assignee;
        public final Calendar start, end;

        Rule(String id, String owner, String assignee, Calendar start, Calendar end) {
            this.id = id;
            this.owner = owner;
            this.assignee = assignee;
            this.start = start;
            this.end = end;
        }
    }

    private static final Map<String, Rule> RULES = new LinkedHashMap<String, Rule>();
    private static long lastId;

    private VacationRules() {
    }

    public static synchronized String create(String owner, String assignee, Calendar start, Calendar end) {
        String id = String.valueOf(++lastId);
        RULES.put(id, new Rule(id, owner, assignee, start, end));
        return id;
    }

    /** The owner's rule with the id, or null. */
    public static synchronized Rule get(String owner, String id) {
        Rule rule = RULES.get(id);
        return rule != null && rule.owner.equals(owner) ? rule : null;
    }

    public static synchronized void update(String owner, String id, String assignee, Calendar start, Calendar end) {
        RULES.put(existing(owner, id).id, new Rule(id, owner, assignee, start, end));
    }

    public static synchronized void remove(String owner, String id) {
        RULES.remove(existing(owner, id).id);
    }

    /** The owner's rules, oldest first. */
    public static synchronized List<Rule> list(String owner) {
        List<Rule> found = new ArrayList<Rule>();
        for (Rule rule : RULES.values()) {
            if (rule.owner.equals(owner)) {
                found.add(rule);
            }
        }
        return found;
    }

    private static Rule existing(String owner, String id) {
        Rule rule = get(owner, id);
        if (rule == null) {
            throw new IllegalArgumentException("No vacation rule " + id + " of " + owner);
        }
        return rule;
    }
}
