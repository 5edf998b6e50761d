// Stand-in for the evdalio core, written for this project.
package evdalio.core.utilities.collection;

public interface CollectionVistor {

	Object visit(Object element);
}
