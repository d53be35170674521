package es.zensavia.transport.g;

/**
 * Anchor class next to which the XSD resources are looked up.
 */
public class a {
}
