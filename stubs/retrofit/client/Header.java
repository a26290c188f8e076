// Stand-in for Retrofit 1's type (the app uses a modified Retrofit 1 that no registry serves).
package retrofit.client;

/** One HTTP header. */
public final class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
