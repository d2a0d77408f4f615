/*
 * Static forwarders that wrap an IOException as unchecked, read a ClassValue entry, or build a
 * StringJoiner, sharing no state.
 */
package retrofit2;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.StringJoiner;

public final class Platform$$ExternalSyntheticApiModelOutline0 {
    public static UncheckedIOException m(IOException iOException) {
        return new UncheckedIOException(iOException);
    }

    /**
     * ClassValue computes the value on first request for a class, then returns the cached one.
     */
    public static Object m(ClassValue<?> classValue, Class cls) {
        return classValue.get(cls);
    }

    public static StringJoiner m(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        return new StringJoiner(delimiter, prefix, suffix);
    }

    public static void m() {
    }
}
