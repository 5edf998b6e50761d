// Stand-in for the evdalio core, written for this project.
package evdalio.core.dao;

public enum DAOInterceptorType {
	BEFORE, AFTER
}
