/*
 * Mutable base for entities that carry a risk score and the time that score was last updated,
 * adding both as nullable fields with plain getters and setters on top of AbstractEntity.
 */
package oracle.iam.oimcommon.vo.base;

import java.io.Serializable;
import java.util.Date;

public abstract class AbstractRiskAwareEntity extends AbstractEntity implements Serializable {

	/**
	 * Item risk value
	 */
	protected Integer itemRisk;
	
	/**
	 * Date of the last risk update
	 */
	protected Date riskUpdateDate;

	public Integer getItemRisk() {
		return this.itemRisk;
	}

	public void setItemRisk(final Integer itemRisk) {
		this.itemRisk = itemRisk;
	}

	public Date getRiskUpdateDate() {
		return this.riskUpdateDate;
	}

	public void setRiskUpdateDate(final Date riskUpdateDate) {
		this.riskUpdateDate = riskUpdateDate;
	}

}
