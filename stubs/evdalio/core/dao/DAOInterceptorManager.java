// Stand-in for the evdalio core, written for this project: runs the matching hook of every registered interceptor.
package evdalio.core.dao;

import java.util.ArrayList;
import java.util.List;

import evdalio.core.dao.exception.DAOException;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class DAOInterceptorManager {

	private List<DAOInterceptor> interceptors = new ArrayList<DAOInterceptor>();

	public void registerDefaultInterceptor(DAOInterceptor interceptor) {
		interceptors.add(interceptor);
	}

	public void runInterceptor(Object object, DAOOperation operation, DAOInterceptorType type) throws DAOException {
		boolean before = type == DAOInterceptorType.BEFORE;
		for (DAOInterceptor interceptor : interceptors) {
			switch (operation) {
			case INSERT:
				if (before) interceptor.beforeInsert(object); else interceptor.afterInsert(object);
				break;
			case UPDATE:
				if (before) interceptor.beforeUpdate(object); else interceptor.afterUpdate(object);
				break;
			case DELETE:
				if (before) interceptor.beforeDelete(object); else interceptor.afterDelete(object);
				break;
			default:
				if (before) interceptor.beforeFind(object); else interceptor.afterFind(object);
			}
		}
	}
}
