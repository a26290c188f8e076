// Stand-in for Retrofit 1's type (the app uses a modified Retrofit 1 that no registry serves).
package retrofit.converter;

/** A response body could not be turned into the declared type. */
public class ConversionException extends Exception {
    public ConversionException(Throwable cause) {
        super(cause);
    }
}
