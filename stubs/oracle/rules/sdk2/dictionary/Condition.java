/*
 * Part of the business rules SDK stand-in: a rule's condition (see RuleDictionary), parsed once and
 * evaluated against a change's previous and current attribute values.
 */
package oracle.rules.sdk2.dictionary;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the rule text once, when the object is built, into a tree of lambdas that is evaluated
 * for each change. It parses by hand, with or binding looser than and, and and looser than not and
 * a single comparison. Unlike the real rules SDK, which runs its rules in its own rules engine,
 * this stub understands only this small grammar. A rule that parses here need not be valid in a
 * real dictionary.
 */
class Condition {

    private interface Expr {
        Object eval(Map<String, ?> previous, Map<String, ?> current);
    }

    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(\"[^\"]*\"|-?\\d+(?:\\.\\d+)?|[A-Za-z_][A-Za-z0-9_]*|==|!=|<=|>=|<|>|\\(|\\)|\\[|\\]|\\.)");

    private final List<String> tokens = new ArrayList<String>();
    private int pos;
    private final Expr expr;

    Condition(String text) {
        Matcher m = TOKEN.matcher(text);
        int at = 0;
        while (at < text.length() && !text.substring(at).isBlank()) {
            if (!m.find(at) || m.start() != at) {
                throw new IllegalArgumentException("cannot read the condition at: " + text.substring(at).trim());
            }
            tokens.add(m.group(1));
            at = m.end();
        }
        expr = or();
        if (pos < tokens.size()) {
            throw new IllegalArgumentException("unexpected " + tokens.get(pos));
        }
    }

    boolean holds(Map<String, ?> previous, Map<String, ?> current) {
        return truth(expr.eval(previous, current));
    }

    private Expr or() {
        Expr left = and();
        while (accept("or")) {
            Expr l = left, r = and();
            left = (p, c) -> truth(l.eval(p, c)) || truth(r.eval(p, c));
        }
        return left;
    }

    private Expr and() {
        Expr left = not();
        while (accept("and")) {
            Expr l = left, r = not();
            left = (p, c) -> truth(l.eval(p, c)) && truth(r.eval(p, c));
        }
        return left;
    }

    private Expr not() {
        if (accept("not")) {
            Expr e = not();
            return (p, c) -> !truth(e.eval(p, c));
        }
        Expr left = operand();
        String op = pos < tokens.size() ? tokens.get(pos) : "";
        if (!List.of("==", "!=", "<", "<=", ">", ">=").contains(op)) {
            return left;
        }
        pos++;
        Expr right = operand();
        return (p, c) -> {
            Object a = left.eval(p, c), b = right.eval(p, c);
            if (op.equals("==") || op.equals("!=")) {
                return (a == null || b == null ? a == b : compare(a, b) == 0) == op.equals("==");
            }
            if (a == null || b == null) {
                return false;
            }
            int cmp = compare(a, b);
            return op.equals("<") ? cmp < 0 : op.equals("<=") ? cmp <= 0 : op.equals(">") ? cmp > 0 : cmp >= 0;
        };
    }

    private Expr operand() {
        String t = next();
        if (t.equals("(")) {
            Expr e = or();
            expect(")");
            return e;
        }
        if (t.startsWith("\"")) {
            String s = t.substring(1, t.length() - 1);
            return (p, c) -> s;
        }
        if (Character.isDigit(t.charAt(0)) || t.startsWith("-")) {
            BigDecimal n = new BigDecimal(t);
            return (p, c) -> n;
        }
        if (t.equals("null") || t.equals("true") || t.equals("false")) {
            Boolean b = t.equals("null") ? null : Boolean.valueOf(t);
            return (p, c) -> b;
        }
        if (t.equals("previous") || t.equals("current")) {
            boolean before = t.equals("previous");
            String name;
            if (accept("[")) {
                name = next();
                if (!name.startsWith("\"")) {
                    throw new IllegalArgumentException("expected an attribute name in quotes, not " + name);
                }
                name = name.substring(1, name.length() - 1);
                expect("]");
            } else {
                expect(".");
                name = next();
            }
            String attr = name;
            return (p, c) -> {
                Map<String, ?> values = before ? p : c;
                return values == null ? null : values.get(attr);
            };
        }
        throw new IllegalArgumentException("unexpected " + t);
    }

    private static int compare(Object a, Object b) {
        BigDecimal x = number(a), y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            @SuppressWarnings("unchecked")
            Comparable<Object> ca = (Comparable<Object>) a;
            return ca.compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static BigDecimal number(Object v) {
        try {
            return v instanceof Number || v instanceof String ? new BigDecimal(v.toString().trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean truth(Object v) {
        return v != null && Boolean.parseBoolean(v.toString());
    }

    private String next() {
        if (pos >= tokens.size()) {
            throw new IllegalArgumentException("the condition ends too early");
        }
        return tokens.get(pos++);
    }

    private boolean accept(String t) {
        if (pos < tokens.size() && tokens.get(pos).equals(t)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String t) {
        if (!accept(t)) {
            throw new IllegalArgumentException("expected " + t + (pos < tokens.size() ? " before " + tokens.get(pos) : ""));
        }
    }
}
