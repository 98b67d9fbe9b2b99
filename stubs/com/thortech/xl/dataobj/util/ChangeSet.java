/*
 * Stand-in for the legacy engine's change set of a bulk user change: the changed fields with
 * their old and new values, written as XML for the task's note.
 */
package com.thortech.xl.dataobj.util;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ChangeSet {

    private final Set<String> fields;
    private final Map<String, String> oldValues;
    private final Map<String, String> newValues;

    public ChangeSet(Set<String> fields, Map<String, String> oldValues, Map<String, String> newValues) {
        this.fields = fields;
        this.oldValues = oldValues;
        this.newValues = newValues;
    }

    public String getXmlRepresentation() {
        StringBuilder xml = new StringBuilder("<ChangeSet>");
        for (String field : new TreeSet<String>(fields)) {
            xml.append("<Field name=\"").append(escape(field)).append("\"><Old>").append(escape(oldValues.get(field)))
                    .append("</Old><New>").append(escape(newValues.get(field))).append("</New></Field>");
        }
        return xml.append("</ChangeSet>").toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
