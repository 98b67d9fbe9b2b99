/*
 * Stand-in for the metadata store's query condition on a document's folder and name ("%" in the
 * name stands for any characters), in the folder or, recursively, below it too.
 */
package oracle.mds.query;

import java.util.regex.Pattern;

import oracle.mds.core.MDSInstance;

public class NameCondition extends Condition {

    private final String folder;
    private final Pattern name;
    private final boolean recursive;

    NameCondition(String folder, String name, boolean recursive) {
        this.folder = folder.endsWith("/") ? folder : folder + "/";
        this.name = Pattern.compile(Pattern.quote(name).replace("%", "\\E.*\\Q"));
        this.recursive = recursive;
    }

    boolean matches(MDSInstance instance, String path) {
        if (!path.startsWith(folder)) {
            return false;
        }
        String rest = path.substring(folder.length());
        return (recursive || rest.indexOf('/') < 0) && name.matcher(rest.substring(rest.lastIndexOf('/') + 1)).matches();
    }
}
