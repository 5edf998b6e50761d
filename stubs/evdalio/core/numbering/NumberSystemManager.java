// Stand-in for the evdalio core, written for this project: one counter in memory per numbering id.
package evdalio.core.numbering;

import java.util.HashMap;
import java.util.Map;

import evdalio.core.numbering.exception.NumberGenerateException;

public class NumberSystemManager {

	private Map<String, Long> counters = new HashMap<String, Long>();

	/**
	 * Returns the counter's next number as a java.lang.Long, java.lang.Integer or java.lang.String.
	 */
	public synchronized Object generateNumber(String numberingId, String typeName, Object dto, boolean isCreate)
			throws NumberGenerateException {
		if (!typeName.matches("java\\.lang\\.(Long|Integer|String)")) {
			throw new NumberGenerateException("Cannot number a " + typeName + " (" + numberingId + ")");
		}
		Long number = counters.merge(numberingId, 1L, Long::sum);
		return typeName.endsWith("Long") ? number : typeName.endsWith("Integer") ? (Object) number.intValue() : number.toString();
	}
}
