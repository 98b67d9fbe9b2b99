/*
 * Contract for a task-list component: its name, an XML description of its display columns, and a
 * details map built from a payload map.
 */
package oracle.iam.tasklist.api;

import java.util.HashMap;

import oracle.xml.parser.v2.XMLDocument;

public interface TaskComponent {
    public String getName() throws Exception;
        
    public XMLDocument getTaskDisplayColumns() throws Exception;
  
    
    public HashMap<String, String> getTaskDetails(HashMap<String, String> payload) throws Exception;
}
