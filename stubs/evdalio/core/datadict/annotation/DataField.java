// Stand-in for the evdalio core, written for this project: a getter's data dictionary settings, its adviser
// text (such as "spread:channels") and whether cascading finds skip it.
package evdalio.core.datadict.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DataField {

	String adviser() default "";

	boolean disableQuery() default false;
}
