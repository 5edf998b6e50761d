/*
 * The hooks the generic CRUD operations call around a whole create, update, delete or find, on top
 * of the per-row DAO hooks. The write hooks may throw PersistenceException and the find hooks
 * DAOException. The tests show that a DAOException from beforeGenericFind reaches the caller of
 * find as CrudRuntimeException.
 */
package evdalio.framework.crud;

import evdalio.core.dao.DAOInterceptor;
import evdalio.core.dao.exception.DAOException;
import evdalio.core.dao.exception.PersistenceException;

/**
 * A DAO interceptor with hooks for the generic CRUD operations.
 *
 * @param <T>
 */
public interface GenericPersistenceInterceptor<T> extends DAOInterceptor<T> {

	void beforeGenericCreate(T obj) throws PersistenceException;

	void afterGenericCreate(T obj) throws PersistenceException;

	void beforeGenericUpdate(T obj) throws PersistenceException;

	void afterGenericUpdate(T obj) throws PersistenceException;

	void beforeGenericDelete(T obj) throws PersistenceException;

	void afterGenericDelete(T obj) throws PersistenceException;

	void beforeGenericFind(T obj) throws DAOException;

	void afterGenericFind(T obj) throws DAOException;
}
