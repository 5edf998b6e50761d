// Stand-in for the evdalio core, written for this project: a getter whose value is generated when it is null.
// An empty generator stamps the time; otherwise it names the numbering service, and key the counter.
package evdalio.core.datadict.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AutoGenerator {

	String generator() default "";

	String key() default "";
}
