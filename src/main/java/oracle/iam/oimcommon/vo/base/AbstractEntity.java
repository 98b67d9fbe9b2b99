package oracle.iam.oimcommon.vo.base;

import java.io.Serializable;

/** Base of the value objects that have a key. */
public abstract class AbstractEntity implements Serializable {

	protected Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
