// Stand-in for the evdalio core, written for this project.
package evdalio.core.datadict.meta;

public class DataFieldMeta {

	private String name;
	private String adviser;

	public DataFieldMeta(String name, String adviser) {
		this.name = name;
		this.adviser = adviser;
	}

	public String getName() {
		return name;
	}

	public String getAdviser() {
		return adviser;
	}
}
