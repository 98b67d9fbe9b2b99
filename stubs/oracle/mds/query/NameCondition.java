/*
 * Stand-in for the metadata store's query condition on a document's folder and name; "%" in the
 * name matches any text, and a recursive condition takes the folder's sub-folders too.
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
        String dir = path.substring(0, path.lastIndexOf('/') + 1);
        return (recursive ? dir.startsWith(folder) : dir.equals(folder))
                && name.matcher(path.substring(dir.length())).matches();
    }
}
