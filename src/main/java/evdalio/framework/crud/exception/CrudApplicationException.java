package evdalio.framework.crud.exception;

/**
 * A checked failure of a CRUD service that the caller is expected to handle.
 */
public class CrudApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public CrudApplicationException(Throwable cause) {
		super(cause);
	}
}
