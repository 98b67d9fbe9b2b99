/*
 * Task component named REQUESTSERVICE that describes two display columns, request ID and request
 * type, in an XML document, and returns no task details.
 */
package oracle.iam.tasklist.impl;

import java.util.HashMap;

import oracle.iam.tasklist.api.TaskComponent;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

public class RequestService implements TaskComponent {

  public RequestService() {
    super();
  }

  @Override
  public String getName() throws Exception {
    return "REQUESTSERVICE";
  }

  @Override
  public XMLDocument getTaskDisplayColumns() throws Exception {
    XMLDocument xmlDoc = new XMLDocument();

      // Each column becomes a Column child of one Columns root, with its source attribute set to
      // component.
      Element rootNode = xmlDoc.createElement("Columns");
      xmlDoc.appendChild(rootNode);


      Element parentNode = xmlDoc.createElement("Column");
      parentNode.setAttribute("name", "requestID");
      parentNode.setAttribute("displayName", "Request ID");
      parentNode.setAttribute("source", "component");
      rootNode.appendChild(parentNode);

      parentNode = xmlDoc.createElement("Column");
      parentNode.setAttribute("name", "requestType");
      parentNode.setAttribute("displayName", "Request Type");
      parentNode.setAttribute("source", "component");
      rootNode.appendChild(parentNode);


    return xmlDoc;

  }
    
  public HashMap<String, String> getTaskDetails(HashMap<String, String> payload) throws Exception{
    // Returns null for any payload, so callers must handle a null map.
    return null;
    
  }
}
