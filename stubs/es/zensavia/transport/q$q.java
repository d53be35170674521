// Stand-in: the real class decodes the project's hidden strings. This one decodes nothing and
// hands its argument back unchanged; the encoded arguments are empty and stay so.
package es.zensavia.transport;

final class q$q {

    private q$q() {
    }

    static String O(final String s) {
        return s;
    }
}
