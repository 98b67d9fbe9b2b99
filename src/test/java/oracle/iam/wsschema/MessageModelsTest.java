/*
 * Checks that messages of several JAXB packages survive binding. Messages of the web-service
 * plugin, SPML v2 core and async completion packages are round-tripped through marshal and
 * unmarshal. Fixed XML documents of the SPML batch and advanced-password packages are unmarshalled
 * directly. roundTrip builds a new JAXBContext for the package path it is given on each call, so
 * each message must belong to that package. modification builds one Modification holding one value
 * with the "en" locale.
 */
package oracle.iam.wsschema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;

import org.junit.jupiter.api.Test;

import oracle.iam.wsschema.model.common.pso.ProvisioningObjectType;
import oracle.iam.wsschema.model.spmlv2.batch.BatchRequestType;
import oracle.iam.wsschema.model.spmlv2.core.AddRequestType;
import oracle.iam.wsschema.model.spmlv2.core.ObjectFactory;
import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2custom.advancedpassword.LookupPasswordChallengesResponseType;
import oracle.iam.wsschema.model.webservice.plugin.*;

class MessageModelsTest {

    private static Object roundTrip(String contextPath, Object message) throws Exception {
        JAXBContext context = JAXBContext.newInstance(contextPath);
        StringWriter xml = new StringWriter();
        // The object must be a root element to marshal. The plugin and completion requests go in
        // as they are, while the SPML add request is first wrapped by its ObjectFactory in a
        // JAXBElement.
        context.createMarshaller().marshal(message, xml);
        return context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
    }

    private static Modification modification(String path, Mode mode, String value) {
        Modification m = new Modification();
        m.setPath(path);
        m.setMode(mode);
        LocalizedString s = new LocalizedString();
        s.setValue(value);
        s.setLocale("en");
        m.getString().add(s);
        return m;
    }

    @Test
    void bindsPluginSpmlAndCompletionMessages() throws Exception {
        PreProcessingRequest pre = new PreProcessingRequest();
        pre.setRequestID("r1");
        pre.setOperation(Operation.MODIFY);
        pre.setTargetType("User");
        RequestData data = new RequestData();
        PSO pso = new PSO();
        pso.setGuid("g-1");
        data.setPso(pso);
        data.setModifications(new Modifications());
        data.getModifications().getModification().add(modification("First Name", Mode.REPLACE, "Ann"));
        data.getModifications().getModification().add(modification("Email", Mode.ADD, "ann@example.com"));
        pre.setRequestData(data);
        // The result is cast back to PreProcessingRequest, so the plugin request unmarshals as its
        // own class and not as a wrapper.
        PreProcessingRequest pre2 = (PreProcessingRequest) roundTrip("oracle.iam.wsschema.model.webservice.plugin", pre);
        assertEquals("r1", pre2.getRequestID());
        assertEquals(Operation.MODIFY, pre2.getOperation());
        assertEquals("g-1", pre2.getRequestData().getPso().getGuid());
        // Taking the second modification checks that both modifications come back in the order
        // they were added, not just the first.
        Modification m2 = pre2.getRequestData().getModifications().getModification().get(1);
        assertEquals(2, pre2.getRequestData().getModifications().getModification().size());
        assertEquals("Email", m2.getPath());
        assertEquals(Mode.ADD, m2.getMode());
        assertEquals("ann@example.com", m2.getString().get(0).getValue());
        assertEquals("en", m2.getString().get(0).getLocale());

        AddRequestType add = new AddRequestType();
        add.setRequestID("a1");
        add.setTargetID("target1");
        PSOIdentifierType id = new PSOIdentifierType();
        id.setID("u-42");
        id.setTargetID("target1");
        add.setPsoID(id);
        // An empty ProvisioningObjectType is set as data, so the add request carries a data
        // element with no content.
        add.setData(new ProvisioningObjectType());
        // An object wrapped in a JAXBElement is unmarshalled as a JAXBElement too, so the value is
        // taken from the wrapper.
        JAXBElement<?> add2 = (JAXBElement<?>) roundTrip("oracle.iam.wsschema.model.spmlv2.core",
                new ObjectFactory().createAddRequest(add));
        AddRequestType a = (AddRequestType) add2.getValue();
        assertEquals("a1", a.getRequestID());
        assertEquals("u-42", a.getPsoID().getID());
        assertEquals("target1", a.getPsoID().getTargetID());

        // The completion classes are named in full, and roundTrip gets their own package path.
        oracle.iam.asyncwsclient.impl.CompletionRequest done = new oracle.iam.asyncwsclient.impl.CompletionRequest();
        done.setRequestID("r2");
        done.setStatus("COMPLETED");
        done.setApproval(oracle.iam.asyncwsclient.impl.Approval.APPROVED);
        oracle.iam.asyncwsclient.impl.CompletionRequest done2 = (oracle.iam.asyncwsclient.impl.CompletionRequest)
                roundTrip("oracle.iam.asyncwsclient.impl", done);
        assertEquals("r2", done2.getRequestID());
        assertEquals("COMPLETED", done2.getStatus());
        assertEquals(oracle.iam.asyncwsclient.impl.Approval.APPROVED, done2.getApproval());
    }

    @Test
    void batchRequestReadsItsCoreRequests() throws Exception {
        // The root is in the batch namespace, while its add and delete requests are in the core
        // SPML namespace under the spml prefix.
        String xml = "<batchRequest xmlns='urn:oasis:names:tc:SPML:2:0:batch' xmlns:spml='urn:oasis:names:tc:SPML:2:0'>"
                + "<spml:addRequest requestID='a1'/><spml:deleteRequest requestID='d1'/></batchRequest>";
        BatchRequestType batch = (BatchRequestType) ((JAXBElement<?>) JAXBContext.newInstance("oracle.iam.wsschema.model.spmlv2.batch")
                .createUnmarshaller().unmarshal(new StringReader(xml))).getValue();
        // Add and delete requests land in one mixed list in document order, so index 1 is the
        // delete request d1.
        assertEquals(2, batch.getAddRequestAndModifyRequestAndDeleteRequest().size());
        assertEquals("d1", batch.getAddRequestAndModifyRequestAndDeleteRequest().get(1).getRequestID());
    }

    @Test
    void challengesResponseKeepsItsChallenge() throws Exception {
        String xml = "<lookupPasswordChallengesResponse xmlns='http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword'>"
                + "<challenges challengeId='c1'/></lookupPasswordChallengesResponse>";
        // This root also unmarshals to a JAXBElement, so the typed response is taken from its
        // value.
        Object response = ((JAXBElement<?>) JAXBContext.newInstance("oracle.iam.wsschema.model.spmlv2custom.advancedpassword")
                .createUnmarshaller().unmarshal(new StringReader(xml))).getValue();
        // The challengeId attribute of the challenges element must be reachable through
        // getChallenges.
        assertEquals("c1", ((LookupPasswordChallengesResponseType) response).getChallenges().getChallengeId());
    }
}
