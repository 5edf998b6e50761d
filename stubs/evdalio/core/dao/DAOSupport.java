// Stand-in for the evdalio core, written for this project: what the stand-in's query manager, query helper
// and persistence manager share, the mapping between objects and rows.
package evdalio.core.dao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import evdalio.core.dao.exception.DAOException;
import evdalio.core.datadict.DataDictionaryManager;
import evdalio.core.datadict.meta.DataEntityMeta;
import evdalio.core.utilities.ClassUtilities;

public abstract class DAOSupport {

	protected DAOExecutor daoExecutor;
	protected DataDictionaryManager dataDictionaryManager;

	protected DataEntityMeta meta(Object obj) {
		return dataDictionaryManager.getEntityMetaByClazz(ClassUtilities.getCanonicalClazz(obj.getClass()));
	}

	protected String keyColumn(DataEntityMeta meta) {
		return meta.getColumns().get(meta.getPks().get(0));
	}

	protected Object firstKey(Object obj) {
		return ClassUtilities.getPropertyValue(obj, meta(obj).getPks().get(0));
	}

	/**
	 * Column -> value of the object's row: its keys only, or its columns and its join columns, each
	 * holding the referenced object's first key.
	 */
	protected Map<String, Object> rowValues(Object obj, boolean keysOnly) {
		DataEntityMeta meta = meta(obj);
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, String> column : meta.getColumns().entrySet()) {
			if (!keysOnly || meta.getPks().contains(column.getKey())) {
				values.put(column.getValue(), ClassUtilities.getPropertyValue(obj, column.getKey()));
			}
		}
		if (!keysOnly) {
			for (Map.Entry<String, String> joinColumn : meta.getJoinColumns().entrySet()) {
				Object referenced = ClassUtilities.getPropertyValue(obj, joinColumn.getKey());
				values.put(joinColumn.getValue(), referenced == null ? null : firstKey(referenced));
			}
		}
		return values;
	}

	/**
	 * Returns "1=1 and a=? and b=?" for the columns, and adds their values to the parameters.
	 */
	protected String where(Map<String, Object> values, List<Object> parameters) {
		StringBuilder where = new StringBuilder("1=1");
		for (Map.Entry<String, Object> value : values.entrySet()) {
			where.append(" and ").append(value.getKey()).append("=?");
			parameters.add(value.getValue());
		}
		return where.toString();
	}

	/**
	 * Returns the rows that match the condition, each as a new instance with its columns set and its
	 * relations left null.
	 */
	protected List<Object> select(Class<?> clazz, String where, Object... parameters) throws DAOException {
		DataEntityMeta meta = dataDictionaryManager.getEntityMetaByClazz(clazz);
		List<Object> objects = new ArrayList<Object>();
		try {
			for (Map<String, Object> row : daoExecutor.query("select * from " + meta.getDbTableName() + " where " + where
					+ " order by " + keyColumn(meta), parameters)) {
				Object obj = clazz.newInstance();
				for (Map.Entry<String, String> column : meta.getColumns().entrySet()) {
					ClassUtilities.setPropertyValue(obj, column.getKey(), row.get(column.getValue()));
				}
				objects.add(obj);
			}
		} catch (ReflectiveOperationException e) {
			throw new DAOException(e);
		}
		return objects;
	}

	public void setDaoExecutor(DAOExecutor daoExecutor) {
		this.daoExecutor = daoExecutor;
	}

	public void setDataDictionaryManager(DataDictionaryManager dataDictionaryManager) {
		this.dataDictionaryManager = dataDictionaryManager;
	}
}
