package es.zensavia.transport;

/**
 * The class whose single instance {@link JHolder} holds.
 */
final class j {

    private j() {
    }

    j(byte unused) {
        this();
    }
}
