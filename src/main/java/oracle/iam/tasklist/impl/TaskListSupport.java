package oracle.iam.tasklist.impl;

import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationException;
import oracle.iam.platform.kernel.resources.LRB;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.w3c.dom.Document;

/** Static resources shared by this package.
  */
class TaskListSupport {

    /** The <code>SuperLogger</code> Logger instance. */
    static final Logger LOGGER   = SuperLogger.getLogger();

    /** Debug flag. */
    static final boolean DEBUG = true;

    //////////////////////////////
    // - DocumentBuilder Stuff  //
    //////////////////////////////

    /** The platform <code>DocumentBuilderFactory</code>. */
    private static final DocumentBuilderFactory factory = Platform.getDocumentBuilderFactory();

    /** The shared <code>DocumentBuilder</code>. */
    private static final DocumentBuilder builder;

    // initialize the builder first !!
    static {
        // Creates the builder once at class load. If this fails, the OrchestrationException
        // escapes the static initializer, and the class cannot be initialized for any later use.
        try {
            builder = factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e) {
            throw new OrchestrationException(LRB.DEFAULT.getString("IAM-0080033"), e);
        }
    }

    /** Return a new <code>Document</code> instance.
      *
      * @return                 a <code>Document</code> instance.
      */
    static Document newDocument() {
        // Each call returns a new empty Document from the one shared builder.
        return builder.newDocument();
    }
}
