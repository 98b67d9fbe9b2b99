/*
 * Unmarshals a fixed XML document of two upgrade trains with JAXB, using the context of this
 * package. It then checks that attributes, child elements and parameter lists reach the matching
 * getters of UpgradeTrains and UpgradeScripts.
 */
package oracle.iam.upgrade.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

class UpgradeMetadataTest {

    /**
     * The second train's UpgradeScripts has no 'to' attribute and carries two Params, so the test
     * can check a missing attribute and the order of parameters.
     */
    private static final String XML = "<UpgradeTrains>"
            + "<Train><UpgradeScripts from='9.1' to='11.1'><scriptLocation>db/9.1</scriptLocation>"
            + "<SysScripts>sys91.sql</SysScripts><Params><Param name='schema'>S1</Param></Params></UpgradeScripts></Train>"
            + "<Train><UpgradeScripts from='11.1'><scriptLocation>db/11.1</scriptLocation>"
            + "<StoredProcedureDependentScripts>sp.sql</StoredProcedureDependentScripts><SysScripts>sys11.sql</SysScripts>"
            + "<Params><Param name='a'>1</Param><Param name='b'>2</Param></Params></UpgradeScripts></Train>"
            + "</UpgradeTrains>";

    @Test
    void readsTwoTrains() throws Exception {
        // The cast holds because the UpgradeTrains root unmarshals straight to that class rather
        // than to a JAXBElement wrapper.
        UpgradeTrains trains = (UpgradeTrains) JAXBContext.newInstance("oracle.iam.upgrade.metadata")
                .createUnmarshaller().unmarshal(new StringReader(XML));
        assertEquals(2, trains.getTrain().size());
        UpgradeScripts first = trains.getTrain().get(0).getUpgradeScripts().get(0);
        assertEquals("9.1", first.getFrom());
        assertEquals("11.1", first.getTo());
        assertEquals("db/9.1", first.getScriptLocation());
        assertEquals("sys91.sql", first.getSysScripts());
        assertEquals("schema", first.getParams().getParam().get(0).getName());
        assertEquals("S1", first.getParams().getParam().get(0).getValue());
        UpgradeScripts second = trains.getTrain().get(1).getUpgradeScripts().get(0);
        assertEquals("11.1", second.getFrom());
        // An absent 'to' attribute comes back as null, not as an empty string.
        assertEquals(null, second.getTo());
        assertEquals("db/11.1", second.getScriptLocation());
        assertEquals("sp.sql", second.getStoredProcedureDependentScripts());
        assertEquals("sys11.sql", second.getSysScripts());
        // get(1) must be the second Param in document order, b with 2.
        assertEquals("2", second.getParams().getParam().get(1).getValue());
        assertEquals("b", second.getParams().getParam().get(1).getName());
    }
}
