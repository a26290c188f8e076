// Stand-in for Retrofit 1's type (the app uses a modified Retrofit 1 that no registry serves).
package retrofit.converter;

import java.lang.reflect.Type;

import retrofit.mime.TypedInput;

/** Turns a response body into an object of the declared type. */
public interface Converter {
    Object fromBody(TypedInput body, Type type) throws ConversionException;
}
