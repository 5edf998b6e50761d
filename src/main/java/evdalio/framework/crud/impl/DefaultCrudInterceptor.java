/*
 * Keeps each "spread:" adviser field of an entity in step with the collection property it names.
 * Before an insert or update, the semicolon-separated id string held in the adviser field is
 * turned into a new list of child objects that carry only their first primary key. On update, the
 * owner's existing join-table rows are deleted first through a generated SQL delete. After a
 * generic find the reverse happens: the loaded children's primary keys are joined with semicolons
 * back into the adviser field. Both directions read entity metadata from the data dictionary
 * manager, which, like the DAO executor, must be injected through its setter before use.
 */
package evdalio.framework.crud.impl;

import java.beans.IntrospectionException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;

import evdalio.core.dao.DAOExecutor;
import evdalio.core.dao.exception.DAOException;
import evdalio.core.dao.exception.PersistenceException;
import evdalio.core.dao.meta.JDBCBaseMeta;
import evdalio.core.datadict.DataDictionaryManager;
import evdalio.core.datadict.meta.DataEntityMeta;
import evdalio.core.datadict.meta.DataFieldMeta;
import evdalio.core.utilities.ClassUtilities;
import evdalio.core.utilities.ObjectUtilities;
import evdalio.core.utilities.StringUtilities;
import evdalio.core.utilities.bean.SuperPojo;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 默认增删改的拦截器（CRUD操作的拦截器）
 */
public class DefaultCrudInterceptor extends GenericInterceptorDefaultSupport {

	/**
	 * Runs the join-table delete built in removeRelatedData; it is needed only on the update path.
	 */
	private DAOExecutor daoExecutor;
	/**
	 * Gives metadata both for the owning entity and for the element class of each spread
	 * collection.
	 */
	private DataDictionaryManager dataDictionaryManager;

	@Override
	public void beforeInsert(Object object) throws PersistenceException {
		DataEntityMeta dataEntityMeta = dataDictionaryManager.getEntityMetaByClazz(
				ClassUtilities.getCanonicalClazz(object.getClass()));
		List<DataFieldMeta> adviserFields = dataEntityMeta.getAdviserFields();
		// Passing true skips the join-table delete and leaves the modified-field list untouched.
		runUpdateWithAdviser(object, adviserFields, true, dataEntityMeta);
	}

	@Override
	public void beforeUpdate(Object object) throws PersistenceException {
		DataEntityMeta dataEntityMeta = dataDictionaryManager.getEntityMetaByClazz(
				ClassUtilities.getCanonicalClazz(object.getClass()));
		List<DataFieldMeta> adviserFields = dataEntityMeta.getAdviserFields();
		// Passing false deletes the old join rows and marks each rebuilt collection as modified.
		runUpdateWithAdviser(object, adviserFields, false, dataEntityMeta);
	}

	/**
	 * 执行有辅助属性JavaBean属性操作
	 * 
	 * @param obj
	 * @param fields
	 * @param insert
	 *            如果正在进行插入操作
	 */
	@SuppressWarnings("unchecked")
	private void runUpdateWithAdviser(Object obj, List<DataFieldMeta> fields, boolean insert,
			DataEntityMeta dataEntityMeta) throws PersistenceException {
		if (!CollectionUtils.isEmpty(fields)) {
			for (DataFieldMeta fieldMeta : fields) {
				String adviser = fieldMeta.getAdviser();
				// The adviser with every "spread:" removed is the collection property name, so
				// "spread:roles" targets the property "roles".
				if (adviser.contains("spread:")) {
					String collectionName = StringUtils.replace(adviser, "spread:", "");
					try {
						// This delete sits inside the try, so a DAO or introspection failure here
						// also ends up as the generic "Handle spread fields failure!" exception.
						if (!insert) {// 如果是更新操作那么应该将已有的关联关系删除一遍
							removeRelatedData(obj, collectionName, dataEntityMeta);
						}
						List<Object> collection = new ArrayList<Object>();
						// The previous collection is replaced by a new list, so the property ends
						// up holding only the children parsed from the id string.
						ClassUtilities.setPropertyValue(obj, collectionName, collection);
						String ids = (String) ClassUtilities.getPropertyValue(obj, fieldMeta.getName());
						// A null id string becomes empty and gives no ids, so the collection stays
						// empty; commons-lang split drops empty tokens, so "3;;7" yields "3" and
						// "7".
						String[] uuids = StringUtils.split(StringUtils.defaultString(ids), ";");
						Class<?> clazz = ClassUtilities.getCollectionComponentType(
								ClassUtilities.getCanonicalClazz(obj.getClass()), collectionName);
						DataEntityMeta entityMeta = dataDictionaryManager.getEntityMetaByClazz(clazz);
						List<String> pks = entityMeta.getPks();
						for (String uuidStr : uuids) {
							// Each child needs a no-arg constructor and gets only its first
							// primary key set; a non-numeric token makes new Long throw, and the
							// catch below turns that into a PersistenceException.
							Object subObj = clazz.newInstance();
							ClassUtilities.setPropertyValue(subObj, pks.get(0), new Long(uuidStr));
							collection.add(subObj);
						}
					} catch (Exception e) {
						tracer.logError(ObjectUtilities.printExceptionStack(e));
						throw new PersistenceException("Handle spread fields failure!");
					}
					if (!insert) {// 只有在更新时才设置此属性为已更新状态
						// On this path obj must be a SuperPojo or the cast throws; a null list is
						// created first, and the collection name is appended on every call without
						// a check for duplicates.
						List<String> modifiedFields = ((SuperPojo) obj).getModifiedFields();
						if (modifiedFields == null) {
							modifiedFields = new ArrayList<String>();
						}
						modifiedFields.add(collectionName);
						((SuperPojo) obj).setModifiedFields(modifiedFields);
					}
				}
			}
		}
	}

