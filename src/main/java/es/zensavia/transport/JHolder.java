package es.zensavia.transport;

/** Holds the single shared instance of {@link j}. */
final class JHolder {

    private static final j instance = new j((byte) 0);

    static j getInstance() {
        return instance;
    }
}
