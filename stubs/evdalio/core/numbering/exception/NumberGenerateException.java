// Stand-in for the evdalio core, written for this project.
package evdalio.core.numbering.exception;

public class NumberGenerateException extends Exception {

	private static final long serialVersionUID = 1L;

	public NumberGenerateException(String message) {
		super(message);
	}
}
