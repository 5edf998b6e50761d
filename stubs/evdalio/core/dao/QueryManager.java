// Stand-in for the evdalio core, written for this project: finds rows by key or by criteria. Without a
// session cache, the second argument and the flag of its finds have nothing to act on.
package evdalio.core.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import evdalio.core.dao.exception.DAOException;
import evdalio.core.utilities.ClassUtilities;

public class QueryManager extends DAOSupport {

	/**
	 * Returns the stored row with the criteria's keys, or null.
	 */
	public Object find(Object criteria, Object fetch, boolean flag) throws DAOException {
		List<Object> found = find(criteria, true);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Returns the rows whose columns equal each non-null column of the criteria.
	 */
	public List<Object> findByAnyCriteria(Object criteria, Object fetch, boolean flag) throws DAOException {
		return find(criteria, false);
	}

	private List<Object> find(Object criteria, boolean byKeys) throws DAOException {
		Map<String, Object> values = rowValues(criteria, byKeys);
		if (!byKeys) {
			values.values().removeIf(Objects::isNull);
		}
		List<Object> parameters = new ArrayList<Object>();
		String where = where(values, parameters);
		return select(ClassUtilities.getCanonicalClazz(criteria.getClass()), where, parameters.toArray());
	}
}
