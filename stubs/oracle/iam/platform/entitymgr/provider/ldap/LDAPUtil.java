/*
 * Stand-in for the directory provider's utilities: traces a navigation's results to the log; finds
 * an entry's name from its id attribute and back, reads an entry's attributes, sets the request
 * controls of a context, tells a value's locale from an attribute's language subtype (lang-fr-ca
 * is fr_CA) and words a directory error.
 */
package oracle.iam.platform.entitymgr.provider.ldap;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;

public final class LDAPUtil {

    private static final Logger LOGGER = Logger.getLogger(LDAPUtil.class.getName());

    private LDAPUtil() {
    }

    public static void traceResults(String method, RelationshipNavigateResult result) {
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest(method + ": " + result.getStatus() + " " + result.getRelations());
        }
    }

    /** The name of the entry under the base whose id attribute has the value. */
    public static String getDNFromID(DirContext ctx, String id, String idAttribute, String base) throws NamingException {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningAttributes(new String[0]);
        NamingEnumeration<SearchResult> found = ctx.search(base, "(" + idAttribute + "={0})", new Object[] { id }, controls);
        try {
            if (!found.hasMore()) {
                throw new NameNotFoundException("No entry with " + idAttribute + " " + id);
            }
            return found.next().getNameInNamespace();
        } finally {
            found.close();
        }
    }

    /** The id attribute's value of the entry of the name. */
    public static String getIDFromDN(DirContext ctx, String dn, String idAttribute) throws NamingException {
        Attribute id = ctx.getAttributes(new javax.naming.CompositeName().add(dn), new String[] { idAttribute }).get(idAttribute);
        return id == null ? null : id.get().toString();
    }

    public static Attributes getAttributes(DirContext ctx, Name name, String[] attrs) throws NamingException {
        return ctx.getAttributes(name, attrs);
    }

    public static void setRequestControls(LdapContext ctx, Control[] controls) throws NamingException {
        ctx.setRequestControls(controls);
    }

    public static boolean containsIgnoreCase(Set<String> names, String name) {
        if (names != null) {
            for (String n : names) {
                if (n != null && n.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getLocaleFromLDAPSubType(String subType) {
        if (!subType.toLowerCase().startsWith("lang-")) {
            return subType;
        }
        String[] parts = subType.substring(5).split("-");
        return parts.length == 1 ? parts[0] : parts[0] + "_" + parts[1].toUpperCase();
    }

    public static String parseLDAPError(Exception e) {
        return e instanceof NamingException && ((NamingException) e).getExplanation() != null
            ? ((NamingException) e).getExplanation() : String.valueOf(e.getMessage());
    }
}
