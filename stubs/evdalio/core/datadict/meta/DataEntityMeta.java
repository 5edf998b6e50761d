// Stand-in for the evdalio core, written for this project: an entity's metadata, read from the JPA and
// data dictionary annotations on its getters.
package evdalio.core.datadict.meta;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import evdalio.core.datadict.annotation.AutoGenerator;
import evdalio.core.datadict.annotation.DataField;
import evdalio.core.utilities.ClassUtilities;

/**
 * Only annotations on getters are read, so an entity that puts its JPA annotations on fields,
 * which JPA also allows, gets no keys, columns or relations here.
 */
public class DataEntityMeta {

	private String name;
	private String dbTableName;
	private List<String> pks = new ArrayList<String>();
	private List<String> autoGenFields = new ArrayList<String>();
	private List<DataFieldMeta> adviserFields = new ArrayList<DataFieldMeta>();
	private List<String> disableQueryFields = new ArrayList<String>();
	private List<String> byReferenceOne2One = new ArrayList<String>();
	private List<String> byValueOne2One = new ArrayList<String>();
	private List<String> one2OneNonUpdate = new ArrayList<String>();
	private List<String> one2Many = new ArrayList<String>();
	private List<String> many2Many = new ArrayList<String>();
	private Map<String, String> mappedBy = new HashMap<String, String>();
	/** property -> column, for plain values */
	private Map<String, String> columns = new LinkedHashMap<String, String>();
	/** property -> foreign-key column, for many-to-one and by-reference one-to-one */
	private Map<String, String> joinColumns = new LinkedHashMap<String, String>();
	/** many-to-many property -> {join table, this side's column, the other side's column} */
	private Map<String, String[]> joinTables = new HashMap<String, String[]>();

	public DataEntityMeta(Class<?> clazz) {
		name = clazz.getSimpleName();
		Table table = clazz.getAnnotation(Table.class);
		// A @Table with no name gives an empty table name here, whereas JPA falls back to the
		// entity name.
		dbTableName = table == null ? name : table.name();
		try {
			for (PropertyDescriptor property : Introspector.getBeanInfo(clazz, Object.class).getPropertyDescriptors()) {
				String field = property.getName();
				Method getter = property.getReadMethod();
				if (getter == null) {
					continue;
				}
				if (getter.isAnnotationPresent(javax.persistence.Id.class)) {
					pks.add(field);
				}
				if (getter.isAnnotationPresent(AutoGenerator.class)) {
					autoGenFields.add(field);
				}
				DataField dataField = getter.getAnnotation(DataField.class);
				if (dataField != null && !dataField.adviser().isEmpty()) {
					adviserFields.add(new DataFieldMeta(field, dataField.adviser()));
				}
				if (dataField != null && dataField.disableQuery()) {
					disableQueryFields.add(field);
				}
				OneToOne oneToOne = getter.getAnnotation(OneToOne.class);
				OneToMany oneToMany = getter.getAnnotation(OneToMany.class);
				ManyToMany manyToMany = getter.getAnnotation(ManyToMany.class);
				JoinColumn joinColumn = getter.getAnnotation(JoinColumn.class);
				if (oneToOne != null) {
					mappedBy.put(field, oneToOne.mappedBy());
					(oneToOne.mappedBy().isEmpty() ? byReferenceOne2One : byValueOne2One).add(field);
					if (oneToOne.cascade().length == 0) {
						one2OneNonUpdate.add(field);
					}
				} else if (oneToMany != null) {
					mappedBy.put(field, oneToMany.mappedBy());
					one2Many.add(field);
				} else if (manyToMany != null) {
					mappedBy.put(field, manyToMany.mappedBy());
					many2Many.add(field);
					// the inverse side reads the join table from the owning side's getter
					JoinTable joinTable = getter.getAnnotation(JoinTable.class);
					boolean owning = joinTable != null;
					if (!owning) {
						// JPA would supply a default join table when no @JoinTable is declared,
						// but here the join table is always read from a @JoinTable on this getter
						// or on the owning side's getter.
						joinTable = ClassUtilities.getAccessor(ClassUtilities.getCollectionComponentType(clazz, field),
								manyToMany.mappedBy(), "read").getAnnotation(JoinTable.class);
					}
					// Only the first join column and the first inverse join column are kept, so a
					// @JoinTable with several columns per side is not mapped as JPA maps it.
					String ownerColumn = joinTable.joinColumns()[0].name();
					String inverseColumn = joinTable.inverseJoinColumns()[0].name();
					joinTables.put(field, new String[] { joinTable.name(), owning ? ownerColumn : inverseColumn,
							owning ? inverseColumn : ownerColumn });
				} else if (!getter.isAnnotationPresent(ManyToOne.class) && !getter.isAnnotationPresent(Transient.class)
						&& property.getWriteMethod() != null) {
					Column column = getter.getAnnotation(Column.class);
					// A @Column with no name maps to an empty column name here, where JPA uses the
					// property name.
					columns.put(field, column == null ? field : column.name());
				}
				if (joinColumn != null) {
					// A @JoinColumn with no name gives an empty column here, where JPA derives one
					// from the property name and the referenced key column.
					joinColumns.put(field, joinColumn.name());
				}
			}
		} catch (IntrospectionException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getName() {
		return name;
	}

	public String getDbTableName() {
		return dbTableName;
	}

	public List<String> getPks() {
		return pks;
	}

	public List<String> getAutoGenFields() {
		return autoGenFields;
	}

	public List<DataFieldMeta> getAdviserFields() {
		return adviserFields;
	}

	public List<String> getDisableQueryFields() {
		return disableQueryFields;
	}

	public List<String> getByReferenceOne2One() {
		return byReferenceOne2One;
	}

	public List<String> getByValueOne2One() {
		return byValueOne2One;
	}

	public List<String> getOne2OneNonUpdate() {
		return one2OneNonUpdate;
	}

	public List<String> getOne2Many() {
		return one2Many;
	}

	public List<String> getMany2Many() {
		return many2Many;
	}

	public Map<String, String> getMappedBy() {
		return mappedBy;
	}

	public Map<String, String> getColumns() {
		return columns;
	}

	public Map<String, String> getJoinColumns() {
		return joinColumns;
	}

	public Map<String, String[]> getJoinTables() {
		return joinTables;
	}
}
