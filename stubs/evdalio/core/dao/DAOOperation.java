// Stand-in for the evdalio core, written for this project.
package evdalio.core.dao;

public enum DAOOperation {
	INSERT, UPDATE, DELETE, FIND
}
