// Stand-in for the evdalio core, written for this project: the base of entities. beanStatus is null or
// empty for a new bean, "MODIFIED" or "DELETED"; modifiedFields names the changed properties.
package evdalio.core.utilities.bean;

import java.util.List;

import javax.persistence.Transient;

public class SuperPojo {

	private String beanStatus;
	private List<String> modifiedFields;

	@Transient
	public String getBeanStatus() {
		return beanStatus;
	}

	public void setBeanStatus(String beanStatus) {
		this.beanStatus = beanStatus;
	}

	@Transient
	public List<String> getModifiedFields() {
		return modifiedFields;
	}

	public void setModifiedFields(List<String> modifiedFields) {
		this.modifiedFields = modifiedFields;
	}
}
