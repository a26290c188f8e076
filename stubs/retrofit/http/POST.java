// Stand-in for Retrofit 1's annotation (the app uses a modified Retrofit 1 that no registry serves).
package retrofit.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/** Sends the call as an HTTP POST to the endpoint plus this path. */
@Documented
@Target(METHOD)
@Retention(RUNTIME)
public @interface POST {
    String value();
}
