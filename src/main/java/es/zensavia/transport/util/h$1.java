package es.zensavia.transport.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Creates the document builders used to read the XML resources.
 */
public final class h$1 {

    private h$1() {
    }

    /**
     * @return a new namespace-aware document builder.
     * @throws ParserConfigurationException if no such builder can be made.
     */
    public static DocumentBuilder a() throws ParserConfigurationException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder();
    }
}
