// Stand-in for the evdalio core, written for this project: marks a class whose calls the kernel runs in a transaction.
package evdalio.core.dao;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Transactional {
}
