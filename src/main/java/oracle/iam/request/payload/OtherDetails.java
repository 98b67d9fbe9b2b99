package oracle.iam.request.payload;

import java.util.ArrayList;
import java.util.List;

/**
 * Further named values of the payload.
 */
public class OtherDetails {

    private List<Detailtype> dataElement = new ArrayList<Detailtype>();

    public List<Detailtype> getDataElement() {
        return dataElement;
    }
}
