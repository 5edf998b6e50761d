package evdalio.framework.crud.exception;

/**
 * An unchecked failure of a CRUD service.
 */
public class CrudRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CrudRuntimeException(Throwable cause) {
		super(cause);
	}

	public CrudRuntimeException(String message) {
		super(message);
	}
}
