package evdalio.framework.crud.impl;

import java.beans.IntrospectionException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.Transient;

import evdalio.core.cache.CacheManager;
import evdalio.core.dao.DAOInterceptorManager;
import evdalio.core.dao.DAOInterceptorType;
import evdalio.core.dao.DAOOperation;
import evdalio.core.dao.DAOQueryHelper;
import evdalio.core.dao.PersistenceManager;
import evdalio.core.dao.QueryManager;
import evdalio.core.dao.Transactional;
import evdalio.core.dao.exception.DAOException;
import evdalio.core.dao.exception.PersistenceException;
import evdalio.core.datadict.DataDictionaryManager;
import evdalio.core.datadict.annotation.AutoGenerator;
import evdalio.core.datadict.meta.DataEntityMeta;
import evdalio.core.ioc.MKernelIOCFactory;
import evdalio.core.numbering.NumberSystemManager;
import evdalio.core.numbering.exception.NumberGenerateException;
import evdalio.core.trace.TraceProducer;
import evdalio.core.utilities.ClassUtilities;
import evdalio.core.utilities.CollectionUtilities;
import evdalio.core.utilities.ObjectUtilities;
import evdalio.core.utilities.bean.SuperPojo;
import evdalio.core.utilities.collection.CollectionVistor;
import evdalio.framework.connector.annotation.RemoteObject;
import evdalio.framework.crud.GenericCrudService;
import evdalio.framework.crud.exception.CrudApplicationException;
import evdalio.framework.crud.exception.CrudRuntimeException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Collaborators arrive only through the setters below and none is checked for null, so each must
 * be set before the methods that use it run.
 */
@RemoteObject
@Transactional
public class GenericCrudDefaultService<T> implements GenericCrudService<T> {

	protected PersistenceManager persistenceManager;
	protected QueryManager queryManager;
	protected DataDictionaryManager dataDictionaryManager;
	/**
	 * Used by findByPropertyValue to load a relation when the loaded object holds null or an empty
	 * collection for it.
	 */
	private DAOQueryHelper daoQueryHelper;
	protected TraceProducer tracer;
	private DAOInterceptorManager daoInterceptorManager;
	/**
	 * Read by find only for tables that have a registered checkpoint.
	 */
	private CacheManager ehCacheManager;

	/**
	 * 查询时取反后传给queryManager.find
	 */
	private boolean evictPojo = false;

