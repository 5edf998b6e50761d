// Stand-in for the evdalio core, written for this project: writes an object's row and what it owns,
// between the BEFORE and AFTER interceptors of the operation.
package evdalio.core.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import evdalio.core.dao.exception.DAOException;
import evdalio.core.dao.exception.PersistenceException;
import evdalio.core.datadict.meta.DataEntityMeta;
import evdalio.core.utilities.ClassUtilities;
import evdalio.core.utilities.bean.SuperPojo;

import org.apache.commons.lang.StringUtils;

public class PersistenceManager extends DAOSupport {

	private DAOInterceptorManager daoInterceptorManager;

	public void insert(Object obj) throws PersistenceException {
		write(obj, DAOOperation.INSERT);
	}

	public void update(Object obj) throws PersistenceException {
		write(obj, DAOOperation.UPDATE);
	}

	public void delete(Object obj) throws PersistenceException {
		write(obj, DAOOperation.DELETE);
	}

	/**
	 * An insert or update writes the row first, a delete last. Owned children (one-to-many elements
	 * and the by-value one-to-one) and the owning side's join rows follow the operation, but under an
	 * update each one's beanStatus chooses: "DELETED" deletes, "MODIFIED" updates, empty inserts. A
	 * delete removes all join rows of the row, on either side.
	 */
	private void write(Object obj, DAOOperation operation) throws PersistenceException {
		try {
			daoInterceptorManager.runInterceptor(obj, operation, DAOInterceptorType.BEFORE);
			DataEntityMeta meta = meta(obj);
			String table = meta.getDbTableName();
			Map<String, Object> values = rowValues(obj, false);
			List<Object> keys = new ArrayList<Object>();
			String byKeys = where(rowValues(obj, true), keys);
			if (operation == DAOOperation.INSERT) {
				daoExecutor.executeUpdate("insert into " + table + " (" + StringUtils.join(values.keySet(), ",") + ") values ("
						+ StringUtils.repeat("?", ",", values.size()) + ")", values.values().toArray());
			} else if (operation == DAOOperation.UPDATE) {
				List<Object> parameters = new ArrayList<Object>(values.values());
				parameters.addAll(keys);
				daoExecutor.executeUpdate("update " + table + " set " + StringUtils.join(values.keySet(), "=?,") + "=? where "
						+ byKeys, parameters.toArray());
			}
			List<String> owned = new ArrayList<String>(meta.getOne2Many());
			owned.addAll(meta.getByValueOne2One());
			for (String property : owned) {
				for (Object child : elements(obj, property)) {
					write(child, elementOperation(operation, child));
				}
			}
			Object key = firstKey(obj);
			for (String property : meta.getMany2Many()) {
				String[] joinTable = meta.getJoinTables().get(property);
				if (operation == DAOOperation.DELETE) {
					daoExecutor.executeUpdate("delete from " + joinTable[0] + " where " + joinTable[1] + "=?", key);
				} else if (StringUtils.isEmpty(meta.getMappedBy().get(property))) {
					for (Object element : elements(obj, property)) {
						DAOOperation elementOperation = elementOperation(operation, element);
						if (elementOperation == DAOOperation.INSERT) {
							daoExecutor.executeUpdate("insert into " + joinTable[0] + " (" + joinTable[1] + "," + joinTable[2]
									+ ") values (?,?)", key, firstKey(element));
						} else if (elementOperation == DAOOperation.DELETE) {
							daoExecutor.executeUpdate("delete from " + joinTable[0] + " where " + joinTable[1] + "=? and "
									+ joinTable[2] + "=?", key, firstKey(element));
						}
					}
				}
			}
			if (operation == DAOOperation.DELETE) {
				daoExecutor.executeUpdate("delete from " + table + " where " + byKeys, keys.toArray());
			}
			daoInterceptorManager.runInterceptor(obj, operation, DAOInterceptorType.AFTER);
		} catch (PersistenceException e) {
			throw e;
		} catch (DAOException e) {
			throw new PersistenceException(e);
		}
	}

	private DAOOperation elementOperation(DAOOperation operation, Object element) {
		if (operation != DAOOperation.UPDATE) {
			return operation;
		}
		String status = ((SuperPojo) element).getBeanStatus();
		return "DELETED".equals(status) ? DAOOperation.DELETE
				: "MODIFIED".equals(status) ? DAOOperation.UPDATE : DAOOperation.INSERT;
	}

	@SuppressWarnings("unchecked")
	private Collection<Object> elements(Object obj, String property) {
		Object value = ClassUtilities.getPropertyValue(obj, property);
		return value instanceof Collection ? (Collection<Object>) value
				: value == null ? Collections.emptyList() : Collections.singletonList(value);
	}

	public void setDaoInterceptorManager(DAOInterceptorManager daoInterceptorManager) {
		this.daoInterceptorManager = daoInterceptorManager;
	}
}
