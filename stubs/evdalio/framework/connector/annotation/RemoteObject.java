// Stand-in for the evdalio connector, written for this project: marks a service the kernel exposes to remote callers.
package evdalio.framework.connector.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RemoteObject {
}