	@SuppressWarnings("unchecked")
	@Override
	public T create(T domain) throws CrudApplicationException, CrudRuntimeException {
		try {
			T persistenceObj = buildUnderlyingRelation(domain);
			persistenceManager.insert(domain);
			return persistenceObj;
		} catch (PersistenceException e) {
			throw new CrudRuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private T buildUnderlyingRelation(final T domain) throws PersistenceException, CrudRuntimeException, CrudApplicationException {
		// Metadata is looked up by the canonical class of the object, not its runtime class; a
		// missing entry would fail on the first metadata call below.
		DataEntityMeta dataEntityMeta = dataDictionaryManager.getEntityMetaByClazz(ClassUtilities.getCanonicalClazz(domain.getClass()));
		boolean isCreate = true;
		if (domain instanceof SuperPojo
				&& "MODIFIED".equals(((SuperPojo) domain).getBeanStatus())) {
			// isCreate is false only for a SuperPojo whose status is "MODIFIED"; it is handed on
			// to the number generator.
			isCreate = false;
		}

		// auto generator
		runAutoGenerator(domain, dataEntityMeta, isCreate);

		// one2oneByReference 不管是modefied、Deleted都应级联
		// one2oneByValue
		List<String> nonUpdateEntities = dataEntityMeta.getOne2OneNonUpdate();
		// By-reference and by-value one-to-one properties are handled alike; names in the
		// non-update list are skipped and neither bound nor descended into.
		List<String> allOne2One = new ArrayList<String>();
		allOne2One.addAll(dataEntityMeta.getByReferenceOne2One());
		allOne2One.addAll(dataEntityMeta.getByValueOne2One());
		if (!CollectionUtils.isEmpty(allOne2One)) {
			for (String propertyName : allOne2One) {
				if (nonUpdateEntities.contains(propertyName)) {
					continue;
				}
				Object propertyValue = ClassUtilities.getPropertyValue(domain, propertyName);
				if (propertyValue != null) {
					// With many2many false, bind writes domain into the child's mappedBy property,
					// then the child is processed the same way; the cast to T is unchecked, so
					// children of other types pass through.
					bind(domain, propertyValue, false, (String) dataEntityMeta.getMappedBy().get(propertyName));
					buildUnderlyingRelation((T) propertyValue);
				}
			}
		}

		// many2many fx:Auth -->rolelist -->reslist
		// many2many
		List<String> many2ManyEntities = dataEntityMeta.getMany2Many();
		// Many-to-many elements only get domain appended to their matching back-list; unlike
		// one-to-one and one-to-many, there is no recursion into them.
		if (!CollectionUtils.isEmpty(many2ManyEntities)) {
			for (final String propertyName : many2ManyEntities) {
				Object propertyValue = ClassUtilities.getPropertyValue(domain, propertyName);
				if (propertyValue != null) {
					CollectionUtilities.visitCollection(propertyValue, new CollectionVistor() {

						@Override
						public Object visit(Object element) {
							bind(domain, element, true, (String) dataEntityMeta.getMappedBy().get(propertyName));
							return null;
						}
					});
				}
			}
		}

		// one2many/many2one
		List<String> one2ManyEntities = dataEntityMeta.getOne2Many();
		// One-to-many elements get their back-reference set and are then processed recursively, so
		// generators and relations on grandchildren also run.
		if (!CollectionUtils.isEmpty(one2ManyEntities)) {
			for (final String propertyName : one2ManyEntities) {
				Object propertyValue = ClassUtilities.getPropertyValue(domain, propertyName);
				if (propertyValue != null) {
					CollectionUtilities.visitCollection(propertyValue, new CollectionVistor() {

						@Override
						public Object visit(Object element) {
							bind(domain, element, false, (String) dataEntityMeta.getMappedBy().get(propertyName));
							try {
								buildUnderlyingRelation((T) element);
							} catch (Exception e) {
								tracer.logError(ObjectUtilities.printExceptionStack(e));
								throw new CrudRuntimeException(e);
							}

							return null;
						}
					});
				}
			}
		}
		return domain;
	}

	/**
	 * Only auto-gen fields whose current value is null are touched; a value already present is
	 * kept, and a getter without AutoGenerator is skipped.
	 */
	@SuppressWarnings("unchecked")
	private void runAutoGenerator(Object domain, DataEntityMeta dataEntityMeta, boolean isCreate) throws CrudRuntimeException, CrudApplicationException {
		List<String> autoGenFields = dataEntityMeta.getAutoGenFields();
		Class dtoClazz = domain.getClass();
		if (!CollectionUtils.isEmpty(autoGenFields)) {
			for (String propertyName : autoGenFields) {
				try {
					if (ClassUtilities.getPropertyValue(domain, propertyName) == null) {
						Method method = ClassUtilities.getAccessor(dtoClazz, propertyName, "read");
						if (method.isAnnotationPresent(AutoGenerator.class)) {
							AutoGenerator generatedValueAnnotation = method.getAnnotation(AutoGenerator.class);
							// An empty generator name means the current time: a Timestamp property
							// gets a Timestamp and a Date property gets a Date; any other type
							// stays null.
							if (StringUtils.isEmpty(generatedValueAnnotation.generator())) {
								// Timestamp is tested first; since Timestamp is a subclass of
								// Date, this order decides which of the two types a Timestamp
								// property receives.
								if (ClassUtilities.isRelationClass(method.getReturnType(), Timestamp.class)) {
									Timestamp value = new Timestamp(new Date().getTime());
									ClassUtilities.setPropertyValue(domain, propertyName, value);
								} else if (ClassUtilities.isRelationClass(method.getReturnType(), Date.class)) {
									Date value = new Date();
									ClassUtilities.setPropertyValue(domain, propertyName, value);
								}
								continue;
							} else {
								String generatorType = generatedValueAnnotation.generator();
								runAutoGenerator(generatorType, generatedValueAnnotation.key(), propertyName, domain, isCreate);
							}
						}
					}
				} catch (IntrospectionException e) {
					tracer.logError(ObjectUtilities.printExceptionStack(e));
					throw new CrudRuntimeException(e);
				}
			}
		}
	}

	/**
	 * Looks up a NumberSystemManager bean by generatorType from the IoC container and writes the
	 * number it generates into the property; if no bean is found, the property stays null without
	 * error.
	 */
	private void runAutoGenerator(String generatorType, String numberingId, String propertyName, Object dto, boolean isCreate)
			throws CrudApplicationException, CrudRuntimeException {
		Class dtoClazz = dto.getClass();
		if (!StringUtils.isEmpty(generatorType)) {
			Object value;
			NumberSystemManager numberGenerator = (NumberSystemManager) MKernelIOCFactory.getIocContainer().getService(generatorType);
			if (numberGenerator != null) {
				try {
					// An empty annotation key falls back to the property name, so a field
					// "orderNo" with no key is numbered under "orderNo".
					if (StringUtils.isEmpty(numberingId)) {
						numberingId = propertyName;
					}

					value = numberGenerator.generateNumber(numberingId, ClassUtilities.getPropertyType(dtoClazz, propertyName).getName(), dto, isCreate);
				} catch (NumberGenerateException e) {
					tracer.logError(ObjectUtilities.printExceptionStack(e));
					// Generator failures become CrudApplicationException, while introspection
					// failures in the caller become CrudRuntimeException.
					throw new CrudApplicationException(e);
				}
				ClassUtilities.setPropertyValue(dto, propertyName, value);
			}
		} else {
			throw new CrudRuntimeException("GeneratorType should not be null");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public T find(T domain) throws CrudApplicationException, CrudRuntimeException {
		// The interceptor flag is raised only while an interceptor runs, and it is cleared again
		// in the catch so a failure never leaves it set.
		GenericInterceptorDefaultSupport.genericEventFlags.set(true);
		try {
			daoInterceptorManager.runInterceptor(domain, DAOOperation.FIND, DAOInterceptorType.BEFORE);
			GenericInterceptorDefaultSupport.genericEventFlags.set(false);
			DataEntityMeta dataEntityMeta = dataDictionaryManager.getEntityMetaByClazz(domain.getClass());
			// For a table named ORDERS the checkpoint key is "PO_CACHE_ORDERS"; the cache is
			// consulted only when that checkpoint exists.
			String checkpointKey = "PO_CACHE_" + dataEntityMeta.getDbTableName();
			Object cachedObj = null;
			boolean requireCache = ehCacheManager.existCheckpoint(checkpointKey);
			if (requireCache) {
				cachedObj = ehCacheManager.get(domain, checkpointKey);
			}
			if (cachedObj != null) {
				// A cache hit returns at once, skipping relation loading and the
				// after-interceptor.
				return (T) cachedObj;
			} else {
				Object cglibObj = queryManager.find(domain, null, !evictPojo);
				if (cglibObj == null) {
					// No stored object: null is returned and the after-interceptor does not run.
					return null;
				}
				// Relations come from the loaded object's class, which getUnderlyingRelations
				// reduces to its canonical class.
				List<String> relations = getUnderlyingRelations(cglibObj.getClass());
				List<String> disableQueryFields = dataEntityMeta.getDisableQueryFields();
				if (!CollectionUtils.isEmpty(relations)) {
					// Seeding the path with the root entity name lets cascades stop at relations
					// that point back to the root type.
					List<String> loadedEntities = new ArrayList<String>();
					loadedEntities.add(dataEntityMeta.getName());
					for (String propertyName : relations) {
						if (!disableQueryFields.contains(propertyName)) {
							Object propertyValue = findByPropertyValue(cglibObj, propertyName);
							if (propertyValue != null) {
								ClassUtilities.setPropertyValue(cglibObj, propertyName, propertyValue);
							}
							// cascadeFind is called even when nothing was loaded; it ignores null.
							cascadeFind(loadedEntities, propertyValue);
						}
					}
				}
				GenericInterceptorDefaultSupport.genericEventFlags.set(true);
				daoInterceptorManager.runInterceptor(cglibObj, DAOOperation.FIND, DAOInterceptorType.AFTER);
				GenericInterceptorDefaultSupport.genericEventFlags.set(false);
				return (T) cglibObj;
			}
		} catch (Exception e) {
			GenericInterceptorDefaultSupport.genericEventFlags.set(false);
			throw new CrudRuntimeException(e);
		}
	}

	/**
	 * Keeps the property's current value unless it is null or an empty Collection, in which case
	 * the helper loads it; an empty array is kept as is.
	 */
	private Object findByPropertyValue(Object resObj, String propertyName) throws CrudRuntimeException {
		try {
			Object result = ClassUtilities.getPropertyValue(resObj, propertyName);
			if (result == null) {
				result = daoQueryHelper.loadRelatedDataByPropertyName(resObj, propertyName, false);
			} else if (result instanceof Collection) {
				if (CollectionUtils.isEmpty((Collection) result)) {
					result = daoQueryHelper.loadRelatedDataByPropertyName(resObj, propertyName, false);
				}
			}
			return result;
		} catch (DAOException e) {
			throw new CrudRuntimeException(e);
		}
	}

	/**
	 * 删除 操作
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void delete(T domain) throws CrudApplicationException, CrudRuntimeException {
		// Deletion goes through find, so the stored copy, with interceptors applied and relations
		// loaded, is deleted rather than the caller's object; a missing record is a silent no-op.
		try {
			T oldDomain = find(domain);
			if (oldDomain != null) {
				persistenceManager.delete(oldDomain);
			}
		} catch (PersistenceException e) {
			throw new CrudRuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void cascadeFind(final List<String> loadedEntities, Object propertyValue) throws CrudApplicationException, CrudRuntimeException {
		if (propertyValue != null) {
			if (propertyValue instanceof Collection) {
				for (Object subModel : (Collection) propertyValue) {
					List<String> entitiesInLoop = new ArrayList<String>();
					entitiesInLoop.addAll(loadedEntities);
					executeCascadeFind(entitiesInLoop, subModel);
				}
			} else if (propertyValue.getClass().isArray()) {
				for (int i = 0; i < Array.getLength(propertyValue); i++) {
					Object subModel = Array.get(propertyValue, i);
					List<String> entitiesInLoop = new ArrayList<String>();
					entitiesInLoop.addAll(loadedEntities);
					executeCascadeFind(entitiesInLoop, subModel);
				}
			} else {
				executeCascadeFind(loadedEntities, propertyValue);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void executeCascadeFind(List<String> loadedEntities, Object plainObj) throws CrudApplicationException, CrudRuntimeException {
		List<String> relations = getUnderlyingRelations(plainObj.getClass());
		DataEntityMeta dataEntityMeta = dataDictionaryManager.getEntityMetaByClazz(plainObj.getClass());
		if (!loadedEntities.contains(dataEntityMeta.getName())) {
			loadedEntities.add(dataEntityMeta.getName());
			List<String> disableQueryFields = dataEntityMeta.getDisableQueryFields();
			for (String propertyName : relations) {
				if (!disableQueryFields.contains(propertyName)) {
					// 忽略已载入的实体
					if (dataEntityMeta.getByReferenceOne2One().contains(propertyName)) {
						// By-reference one-to-one and many-to-many targets are checked before
						// loading; other relation kinds are loaded and stop one level deeper, when
						// their own entity name is found on the path.
						Class propertyClazz = ClassUtilities.getPropertyType(plainObj, propertyName);
						if (loadedEntities.contains(dataDictionaryManager.getEntityMetaByClazz(propertyClazz).getName())) {
							continue;
						}
					}
					if (dataEntityMeta.getMany2Many().contains(propertyName)) {
						Class propertyClazz = ClassUtilities.getCollectionComponentType(ClassUtilities.getCanonicalClazz(plainObj.getClass()),
								propertyName);
						if (loadedEntities.contains(dataDictionaryManager.getEntityMetaByClazz(propertyClazz).getName())) {
							continue;
						}
					}

					Object subPropertyValue = findByPropertyValue(plainObj, propertyName);
					if (subPropertyValue != null) {
						ClassUtilities.setPropertyValue(plainObj, propertyName, subPropertyValue);
					}
					cascadeFind(loadedEntities, subPropertyValue);
				}
			}
		}
	}

	/**
	 * 更新操作
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void update(T domain) throws CrudApplicationException, CrudRuntimeException {
		// The caller's object must be a SuperPojo, since its modified-field list picks the
		// properties to copy; a missing stored object raises CrudRuntimeException.
		try {
			T oldDomain = find(domain);
			if (oldDomain == null) {
				throw new CrudRuntimeException("No stored object to change!");
			}
			mergeChanges(domain, oldDomain, ((SuperPojo) domain).getModifiedFields(), false);
			buildUnderlyingRelation(oldDomain);
			persistenceManager.update(oldDomain);
		} catch (PersistenceException e) {
			throw new CrudRuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void merge(T domain) throws CrudApplicationException, CrudRuntimeException {
		// Same flow as update but as a full merge: every property counts as changed, and
		// collection items absent from the new list are marked DELETED.
		try {
			T oldDomain = find(domain);
			if (oldDomain == null) {
				throw new CrudRuntimeException("No stored object to change!");
			}
			mergeChanges(domain, oldDomain, null, true);
			buildUnderlyingRelation(oldDomain);
			persistenceManager.update(oldDomain);
		} catch (PersistenceException e) {
			throw new CrudRuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void save(T domain) throws CrudApplicationException, CrudRuntimeException {
		// On the update path find runs twice, here and again inside update, so interceptors and
		// relation loading also run twice.
		T oldDomain = find(domain);
		if (oldDomain != null) {
			update(domain);
		} else {
			create(domain);
		}
	}

	/**
	 * Copies changes from domain onto the stored oldDomain in place and marks related SuperPojos
	 * for the persistence layer; nothing happens unless oldDomain is a SuperPojo.
	 */
	private void mergeChanges(Object domain, Object oldDomain, List<String> modifiedFields, boolean fullyMerge) throws CrudRuntimeException {
		if (oldDomain instanceof SuperPojo) {
			if (fullyMerge) {
				// A full merge replaces the list with the single marker "*", which bind later
				// passes on to children.
				modifiedFields = new ArrayList<String>();
				modifiedFields.add("*");
			}
			((SuperPojo) oldDomain).setModifiedFields(modifiedFields);

			// The caller's bean status is copied only when non-empty, so an unset status keeps the
			// stored one.
			if (!StringUtils.isEmpty(((SuperPojo) domain).getBeanStatus())) {
				((SuperPojo) oldDomain).setBeanStatus(((SuperPojo) domain).getBeanStatus());
			}
			Class clazz = domain.getClass();
			String[] properties = ClassUtilities.getPropertyNames(clazz);
			for (String property : properties) {
				// These two bookkeeping properties were already handled above and are never copied
				// as data.
				if ("beanStatus".equals(property) || "modifiedFields".equals(property)) {
					continue;
				}
				boolean changed = true;
				if (!fullyMerge) {
					// In a partial merge a null or empty list means every property changed; with
					// ["name"], only "name" counts as changed.
					if (!CollectionUtils.isEmpty(modifiedFields) && !modifiedFields.contains(property)) {
						changed = false;
					}
				}
				Object newValue = ClassUtilities.getPropertyValue(domain, property);
				Object oldValue = ClassUtilities.getPropertyValue(oldDomain, property);
				Class propertyType = ClassUtilities.getPropertyType(clazz, property);
				// Primitive-typed values are copied only when changed, and a null new value is
				// copied too.
				if (ClassUtilities.isPrimitive(propertyType)) {
					if (changed) {
						ClassUtilities.setPropertyValue(oldDomain, property, newValue);
					}
				} else if (ClassUtilities.isRelationClass(propertyType, Collection.class)) {
					Method method = null;
					try {
						method = ClassUtilities.getAccessor(clazz, property, "read");
						// A transient collection is copied as it stands whatever the changed flag;
						// lookup failures are only logged and the merge goes on.
						if (method.isAnnotationPresent(Transient.class)) {
							ClassUtilities.setPropertyValue(oldDomain, property, newValue);
							continue;
						}
					} catch (Exception e) {
						tracer.logError(ObjectUtilities.printExceptionStack(e));
					}

					// A collection that was empty in storage takes the new list after DELETED
					// entries are removed from it.
					if (oldValue == null && newValue != null) {
						filterNonPersistenceObj(newValue);
						ClassUtilities.setPropertyValue(oldDomain, property, newValue);
					} else if (oldValue != null && newValue == null) {
						// 新值为null时，按合并方式标记oldValue中所有元素
						CollectionUtilities.visitCollection(oldValue, new CollectionVistor() {
							@Override
							public Object visit(Object element) {
								if (fullyMerge) {
									((SuperPojo) element).setBeanStatus("DELETED");
								} else {
									((SuperPojo) element).setBeanStatus("MODIFIED");
								}
								return null;
							}
						});
					} else if (oldValue != null) {
						if (changed) {
							// Assuming substract(a, b) yields a's items absent from b: with old
							// [A,B] and new [B,C], insert is [C]; a full merge marks A DELETED and
							// merges B, giving [A,B,C]; a partial merge marks A and B MODIFIED and
							// merges only B.
							List insertList = CollectionUtilities.substract((List) newValue, (List) oldValue);
							List deleteList = getDeleteList(newValue, (List) oldValue, fullyMerge);
							List modifyList = CollectionUtilities.substract((List) oldValue, deleteList);
							for (Object oldItem : modifyList) {
								((SuperPojo) oldItem).setBeanStatus("MODIFIED");
								for (Object newItem : (List) newValue) {
									// Items are matched by equals; a new item marked DELETED
									// deletes its stored match, and any other match is merged
									// recursively with its own modified fields.
									if (newItem.equals(oldItem)) {
										if ("DELETED".equals(((SuperPojo) newItem).getBeanStatus())) {
											((SuperPojo) oldItem).setBeanStatus("DELETED");
										} else {
											mergeChanges(newItem, oldItem, ((SuperPojo) newItem).getModifiedFields(), fullyMerge);
										}
									}

								}
							}
							((List) oldValue).addAll(insertList);
						} else {
							// An unchanged collection keeps its items, but each is still marked
							// MODIFIED.
							for (Object oldItem : (List) oldValue) {
								((SuperPojo) oldItem).setBeanStatus("MODIFIED");
							}
						}
					}
				} else if (changed) {
					// For a changed single relation, a SuperPojo is merged recursively; other
					// values are copied only if their getter is transient.
					if (oldValue != null && newValue == null) {
						// 一对一设置为null
						((SuperPojo) oldValue).setBeanStatus("DELETED");
					} else if (oldValue != null) {
						if (oldValue instanceof SuperPojo) {
							((SuperPojo) oldValue).setBeanStatus("MODIFIED");
							mergeChanges(newValue, oldValue, ((SuperPojo) newValue).getModifiedFields(), fullyMerge);
						} else {
							changeTransientValue(clazz, property, oldDomain, newValue);
						}
					} else {
						// A relation that was null in storage takes the new value, which may
						// itself be null.
						filterNonPersistenceObj(newValue);
						ClassUtilities.setPropertyValue(oldDomain, property, newValue);
					}
				} else {
					// Unchanged single values are not copied, except transient ones, and a stored
					// SuperPojo is still marked MODIFIED.
					if (oldValue instanceof SuperPojo) {
						((SuperPojo) oldValue).setBeanStatus("MODIFIED");
					} else {
						changeTransientValue(clazz, property, oldDomain, newValue);
					}
				}
			}
		}
	}

	/**
	 * Writes newValue only when the getter carries javax.persistence.Transient; other properties
	 * are ignored. Unlike the collection branch of mergeChanges, an introspection failure here is
	 * rethrown.
	 */
	private void changeTransientValue(Class clazz, String property, Object oldDomain, Object newValue) throws CrudRuntimeException {
		try {
			Method method = ClassUtilities.getAccessor(clazz, property, "read");
			if (method.isAnnotationPresent(Transient.class)) {
				ClassUtilities.setPropertyValue(oldDomain, property, newValue);
			}
		} catch (IntrospectionException e) {
			tracer.logError(ObjectUtilities.printExceptionStack(e));
			throw new CrudRuntimeException(e);
		}
	}

	/**
	 * Removes DELETED entries from a collection in place; they are gathered first because removing
	 * during the loop would break the iteration. Every element is cast to SuperPojo.
	 */
	private void filterNonPersistenceObj(Object newValue) {
		if (newValue != null && newValue instanceof Collection) {
			List<SuperPojo> filterObjs = new ArrayList<SuperPojo>();
			for (Object element : (Collection) newValue) {
				if ("DELETED".equals(((SuperPojo) element).getBeanStatus())) {
					filterObjs.add((SuperPojo) element);
				}
			}

			for (SuperPojo element : filterObjs) {
				((Collection) newValue).remove(element);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private List getDeleteList(Object newValue, List oldValue, boolean fullyMerge) {
		if (fullyMerge) {
			List deleteList = CollectionUtilities.substract(oldValue, (List) newValue);
			for (Object element : deleteList) {
				((SuperPojo) element).setBeanStatus("DELETED");
			}
			return deleteList;
		} else {
			return new ArrayList();
		}
	}

	/**
	 * Sets the back-reference from subObj to masterObj. Any failure is only logged, so a missing
	 * mappedBy property leaves the child unbound without error.
	 */
	private void bind(Object masterObj, Object subObj, boolean many2many, String mappedBy) {
		// 在子对象中找到对应属性，建立绑定
		Class subClazz = ClassUtilities.getCanonicalClazz(subObj.getClass());
		Class masterClazz = ClassUtilities.getCanonicalClazz(masterObj.getClass());
		try {
			if (masterObj instanceof SuperPojo && subObj instanceof SuperPojo) {
				List<String> modifiedFields = ((SuperPojo) masterObj).getModifiedFields();
				// A master under full merge passes "*" on only to children whose own
				// modified-field list is already non-empty.
				if (modifiedFields != null && modifiedFields.contains("*")) {
					if (!CollectionUtils.isEmpty(((SuperPojo) subObj).getModifiedFields())) {
						((SuperPojo) subObj).getModifiedFields().add("*");
					}
				}
			}
			if (many2many) {
				DataEntityMeta subClazzMeta = dataDictionaryManager.getEntityMetaByClazz(subClazz);
				List<String> many2ManyEntities = subClazzMeta.getMany2Many();
				for (String entityProperty : many2ManyEntities) {
					// The first many-to-many property on the child whose element type is exactly
					// the master's canonical class receives the master, and its list is created if
					// null.
					if (ClassUtilities.getCollectionComponentType(subClazz, entityProperty) == masterClazz) {
						List masterList = (List) ClassUtilities.getPropertyValue(subObj, entityProperty);
						if (masterList == null) {
							masterList = new ArrayList();
							ClassUtilities.setPropertyValue(subObj, entityProperty, masterList);
						}
						masterList.add(masterObj);
						break;
					}
				}
			} else {
				// 找到对应的propertyName
				ClassUtilities.setPropertyValue(subObj, mappedBy, masterObj);
			}
		} catch (Exception e) {
			tracer.logError(masterClazz.getSimpleName() + " is not found in " + subClazz + ".");
		}
	}

	@SuppressWarnings("rawtypes")
	private List<String> getUnderlyingRelations(Class master) {
		List<String> relations = new ArrayList<String>();
		DataEntityMeta dataEntityMeta = dataDictionaryManager.getEntityMetaByClazz(ClassUtilities.getCanonicalClazz(master));
		relations.addAll(dataEntityMeta.getByReferenceOne2One());
		relations.addAll(dataEntityMeta.getByValueOne2One());
		// ignore many2one
		relations.addAll(dataEntityMeta.getOne2Many());
		relations.addAll(dataEntityMeta.getMany2Many());

		return relations;
	}

	// -------------setters--------------------------
	public void setPersistenceManager(PersistenceManager persistenceManager) {
		this.persistenceManager = persistenceManager;
	}

	public void setQueryManager(QueryManager queryManager) {
		this.queryManager = queryManager;
	}

	public void setTracer(TraceProducer tracer) {
		this.tracer = tracer;
	}

	public void setDataDictionaryManager(DataDictionaryManager dataDictionaryManager) {
		this.dataDictionaryManager = dataDictionaryManager;
	}

	public void setDaoQueryHelper(DAOQueryHelper daoQueryHelper) {
		this.daoQueryHelper = daoQueryHelper;
	}

	public void setDaoInterceptorManager(DAOInterceptorManager daoInterceptorManager) {
		this.daoInterceptorManager = daoInterceptorManager;
	}

	/**
	 * With the default false, find passes true as the third argument to queryManager.find.
	 */
	public void setEvictPojo(boolean evictPojo) {
		this.evictPojo = evictPojo;
	}

	/**
	 * find needs this set even for tables without a checkpoint, because existCheckpoint is called
	 * on every cache miss path.
	 */
	public void setEhCacheManager(CacheManager ehCacheManager) {
		this.ehCacheManager = ehCacheManager;
	}

}
