// Stand-in for the evdalio core, written for this project: traces go to standard error.
package evdalio.core.trace;

public class TraceProducer {

	public void logError(String message) {
		System.err.println(message);
	}
}
