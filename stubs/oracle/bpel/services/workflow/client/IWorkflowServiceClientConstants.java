/*
 * Stand-in for the workflow client's constants: the properties of a connection to the server.
 */
package oracle.bpel.services.workflow.client;

public interface IWorkflowServiceClientConstants {

    enum CONNECTION_PROPERTY {
        EJB_PROVIDER_URL, EJB_INITIAL_CONTEXT_FACTORY, EJB_SECURITY_CREDENTIALS, EJB_SECURITY_PRINCIPAL, MODE,
        SOAP_END_POINT_ROOT
    }
}
