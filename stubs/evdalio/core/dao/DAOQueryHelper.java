// Stand-in for the evdalio core, written for this project: loads one relation of an object from the store.
package evdalio.core.dao;

import java.util.Collection;
import java.util.List;

import evdalio.core.dao.exception.DAOException;
import evdalio.core.datadict.meta.DataEntityMeta;
import evdalio.core.utilities.ClassUtilities;

public class DAOQueryHelper extends DAOSupport {

	/**
	 * Returns the relation, leaving the owner as it is: a list for a collection property, else the
	 * object or null. The flag has nothing to act on in this stand-in.
	 */
	public Object loadRelatedDataByPropertyName(Object owner, String property, boolean flag) throws DAOException {
		Class<?> ownerClazz = ClassUtilities.getCanonicalClazz(owner.getClass());
		DataEntityMeta meta = meta(owner);
		boolean many = Collection.class.isAssignableFrom(ClassUtilities.getPropertyType(ownerClazz, property));
		Class<?> target = many ? ClassUtilities.getCollectionComponentType(ownerClazz, property)
				: ClassUtilities.getPropertyType(ownerClazz, property);
		DataEntityMeta targetMeta = dataDictionaryManager.getEntityMetaByClazz(target);
		String where;
		if (meta.getMany2Many().contains(property)) {
			String[] joinTable = meta.getJoinTables().get(property);
			where = keyColumn(targetMeta) + " in (select " + joinTable[2] + " from " + joinTable[0] + " where "
					+ joinTable[1] + "=?)";
		} else if (meta.getByReferenceOne2One().contains(property)) {
			where = keyColumn(targetMeta) + " = (select " + meta.getJoinColumns().get(property) + " from "
					+ meta.getDbTableName() + " where " + keyColumn(meta) + "=?)";
		} else {
			// one-to-many or by-value one-to-one: the related rows hold the owner's key
			where = targetMeta.getJoinColumns().get(meta.getMappedBy().get(property)) + "=?";
		}
		List<Object> related = select(target, where, firstKey(owner));
		return many ? related : related.isEmpty() ? null : related.get(0);
	}
}
