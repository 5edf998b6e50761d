package evdalio.framework.crud;

import java.util.List;

import evdalio.framework.crud.exception.CrudApplicationException;
import evdalio.framework.crud.exception.CrudRuntimeException;

/**
 * 批量处理业务对象服务
 *
 * @param <T>
 */
public interface GenericBatchCrudService<T> {

	/**
	 * Loads the objects whose stored columns equal the criteria's non-null columns.
	 */
	List<T> loadList(String domain, T criteria) throws CrudApplicationException, CrudRuntimeException;

	/**
	 * Inserts, updates or deletes each object according to its beanStatus.
	 */
	void update(List<T> details) throws CrudApplicationException, CrudRuntimeException;
}
