package retrofit2;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.StringJoiner;

/**
 * Each method forwards one call unchanged, and m() does nothing.
 */
public final class Platform$$ExternalSyntheticApiModelOutline0 {
    public static UncheckedIOException m(IOException iOException) {
        return new UncheckedIOException(iOException);
    }

    public static Object m(ClassValue<?> classValueCtorCache$cache$1, Class cls) {
        return classValueCtorCache$cache$1.get(cls);
    }

    /**
     * The arguments are delimiter, prefix and suffix, in that order.
     */
    public static StringJoiner m(CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3) {
        return new StringJoiner(charSequence, charSequence2, charSequence3);
    }

    public static void m() {
    }
}
