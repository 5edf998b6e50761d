package evdalio.framework.crud.impl;

import evdalio.core.dao.exception.DAOException;
import evdalio.core.dao.exception.PersistenceException;
import evdalio.core.trace.TraceProducer;
import evdalio.core.utilities.ObjectUtilities;
import evdalio.framework.crud.GenericPersistenceInterceptor;

/**
 * Base with no-op hooks, so subclasses override only what they need. Here only the find hooks
 * forward to their generic counterparts; insert, update and delete do not.
 */
public class GenericInterceptorDefaultSupport<T> implements GenericPersistenceInterceptor<T> {	
	/**
	 * Whether generic find events are forwarded for the current thread.
	 */
	public static ThreadLocal<Boolean> genericEventFlags = new ThreadLocal<Boolean>();

	/**
	 * The tracer producer of this instance.
	 */
	protected TraceProducer tracer;

	@Override
	public void beforeGenericCreate(T obj) throws PersistenceException {
		// Simply does nothing by default.
	}

	@Override
	public void afterGenericCreate(T obj) throws PersistenceException {
		// Simply does nothing by default.
	}

	@Override
	public void beforeGenericUpdate(T obj) throws PersistenceException {
		// Simply does nothing by default.
	}

	@Override
	public void afterGenericUpdate(T obj) throws PersistenceException {
		// Simply does nothing by default.
	}

	@Override
	public void beforeGenericDelete(T obj) throws PersistenceException {
		// Simply does nothing by default.
	}

	@Override
	public void afterGenericDelete(T obj) throws PersistenceException {
		// Simply does nothing by default.
	}

	@Override
	public void beforeGenericFind(T obj) throws DAOException {
		// Simply does nothing by default.
	}

	@Override
	public void afterGenericFind(T obj) throws DAOException {
		// Simply does nothing by default.
	}

	@Override
	public void beforeInsert(T object) throws PersistenceException {
		// Simply does nothing by default.
	}

	@Override
	public void afterInsert(T object) throws PersistenceException {
		// Simply does nothing by default.
	}

	public void beforeUpdate(T object) throws PersistenceException {
		// Simply does nothing by default.
	}

	public void afterUpdate(T object) throws PersistenceException {
		// Simply does nothing by default.
	}

	public void beforeDelete(T object) throws PersistenceException {
		// Simply does nothing by default.
	}

	public void afterDelete(T object) throws PersistenceException {
		// Simply does nothing by default.
	}

	@Override
	public void beforeFind(T object) throws DAOException {
		// The flag is static and per thread, so it applies to every instance on this thread and to
		// no other thread.
		if (ObjectUtilities.booleanValueForBoolean(genericEventFlags.get()))
			beforeGenericFind(object);
	}

	@Override
	public void afterFind(T object) throws DAOException {
		// The flag is read again here, so changing it between the two find calls fires only one
		// generic hook of the pair.
		if (ObjectUtilities.booleanValueForBoolean(genericEventFlags.get()))
			afterGenericFind(object);
	}

	/**
	 * Sets the tracer producer of this instance.
	 * 
	 * @param tracer
	 *            The tracer producer of this instance.
	 */
	public void setTracer(TraceProducer tracer) {
		this.tracer = tracer;
	}
}
