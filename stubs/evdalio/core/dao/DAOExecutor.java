// Stand-in for the evdalio core, written for this project: runs SQL with its parameters over one JDBC
// connection, opened on first use from the URL setting.
package evdalio.core.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import evdalio.core.dao.exception.DAOException;
import evdalio.core.dao.meta.JDBCBaseMeta;

public class DAOExecutor {

	private String url;
	private Connection connection;

	public int executeUpdate(JDBCBaseMeta meta) throws DAOException {
		return executeUpdate(meta.getSql(), meta.getParameters());
	}

	public int executeUpdate(String sql, Object... parameters) throws DAOException {
		try (PreparedStatement statement = prepare(sql, parameters)) {
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Each row maps its column labels, in any case, to their values.
	 */
	public List<Map<String, Object>> query(String sql, Object... parameters) throws DAOException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (PreparedStatement statement = prepare(sql, parameters); ResultSet resultSet = statement.executeQuery()) {
			ResultSetMetaData columns = resultSet.getMetaData();
			while (resultSet.next()) {
				Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
				for (int i = 1; i <= columns.getColumnCount(); i++) {
					row.put(columns.getColumnLabel(i), resultSet.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	private PreparedStatement prepare(String sql, Object[] parameters) throws SQLException {
		if (connection == null) {
			connection = DriverManager.getConnection(url);
		}
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < parameters.length; i++) {
			statement.setObject(i + 1, parameters[i]);
		}
		return statement;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
