// Stand-in for Retrofit 1's annotation (the app uses a modified Retrofit 1 that no registry serves).
package retrofit.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/** The parameter is the request body. */
@Documented
@Target(PARAMETER)
@Retention(RUNTIME)
public @interface Body {
}
