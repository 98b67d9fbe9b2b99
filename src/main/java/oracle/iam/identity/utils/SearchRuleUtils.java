package oracle.iam.identity.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.ldap.LdapName;

import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Membership rules: their text, which is the text form of a search criteria ("(attribute
 * OPERATOR value)", nested as "((...) AND (...))") in the member entity's attribute names, and
 * their combination with other criteria.
 */
public class SearchRuleUtils {

    /** The attribute of the containing entity that holds the rule of the relationship type. */
    public static String getRuleAttributeName(String relationshipType) {
        if ("RoleUser".equals(relationshipType)) {
            return RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE;
        }
        if ("OrganizationUser".equals(relationshipType)) {
            return OrganizationManagerConstants.AttributeName.ORG_MEMBERSHIP_RULE.getId();
        }
        if ("OrganizationRole".equals(relationshipType)) {
            return OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE;
        }
        return null;
    }

    /** The rule of the text, on attributes of the entity type; null for no text. */
    public static SearchRule getSearchRule(String ruleText, String entityType) {
        if (ruleText == null || ruleText.trim().isEmpty()) {
            return null;
        }
        return (SearchRule) parse(ruleText.trim());
    }

    private static SearchCriteria parse(String text) {
        String inner = text.substring(1, text.length() - 1);
        if (inner.startsWith("(")) {
            int end = closing(inner, 0);
            int op = inner.indexOf(' ', end + 2);
            return new SearchRule(parse(inner.substring(0, end + 1)), parse(inner.substring(op + 1)),
                    SearchCriteria.Operator.valueOf(inner.substring(end + 2, op)));
        }
        for (SearchCriteria.Operator op : SearchCriteria.Operator.values()) {
            int at = inner.indexOf(" " + op + " ");
            if (at > 0) {
                String value = inner.substring(at + op.name().length() + 2);
                return new SearchRule(inner.substring(0, at), "null".equals(value) ? null : value, op);
            }
        }
        throw new IllegalArgumentException("Not a rule: " + text);
    }

    /** The index of the parenthesis that closes the one at start. */
    private static int closing(String text, int start) {
        int depth = 0;
        for (int i = start; i < text.length(); i++) {
            depth += text.charAt(i) == '(' ? 1 : text.charAt(i) == ')' ? -1 : 0;
            if (depth == 0) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unbalanced rule: " + text);
    }

    /**
     * The rule in the attribute names of the entity type. Rules are kept in those names already,
     * so this is the rule itself.
     */
    public static SearchRule convertRuleForEntityAttrs(SearchRule rule, String entityType) {
        return rule;
    }

    /** The rule joined with the criteria by the operator, under the rule's search base and depth. */
    public static SearchRule addSearchCriteria(SearchRule rule, SearchCriteria criteria, SearchCriteria.Operator operator) {
        return new SearchRule(rule, criteria, operator, rule.getSearchBase(), rule.getSearchDepth());
    }

    /** Both rules must hold. */
    public static SearchRule combineSearchRules(SearchRule rule, SearchRule other) {
        return addSearchCriteria(rule, other, SearchCriteria.Operator.AND);
    }

    /** Whether the rule text tests the attribute. */
    public static boolean ruleContainsAttribute(String ruleText, String attrName, String entityType) {
        return ruleText.contains("(" + attrName + " ");
    }

    /** The rule's text, as getSearchRule reads it: "(attr OP value)", "((rule) OP (rule))". */
    public static String getSearchRuleString(SearchCriteria rule, String entityType) {
        if (rule == null) {
            return null;
        }
        Object first = rule.getFirstArgument();
        if (first instanceof SearchCriteria) {
            return "(" + getSearchRuleString((SearchCriteria) first, entityType) + " " + rule.getOperator() + " "
                    + getSearchRuleString((SearchCriteria) rule.getSecondArgument(), entityType) + ")";
        }
        return "(" + first + " " + rule.getOperator() + " " + rule.getSecondArgument() + ")";
    }

    /** The rule in the attribute names of the entity type (rules are kept in them). */
    public static SearchRule convertSearchRule(SearchRule rule, String entityType) {
        return convertRuleForEntityAttrs(rule, entityType);
    }

    /** The rule with each attribute name replaced by its column. */
    public static SearchRule convertSearchRule(SearchRule rule, Map<String, String> attributesAndColumns, String entityType) {
        return rule == null ? null : (SearchRule) toColumns(rule, attributesAndColumns);
    }

    private static SearchCriteria toColumns(SearchCriteria rule, Map<String, String> columns) {
        Object first = rule.getFirstArgument();
        SearchRule converted;
        if (first instanceof SearchCriteria) {
            converted = new SearchRule(toColumns((SearchCriteria) first, columns),
                    toColumns((SearchCriteria) rule.getSecondArgument(), columns), rule.getOperator());
        } else {
            String column = columns.get(String.valueOf(first));
            converted = new SearchRule(column == null ? first : column, rule.getSecondArgument(), rule.getOperator());
        }
        if (rule instanceof SearchRule) {
            converted.setSearchBase(((SearchRule) rule).getSearchBase());
            converted.setSearchDepth(((SearchRule) rule).getSearchDepth());
        }
        return converted;
    }

    /**
     * The directory search bases that a role's membership rule is evaluated under, when users are kept
     * in the directory: the containers of the entries of the members of the organizations that the
     * role is available to, each once; none otherwise. The role is named by its key or by the GUID of
     * its entry (as the directory provider names it).
     */
    public static List<String> getAvailableOrganizationsSearchBases(String roleKey) {
        List<String> bases = new ArrayList<String>();
        if (!Utils.isLDAPDataProvider()) {
            return bases;
        }
        try {
            if (!roleKey.matches("\\d+")) {
                List<Entity> roles = Platform.getService(EntityManager.class).findEntities("Role",
                        new SearchCriteria("LDAP GUID", roleKey, SearchCriteria.Operator.EQUAL), null, 1, -1, null, null);
                if (roles.isEmpty()) {
                    return bases;
                }
                roleKey = roles.get(0).getID();
            }
            OrganizationManager orgs = Platform.getService(OrganizationManager.class);
            for (Organization org : orgs.getOrganizationsRoleIsAvailableTo(roleKey, null, null, null)) {
                for (User member : orgs.getOrganizationMembers(org.getEntityId(), new HashSet<String>(Set.of("LDAP DN")), null, null)) {
                    Object dn = member.getAttribute("LDAP DN");
                    if (dn != null) {
                        LdapName name = new LdapName(dn.toString());
                        String base = name.getPrefix(name.size() - 1).toString();
                        if (!bases.contains(base)) {
                            bases.add(base);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
        return bases;
    }
}
