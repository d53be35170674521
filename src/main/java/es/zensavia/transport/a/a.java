package es.zensavia.transport.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The configuration values, read once from {@code a.properties} next to this class.
 */
public final class a {

    private static final a INSTANCE = new a();

    private final Properties values = new Properties();

    private a() {
        try (InputStream is = a.class.getResourceAsStream("a.properties")) {
            values.load(is);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** @return the shared configuration. */
    public static a b() {
        return INSTANCE;
    }

    /**
     * @param key the name of the value.
     * @return the value of that key, or null if it is not set.
     */
    public String getString(final String key) {
        return values.getProperty(key);
    }
}
