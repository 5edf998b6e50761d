// Stand-in for the evdalio core, written for this project.
package evdalio.core.utilities;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import evdalio.core.utilities.collection.CollectionVistor;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class CollectionUtilities {

	/**
	 * Visits each element of a collection or an array.
	 */
	public static void visitCollection(Object collection, CollectionVistor visitor) {
		if (collection instanceof Collection) {
			for (Object element : (Collection) collection) {
				visitor.visit(element);
			}
		} else if (collection != null && collection.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(collection); i++) {
				visitor.visit(Array.get(collection, i));
			}
		}
	}

	/**
	 * Returns a new list of the elements of a that b does not contain.
	 */
	public static List substract(List a, List b) {
		List result = new ArrayList(a);
		result.removeIf(b::contains);
		return result;
	}
}
