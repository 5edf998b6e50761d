// Stand-in for the evdalio core, written for this project: one SQL statement and its parameters.
package evdalio.core.dao.meta;

public class JDBCBaseMeta {

	private String sql;
	private Object[] parameters;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public void setParameters(Object[] parameters) {
		this.parameters = parameters;
	}
}
