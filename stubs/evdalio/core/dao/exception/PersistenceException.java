// Stand-in for the evdalio core, written for this project.
package evdalio.core.dao.exception;

public class PersistenceException extends DAOException {

	private static final long serialVersionUID = 1L;

	public PersistenceException(String message) {
		super(message);
	}

	public PersistenceException(Throwable cause) {
		super(cause);
	}
}
