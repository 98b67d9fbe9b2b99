package oracle.iam.identity.usermgmt.vo;

import java.io.Serializable;

/**
 * A user attribute value that a request has reserved (requestId, attributeName, reservedValue),
 * read through the persistence session.
 */
public class UserAttributeReservationRecord implements Serializable {

	private String requestId;

	private String attributeName;

	private String reservedValue;

	public String getReservedValue() {
		return reservedValue;
	}
}
