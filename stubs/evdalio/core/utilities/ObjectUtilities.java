// Stand-in for the evdalio core, written for this project.
package evdalio.core.utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ObjectUtilities {

	public static String printExceptionStack(Throwable e) {
		StringWriter stack = new StringWriter();
		e.printStackTrace(new PrintWriter(stack));
		return stack.toString();
	}

	public static boolean booleanValueForBoolean(Boolean value) {
		return value != null && value;
	}
}
