// Stand-in for the evdalio core, written for this project: the hooks the DAO layer runs around each row.
package evdalio.core.dao;

import evdalio.core.dao.exception.DAOException;
import evdalio.core.dao.exception.PersistenceException;

public interface DAOInterceptor<T> {

	void beforeInsert(T object) throws PersistenceException;

	void afterInsert(T object) throws PersistenceException;

	void beforeUpdate(T object) throws PersistenceException;

	void afterUpdate(T object) throws PersistenceException;

	void beforeDelete(T object) throws PersistenceException;

	void afterDelete(T object) throws PersistenceException;

	void beforeFind(T object) throws DAOException;

	void afterFind(T object) throws DAOException;
}
