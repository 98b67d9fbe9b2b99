package oracle.iam.grc.sod.scomp.impl.oaacg.analysis;

import org.apache.abdera.Abdera;

/**
 * The one Abdera instance that the SoD engine's feeds are parsed with (it is costly to make and
 * safe to share).
 */
public final class AbderaCreator {

    private static Abdera abdera;

    private AbderaCreator() {
    }

    public static synchronized Abdera getInstance() {
        if (abdera == null) {
            abdera = new Abdera();
        }
        return abdera;
    }
}
