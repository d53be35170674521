package es.zensavia.transport;

/**
 * The owner that a {@link ResourceResolver} keeps.
 */
final class k {
}
