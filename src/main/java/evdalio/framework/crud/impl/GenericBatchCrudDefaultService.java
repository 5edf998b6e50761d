/*
 * Loads lists by example criteria and applies a batch of changed objects, choosing insert, update
 * or delete for each object from its bean status. Failures in both methods are logged with their
 * stack through the tracer and rethrown as CrudRuntimeException. The query manager, persistence
 * manager and tracer are injected through setters and must all be set before use.
 */
package evdalio.framework.crud.impl;

import java.util.List;

import evdalio.core.dao.PersistenceManager;
import evdalio.core.dao.QueryManager;
import evdalio.core.dao.exception.DAOException;
import evdalio.core.dao.exception.PersistenceException;
import evdalio.core.trace.TraceProducer;
import evdalio.core.utilities.ObjectUtilities;
import evdalio.core.utilities.bean.SuperPojo;
import evdalio.framework.crud.GenericBatchCrudService;
import evdalio.framework.crud.exception.CrudApplicationException;
import evdalio.framework.crud.exception.CrudRuntimeException;

import org.apache.commons.lang.StringUtils;

/**
 * 批量处理业务对象服务
 *
 * @param <T>
 */
public class GenericBatchCrudDefaultService<T> implements GenericBatchCrudService<T> {

	protected QueryManager queryManager;
	protected PersistenceManager persistenceManager;
	protected TraceProducer tracer;

	/**
	 * @see evdalio.framework.crud.GenericBatchCrudService#loadList(java.lang.String,
	 *      java.lang.Object)
	 */
	@Override
	public List<T> loadList(String domain, T criteria) throws CrudApplicationException, CrudRuntimeException {
		// A null criteria returns null, not an empty list, and no query is made.
		if (criteria != null) {
			try {
				return (List<T>) queryManager.findByAnyCriteria(criteria, null, false);
			} catch (DAOException e) {
				tracer.logError(ObjectUtilities.printExceptionStack(e));
				throw new CrudRuntimeException(e);
			}
		} else {
			return null;
		}
	}

	/**
	 * @see evdalio.framework.crud.GenericBatchCrudService#update(java.util.List)
	 */
	@Override
	public void update(List<T> details) throws CrudApplicationException, CrudRuntimeException {

		try {
			// Objects are handled one by one in list order; the first PersistenceException stops
			// the loop, and the objects before it have already been sent to the persistence
			// manager.
			for (T obj : details) {
				// Objects that are not a SuperPojo are skipped without notice.
				if (obj instanceof SuperPojo) {
					String status = ((SuperPojo) obj).getBeanStatus();
					// A null or empty status marks a new object to insert; "MODIFIED" updates,
					// "DELETED" deletes, and any other status leaves the object untouched.
					if (StringUtils.isEmpty(status)) {
						persistenceManager.insert(obj);
					} else {
						if ("MODIFIED".equals(status)) {
							persistenceManager.update(obj);
						} else if ("DELETED".equals(status)) {
							persistenceManager.delete(obj);
						}
					}
				}
			}
		} catch (PersistenceException e) {
			tracer.logError(ObjectUtilities.printExceptionStack(e));
			throw new CrudRuntimeException(e);
		}

	}

	public void setPersistenceManager(PersistenceManager persistenceManager) {
		this.persistenceManager = persistenceManager;
	}

	public void setQueryManager(QueryManager queryManager) {
		this.queryManager = queryManager;
	}

	/**
	 * @param tracer
	 *            the tracer to set
	 */
	public void setTracer(TraceProducer tracer) {
		this.tracer = tracer;
	}

}
