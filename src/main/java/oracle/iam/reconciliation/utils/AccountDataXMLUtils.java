package oracle.iam.reconciliation.utils;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import oracle.iam.reconciliation.exception.DataAccessException;

/**
 * Reads the snapshot of an account's data that reconciliation keeps before it changes the account
 * (RECON_ACCOUNT_OLDSTATE): a document whose elements OIU (the account), UD (a row of a process
 * form, naming its table in UD_PARENT_TABLENAME or UD_CHILD_TABLENAME) and SCH (a task) hold one
 * element per column, its text the value, for example
 * {@code <AccountData><OIU><OIU_KEY>5</OIU_KEY><OST_KEY>3</OST_KEY></OIU></AccountData>}.
 */
public final class AccountDataXMLUtils {

    private AccountDataXMLUtils() {
    }

    public static int safeLongToInt(long value) {
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(value + " is not an int");
        }
        return (int) value;
    }

    /** The account rows, by OIU_KEY. */
    public static Map<String, Map<String, String>> getOIUfromXML(String xml) {
        return rows(xml, "OIU");
    }

    /** The form rows, by table name and row key (UD_X:12). */
    public static Map<String, Map<String, String>> getUDProcessDatafromXML(String xml) {
        return rows(xml, "UD");
    }

    /** The task rows, by SCH_KEY. */
    public static Map<String, Map<String, String>> getSCHfromXML(String xml) {
        return rows(xml, "SCH");
    }

    private static Map<String, Map<String, String>> rows(String xml, String kind) {
        Map<String, Map<String, String>> rows = new LinkedHashMap<String, Map<String, String>>();
        try {
            NodeList found = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getElementsByTagName(kind);
            for (int i = 0; i < found.getLength(); i++) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (Node c = found.item(i).getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element) {
                        row.put(c.getNodeName(), c.getTextContent());
                    }
                }
                String table = row.get("UD_PARENT_TABLENAME") != null ? row.get("UD_PARENT_TABLENAME") : row.get("UD_CHILD_TABLENAME");
                rows.put("UD".equals(kind) ? table + ":" + row.get(table + "_KEY") : row.get(kind + "_KEY"), row);
            }
        } catch (Exception e) {
            throw new DataAccessException("Cannot read the account data " + xml, e);
        }
        return rows;
    }
}