	/**
	 * 删除所有多对多的关联关系
	 * 
	 * @param obj
	 * @param collectionName
	 * @param dataEntityMeta
	 * @throws PersistenceException
	 * @throws DAOException
	 */
	private void removeRelatedData(Object obj, String collectionName, DataEntityMeta dataEntityMeta)
			throws PersistenceException, DAOException {
		Method method = null;
		try {
			// The JoinTable annotation is read from the collection's getter, so an annotation on
			// the field alone is not seen here.
			method = ClassUtilities.getAccessor(obj.getClass(), collectionName, "read");
		} catch (IntrospectionException e) {
			tracer.logError(ObjectUtilities.printExceptionStack(e));
			throw new PersistenceException(e);
		}
		if (method.isAnnotationPresent(JoinTable.class)) {
			JoinTable joinTable = method.getAnnotation(JoinTable.class);
			JDBCBaseMeta baseMeta = new JDBCBaseMeta();
			// With join columns a and b the SQL becomes "delete from T where a=? and b=?", each
			// placeholder bound in column order.
			StringBuilder sb = new StringBuilder("delete from " + joinTable.name() + " where ");
			JoinColumn[] joinColumns = joinTable.joinColumns();
			List<Object> params = new ArrayList<Object>();
			int size = joinColumns.length;
			for (int i = 0; i < size; i++) {
				JoinColumn joinColumn = joinColumns[i];
				String name = joinColumn.name();
				String referenceName = joinColumn.referencedColumnName();
				sb.append(name);
				sb.append("=?");
				if (i < size - 1) {
					sb.append(" and ");
				}
				// The referenced column name is read as a bean property of the owner, so it must
				// match a property name exactly.
				params.add(ClassUtilities.getPropertyValue(obj, referenceName));
			}
			baseMeta.setSql(sb.toString());
			baseMeta.setParameters(params.toArray(new Object[params.size()]));
			daoExecutor.executeUpdate(baseMeta);
		} else {
			// Without a JoinTable nothing is deleted and nothing is thrown; the update goes on
			// after the error is logged.
			tracer.logError("This is not a many 2 many mapping table!(" + collectionName + ")");
		}
	}

	@Override
	public void afterGenericFind(Object obj) throws DAOException {
		DataEntityMeta dataEntityMeta = dataDictionaryManager.getEntityMetaByClazz(
				ClassUtilities.getCanonicalClazz(obj.getClass()));
		List<DataFieldMeta> adviserFields = dataEntityMeta.getAdviserFields();
		runFindWithAdviser(obj, adviserFields, dataEntityMeta);
	}

	/**
	 * 执行查询时候
	 * 
	 * @param obj
	 * @param fields
	 */
	@SuppressWarnings("unchecked")
	private void runFindWithAdviser(Object obj, List<DataFieldMeta> fields, DataEntityMeta dataEntityMeta) {
		if (!CollectionUtils.isEmpty(fields)) {
			for (DataFieldMeta fieldMeta : fields) {
				String adviser = fieldMeta.getAdviser();
				if (adviser.contains("spread:")) {
					String collectionName = StringUtils.replace(adviser, "spread:", "");
					List<Object> collection = (List<Object>) ClassUtilities.getPropertyValue(obj, collectionName);
					// A null collection leaves the adviser field as it was loaded.
					if (collection != null) {
						List<String> uuids = new ArrayList<String>();
						Class<?> clazz = ClassUtilities.getCollectionComponentType(
								ClassUtilities.getCanonicalClazz(obj.getClass()), collectionName);
						DataEntityMeta entityMeta = dataDictionaryManager.getEntityMetaByClazz(clazz);
						List<String> pks = entityMeta.getPks();
						for (Object subModel : collection) {
							// Children with first primary keys 3 and 7 give the list "3", "7",
							// which is then combined with ";" into the adviser field.
							uuids.add(ClassUtilities.getPropertyValue(subModel, pks.get(0)).toString());
						}
						String uuidStrs = StringUtilities.combineString(uuids, ";");
						ClassUtilities.setPropertyValue(obj, fieldMeta.getName(), uuidStrs);
					}
				}
			}
		}
	}

	public void setDaoExecutor(DAOExecutor daoExecutor) {
		this.daoExecutor = daoExecutor;
	}

	public void setDataDictionaryManager(DataDictionaryManager dataDictionaryManager) {
		this.dataDictionaryManager = dataDictionaryManager;
	}

}
