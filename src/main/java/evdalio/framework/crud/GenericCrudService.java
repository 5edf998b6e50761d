package evdalio.framework.crud;

import evdalio.framework.crud.exception.CrudApplicationException;
import evdalio.framework.crud.exception.CrudRuntimeException;

/**
 * Generic CRUD service for one domain object and the relations it owns.
 *
 * @param <T>
 */
public interface GenericCrudService<T> {

	T create(T domain) throws CrudApplicationException, CrudRuntimeException;

	T find(T domain) throws CrudApplicationException, CrudRuntimeException;

	void update(T domain) throws CrudApplicationException, CrudRuntimeException;

	void merge(T domain) throws CrudApplicationException, CrudRuntimeException;

	void delete(T domain) throws CrudApplicationException, CrudRuntimeException;

	void save(T domain) throws CrudApplicationException, CrudRuntimeException;
}
