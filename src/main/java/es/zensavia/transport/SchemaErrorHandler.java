package es.zensavia.transport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler of the schema factories: a warning is logged, an error or fatal error is thrown.
 */
public class SchemaErrorHandler implements ErrorHandler {

    private static final Logger LOG = LoggerFactory.getLogger(SchemaErrorHandler.class);

    @Override
    public void warning(final SAXParseException exception) {
        LOG.warn(exception.getMessage(), exception);
    }

    @Override
    public void error(final SAXParseException exception) throws SAXException {
        throw exception;
    }

    @Override
    public void fatalError(final SAXParseException exception) throws SAXException {
        throw exception;
    }
}
