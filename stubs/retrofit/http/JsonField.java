// Stand-in for the modified Retrofit 1's annotation (no registry serves that Retrofit).
package retrofit.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/** The parameter is one field of a JSON body; the request interceptor builds that body. */
@Documented
@Target(PARAMETER)
@Retention(RUNTIME)
public @interface JsonField {
    String value();
}
