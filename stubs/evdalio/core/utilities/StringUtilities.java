// Stand-in for the evdalio core, written for this project.
package evdalio.core.utilities;

import java.util.List;

public class StringUtilities {

	public static String combineString(List<String> strings, String separator) {
		return String.join(separator, strings);
	}
}
