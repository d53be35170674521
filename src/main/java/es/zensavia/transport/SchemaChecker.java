/*
 * Validates XML, given as a DOM tree or as a stream, against an XSD read from a classpath
 * resource, and loads a list of named resources into maps. Both validate methods open the resource
 * named by activeResource, cut it to start at its first '<', compile it and run a Validator. The
 * Document form then checks one element's text against a configured value, but only while
 * activeKey and pendingKey differ; activate() makes the pending pair current for later calls. Many
 * library calls go through private static wrappers that link a call site on first use via
 * bootstrap and cache it, or its linkage error, in the shared Linkage cell table.
 */
package es.zensavia.transport;

import es.zensavia.transport.g.a;
import es.zensavia.transport.util.h$1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stax.StAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SchemaChecker {

    private static final Logger LOG = LoggerFactory.getLogger(SchemaChecker.class);

    public static long timeoutSeconds = 120;

    // Clave y ruta del recurso XSD vigente
    private String activeKey = q$q.O("");
    /**
     * Built once at construction from activeKey's initial value; activate() replaces both fields
     * together so the key and the resource path stay paired.
     */
    private String activeResource = new StringBuilder().append(activeKey).append(q$q.O("")).toString();
    // Clave y ruta de los nuevos recursos XSD a activar
    private String pendingKey = q$q.O("");
    /**
     * Read only by activate() and by the key comparison in validate(Document); nothing in this
     * class assigns the pending fields after construction, so calling activate() again changes
     * nothing.
     */
    private String pendingResource = new StringBuilder().append(pendingKey).append(q$q.O("")).toString();

    // Ruta base y nombres de los recursos
    private static String basePath = q$q.O("");
    /**
     * Both loaders walk this array in order and use each entry as a map key, so a repeated name
     * would keep only the last value read for it.
     */
    private static String[] resourceNames = {
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O(""),
            q$q.O("")
    };

    /**
     * Valida un XML contra el XSD vigente (activeResource).
     * Si la validación es exitosa y la clave vigente difiere de la pendiente, se compara el valor del
     * elemento esperado del XML contra el obtenido de la configuración.
     * Si hubiera discrepancia, se lanza IllegalArgumentException.
     *
     * @param xml Documento XML a validar.
     * @throws IllegalArgumentException si el XML no se valida o si el valor no coincide.
     * @throws IOException              si ocurre un error al cerrar el recurso XSD.
     */
    public final void validate(final Document xml) throws IllegalArgumentException, IOException {
        // Obtención del contenido actual del XSD vigente
        try (final InputStream inputStreamXsd = openResource(a.class,activeResource)) {
            // Set only on the SchemaFactory, so it sees errors raised while compiling the XSD; the
            // Validator gets no handler, and by the javax.xml.validation default it then throws on
            // errors and ignores warnings.
            final SchemaErrorHandler errorHandler = new SchemaErrorHandler();
            // Validación del XML contra el XSD
            try (final InputStreamReader reader = new InputStreamReader(trimToXml(inputStreamXsd), StandardCharsets.UTF_8)) {
                // Supplying characters through a Reader means the parser does not pick an encoding
                // itself; the text was already decoded as UTF-8 by trimToXml and the reader.
                final StreamSource xsdSource = new StreamSource(reader);
                // The in-memory tree is validated directly, without serialising and reparsing it.
                final DOMSource xmlDom = new DOMSource(xml);
                final SchemaFactory sf = newSchemaFactory(q$q.O(""));
                sf.setErrorHandler(errorHandler);
                final Schema schema = compileSchema(sf, xsdSource);
                final Validator validator = newValidator(schema  );
                try {
                    // Only failures of the document against the schema land in the catch below;
                    // problems compiling the XSD or reading it reach the outer catch instead, so
                    // callers can tell bad input from a bad schema.
                    validateSource(validator, xmlDom);
                    LOG.debug(q$q.O(""));
                } catch (SAXException e) {
                    LOG.error(q$q.O(""));
                    // IllegalArgumentException is unchecked and matches neither SAXException nor
                    // IOException, so the enclosing catch lets it through unchanged.
                    throw new IllegalArgumentException(e);
                }
            } catch (SAXException | IOException e) {
                // Also receives an IOException thrown while closing the reader, since
                // try-with-resources reports close failures to its own catch clauses.
                LOG.error(q$q.O(""));
                throw new RuntimeException(e);
            }
        }
        // Con la clave vigente igual a la pendiente no se compara el valor configurado
        if (equalsText(activeKey, pendingKey)) {
            return;
        }
        // Reached only after schema validation passed, so even when the keys are equal the XSD
        // check has already been applied.
        final es.zensavia.transport.a.a config = es.zensavia.transport.a.a.b();
        final String expected = config.getString(q$q.O(""));
        // A namespace-aware lookup; nodes built without namespace support have a null local name
        // and would not match here.
        final NodeList nodes = xml.getElementsByTagNameNS(q$q.O(""), q$q.O(""));
        final int length = nodes.getLength();
        // Exactly one element is required: none gives a message ending in 0, two occurrences one
        // ending in 2.
        if (length != 1) {
            throw new IllegalArgumentException(new StringBuilder(q$q.O("")).append(length).toString());
        }
        final Node node = nodes.item(0);
        final String textContent = node.getTextContent();
        // Null text skips matchesText and falls to the throw, where StringBuilder.append writes
        // the word null into the message.
        if (textContent != null && matchesText(textContent, expected)) {
            return;
        }
        // The message embeds the found text and the expected value between fixed fragments.
        throw new IllegalArgumentException(new StringBuilder(q$q.O("")).append(textContent)
                .append(q$q.O("")).append(expected).append(q$q.O("")).toString());
    }

    /**
     * Valida un XML leído de un stream contra el XSD vigente (activeResource).
     *
     * @param xml Stream con el XML a validar.
     * @throws IllegalArgumentException si el XML no se valida.
     * @throws IOException              si ocurre un error al cerrar el recurso XSD.
     */
    public final void validate(final InputStream xml) throws IllegalArgumentException, IOException {
        // Obtención del contenido actual del XSD vigente
        try (final InputStream inputStreamXsd = openResource(a.class,activeResource)) {
            // Same handler arrangement as the Document form: it watches schema compilation only,
            // not the validation run.
            final SchemaErrorHandler errorHandler = new SchemaErrorHandler();
            // Validación del XML contra el XSD
            try (final InputStreamReader reader = new InputStreamReader(trimToXml(inputStreamXsd), StandardCharsets.UTF_8)) {
                final StreamSource xsdSource = new StreamSource(reader);
                final SchemaFactory sf = newSchemaFactory2(q$q.O(""));
                sf.setErrorHandler(errorHandler);
                final Schema schema = compileSchema2(sf, xsdSource);
                final Validator validator = newValidator2(schema );
                // Linked through its own cell, separate from the one used by any other wrapper.
                XMLInputFactory factory = newXmlInputFactory();
                // Must be set before createStreamReader, because a reader takes the factory's
                // settings when it is made.
                factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                // The caller's stream is read here but never closed by this method, so the caller
                // keeps ownership of it.
                final XMLStreamReader xmlReader = createStreamReader(factory, xml);
                try {
                    // StAXSource requires the reader to be at START_DOCUMENT or START_ELEMENT,
                    // which holds for a freshly created reader.
                    validateStax(validator, new StAXSource(xmlReader));
                    LOG.debug(q$q.O(""));
                } catch (SAXException e) {
                    LOG.error(q$q.O(""));
                    throw new IllegalArgumentException(e);
                } finally {
                    // Per the StAX contract, closing the XMLStreamReader frees parser resources
                    // but does not close the underlying input stream.
                    xmlReader.close();
                }
            } catch (SAXException | XMLStreamException | IOException e) {
                // XMLStreamException from creating or closing the reader ends up here and is
                // rethrown as RuntimeException, like schema compilation errors.
                LOG.error(q$q.O(""));
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Extrae la porción del XSD a partir de la primera etiqueta de apertura encontrada.
     *
     * @param inputStreamXsd InputStream del XSD completo.
     * @return InputStream con el contenido XSD trimmed.
     * @throws IOException si ocurre un error al leer el stream.
     */
    private static InputStream trimToXml(final InputStream inputStreamXsd) throws IOException {
        // Buffers the whole resource in memory as UTF-8 text; the input stream is not closed here,
        // the caller's try-with-resources does that.
        final String xsdContent = IOUtils.toString(inputStreamXsd, StandardCharsets.UTF_8);
        final int index = xsdContent.indexOf('<');
        // Example: text starting with a newline and two spaces before '<xs:schema' gives index 3,
        // so the copy starts at '<'; if there is no '<' at all, index is -1 and substring throws
        // StringIndexOutOfBoundsException.
        final String trimmedContent = index == 0 ? xsdContent : xsdContent.substring(index);
        // Re-encoded as UTF-8 to match the InputStreamReader charset used by both validate
        // methods.
        return new ByteArrayInputStream(trimmedContent.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * En este método se cambia el recurso activo por el nuevo, no actualiza el recurso en el directorio.
     */
    public final void activate() {
        // From the next call on, activeKey equals pendingKey, so validate(Document) stops
        // comparing the configured value; the XSD on the classpath is left as it is.
        this.activeKey = this.pendingKey;
        this.activeResource = this.pendingResource;
    }

    /**
     * Returns the raw text lines of every named resource, keyed by the bare name without basePath;
     * HashMap gives no iteration order.
     */
    public static Map<String, List<String>> loadResources() throws IOException {
        final Map<String, List<String>> map = new HashMap<>();

        for (final String name : resourceNames) {
            // Each stream is closed by try-with-resources right after its lines are read, before
            // the next resource is opened.
            try (final InputStream is = openResource(p.class, new StringBuilder().append(basePath).append(name).toString())) {
                // readLines splits on line terminators and drops them from each entry.
                final List<String> lines = IOUtils.readLines(is, StandardCharsets.UTF_8);
                map.put(name, lines);
            }
        }
        return map;
    }

    /**
     * Builds a name-to-value map: three names get a fixed value without opening their resource,
     * every other resource is parsed as XML and contributes one element's text.
     */
    public static Map<String, String> loadValues() throws IOException, ParserConfigurationException, SAXException {
        final Map<String, String> map = new HashMap<>();
        for (final String name : resourceNames) {
            // Tres recursos tienen un valor fijo; el resto se lee del propio recurso
            int index = -1;
            // The hash only narrows the candidates; the equality check confirms the name, so an
            // unrelated name with the same hash still falls through with -1.
            switch (hashOf(name)) {
                case 363227817:
                    if (equalsText2(name, b$i.y(""))) {
                        index = 1;
                    }
                    break;
                case 426014053:
                    if (equalsText3(name, b$i.y(""))) {
                        index = 2;
                    }
                    break;
                case 464124040:
                    if (equalsText4(name, b$i.y(""))) {
                        index = 0;
                    }
                    break;
                default:
                    break;
            }
            final String value;
            switch (index) {
                case 0:
                    value = b$i.y("");
                    break;
                case 1:
                    value = b$i.y("");
                    break;
                case 2:
                    value = b$i.y("");
                    break;
                default:
                    // Both streams are closed in reverse order; trimmedIs is an in-memory copy, so
                    // the real resource is released by closing resourceStream.
                    try (final InputStream resourceStream = openResource(p.class,
                            new StringBuilder().append(basePath).append(name).toString());
                         final InputStream trimmedIs =  trimToXml(resourceStream)) {
                        final DocumentBuilder db =  h$1.a();
                        final Document doc = parseDocument(db, trimmedIs);
                        // Only the first matching element is used; with no match, item(0) returns
                        // null and getTextContent throws NullPointerException, which leaves this
                        // method.
                        final NodeList nodes = doc.getElementsByTagNameNS(b$i.y(""),b$i.y(""));
                        value = nodes.item(0).getTextContent();
                    }
                    break;
            }
            // Keyed by the bare name, matching the keys produced by loadResources.
            map.put(name, value);
        }
        return map;
    }


    /**
     * getResourceAsStream resolves the name relative to clazz's package unless it starts with '/',
     * and returns null when nothing is found; the result is passed to the tbt.vhh.p constructor as
     * is.
     */
    static InputStream openResource(final Class<?> clazz, final String name) {
        return new tbt.vhh.p(clazz.getResourceAsStream(name));
    }

    // Método de arranque de las llamadas dinámicas: descifra el descriptor con la clave del nombre y enlaza el método
    private static Object bootstrap(Object lookup, Object name, Object type, Object descriptor) {
        // state is set to 2 before any work, so an exception triggers continue, the loop condition
        // fails and a BootstrapMethodError without cause is thrown; success returns a
        // ConstantCallSite whose target never changes.
        int state = 0;
        while (state == 0) {
            MethodHandle handle;
            try {
                state = 2;
                int h0 = 0;
                int h1 = 0;
                int h2 = 0;
                int h3 = 0;
                int[] key = new int[4];
                char[] keyChars = name instanceof char[] ? (char[]) name : ((String) name).toCharArray();
                // The first eight characters of name form four 32-bit key words, odd character in
                // the high half; for example 'A' then 'B' give key[0] = 0x00420041. A name shorter
                // than eight characters throws an index error, ending in BootstrapMethodError.
                key[0] = keyChars[1] << 16 | keyChars[0];
                key[1] = keyChars[3] << 16 | keyChars[2];
                key[2] = keyChars[5] << 16 | keyChars[4];
                key[3] = keyChars[7] << 16 | keyChars[6];
                // A String is copied by toCharArray, but a char[] argument is overwritten in
                // place.
                char[] chars = descriptor instanceof char[] ? (char[]) descriptor : ((String) descriptor).toCharArray();
                int length = chars.length;
                for (int i = 0; i < length; i++) {
                    // Cada ocho caracteres se regeneran las cuatro palabras del flujo de clave
                    if (i % 8 == 0) {
                        // Forty-eight rounds mix the pairs h0/h1 and h2/h3 with key[round % 4]
                        // plus the round number; the h values are never reset, so each block of
                        // eight characters depends on all earlier blocks, and int overflow simply
                        // wraps.
                        for (int round = 0; round <= 47; round++) {
                            h1 += h0 + (h0 << 6 ^ h0 >> 8) + (key[round % 4] + round);
                            h0 += h1 + (h1 << 6 ^ h1 >> 8) + (key[round % 4] + round);
                            h3 += h2 + (h2 << 6 ^ h2 >> 8) + (key[round % 4] + round);
                            h2 += h3 + (h3 << 6 ^ h3 >> 8) + (key[round % 4] + round);
                        }
                    }
                    // Positions 0 and 4 take the high half of h0, 1 and 5 the low half of h1, 2
                    // and 6 the high half of h2, 3 and 7 the low half of h3, since the char cast
                    // keeps 16 bits; for example i = 9 uses the low half of h1 from the second
                    // regeneration.
                    switch (i % 8) {
                        case 0:
                            chars[i] = (char) (h0 >> 16 ^ chars[i]);
                            break;
                        case 1:
                            chars[i] = (char) (h1 ^ chars[i]);
                            break;
                        case 2:
                            chars[i] = (char) (h2 >> 16 ^ chars[i]);
                            break;
                        case 3:
                            chars[i] = (char) (h3 ^ chars[i]);
                            break;
                        case 4:
                            chars[i] = (char) (h0 >> 16 ^ chars[i]);
                            break;
                        case 5:
                            chars[i] = (char) (h1 ^ chars[i]);
                            break;
                        case 6:
                            chars[i] = (char) (h2 >> 16 ^ chars[i]);
                            break;
                        case 7:
                            chars[i] = (char) (h3 ^ chars[i]);
                            break;
                        default:
                            break;
                    }
                }
                // Formato: tipo de llamada, longitud y nombre de la clase, longitud y nombre del método, descriptor
                Class<?> clazz = Class.forName(new String(chars, 2, chars[1]));
                MethodHandle target;
                // The kind character selects a static lookup; any other value is treated as an
                // instance method, whose receiver becomes the handle's first parameter.
                switch (chars[0]) {
                    case '\u00b8':
                        target = ((MethodHandles.Lookup) lookup)
                                .findStatic(clazz, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                chars.length - (chars[1] + chars[chars[1] + 2] + 3)), SchemaChecker.class.getClassLoader()));
                        break;
                    default:
                        target = ((MethodHandles.Lookup) lookup)
                                .findVirtual(clazz, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                chars.length - (chars[1] + chars[chars[1] + 2] + 3)), SchemaChecker.class.getClassLoader()));
                        break;
                }
                // Adapts the found handle to the Object-typed signature requested by the wrapper;
                // an incompatible pair throws here and ends as BootstrapMethodError.
                handle = target.asType((MethodType) type);
            } catch (Exception e) {
                continue;
            }
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Shares cell 1 across all wrappers; a reflective failure is turned into a LinkageError by
     * failure() and stored, so every later call rethrows that same error.
     */
    private static MethodHandle bootstrapHandle(){
        Linkage linkage = Linkage.cells.get(1);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(SchemaChecker.class, "bootstrap",
                        MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class)), null);
            } catch(ReflectiveOperationException error){
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch(LinkageError error){
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Each wrapper owns a fixed cell index; the first call links through Linkage.site and later
     * calls reuse the stored site, or rethrow its stored error via get(). invokeExact demands that
     * the cast and argument types match the MethodType exactly, so changing one without the other
     * throws WrongMethodTypeException.
     */
    private static SchemaFactory newSchemaFactory(Object standard){
        Linkage linkage = Linkage.cells.get(8);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(SchemaFactory.class, Object.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(8, null, error);
            }
        }
        try{ return (SchemaFactory)((CallSite)linkage.get()).getTarget().invokeExact(standard); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    /**
     * Cell 9, signature (Object) returning Validator; the schema argument becomes the handle's
     * first parameter.
     */
    private static Validator newValidator(Object schema){
        Linkage linkage = Linkage.cells.get(9);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(Validator.class, Object.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(9, null, error);
            }
        }
        try{ return (Validator)((CallSite)linkage.get()).getTarget().invokeExact(schema); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    /**
     * Cell 10; a SAXException thrown by the target passes through pass() unchanged, which is why
     * it is declared here.
     */
    private static Schema compileSchema(Object factory, Object source) throws SAXException {
        Linkage linkage = Linkage.cells.get(10);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(Schema.class, Object.class, Object.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(10, null, error);
            }
        }
        try{ return (Schema)((CallSite)linkage.get()).getTarget().invokeExact(factory, source); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    /**
     * Cell 11, void result; SAXException and IOException from validation reach validate(Document)
     * unchanged.
     */
    private static void validateSource(Object validator, Object source) throws SAXException, IOException {
        Linkage linkage = Linkage.cells.get(11);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(void.class, Object.class, Object.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(11, null, error);
            }
        }
        try{ ((CallSite)linkage.get()).getTarget().invokeExact(validator, source); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    /**
     * Cell 20; the boolean result decides whether validate(Document) returns early.
     */
    private static boolean equalsText(Object primary, Object secondary){
        Linkage linkage = Linkage.cells.get(20);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(boolean.class, Object.class, Object.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(20, null, error);
            }
        }
        try{ return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(primary, secondary); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    /**
     * Cell 23; only reached with non-null text, and its result decides between returning and
     * throwing.
     */
    private static boolean matchesText(Object primary, Object secondary){
        Linkage linkage = Linkage.cells.get(23);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(boolean.class, Object.class, Object.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(23, null, error);
            }
        }
        try{ return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(primary, secondary); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    /**
     * Cell 30, linked independently of cell 8 even though the signature is the same.
     */
    private static SchemaFactory newSchemaFactory2(Object standard){
        Linkage linkage = Linkage.cells.get(30);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(SchemaFactory.class, Object.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(30, null, error);
            }
        }
        try{ return (SchemaFactory)((CallSite)linkage.get()).getTarget().invokeExact(standard); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    /**
     * Cell 31; separate from the Validator wrapper used by validate(Document).
     */
    private static Validator newValidator2(Object schema){
        Linkage linkage = Linkage.cells.get(31);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(Validator.class, Object.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(31, null, error);
            }
        }
        try{ return (Validator)((CallSite)linkage.get()).getTarget().invokeExact(schema); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    /**
     * Cell 32; used only by the stream form of validate.
     */
    private static Schema compileSchema2(Object factory, Object source) throws SAXException {
        Linkage linkage = Linkage.cells.get(32);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(Schema.class, Object.class, Object.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(32, null, error);
            }
        }
        try{ return (Schema)((CallSite)linkage.get()).getTarget().invokeExact(factory, source); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    /**
     * Cell 33; XMLStreamException from the target propagates unchanged through pass().
     */
    private static XMLStreamReader createStreamReader(Object factory, Object input) throws XMLStreamException {
        Linkage linkage = Linkage.cells.get(33);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(XMLStreamReader.class, Object.class, Object.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(33, null, error);
            }
        }
        try{ return (XMLStreamReader)((CallSite)linkage.get()).getTarget().invokeExact(factory, input); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    /**
     * Cell 34; the only wrapper with no arguments, so its MethodType lists just the return type.
     */
    private static XMLInputFactory newXmlInputFactory(){
        Linkage linkage = Linkage.cells.get(34);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(XMLInputFactory.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(34, null, error);
            }
        }
        try{ return (XMLInputFactory)((CallSite)linkage.get()).getTarget().invokeExact(); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    /**
     * Cell 35; runs validation over the StAX source.
     */
    private static void validateStax(Object validator, Object source) throws SAXException, IOException {
        Linkage linkage = Linkage.cells.get(35);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(void.class, Object.class, Object.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(35, null, error);
            }
        }
        try{ ((CallSite)linkage.get()).getTarget().invokeExact(validator, source); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    /**
     * Cell 50; the int result feeds the switch in loadValues, whose case constants must agree with
     * it.
     */
    private static int hashOf(Object key){
        Linkage linkage = Linkage.cells.get(50);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(int.class, Object.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(50, null, error);
            }
        }
        try{ return (int)((CallSite)linkage.get()).getTarget().invokeExact(key); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    /**
     * Cell 51; confirms the first candidate name after a hash match.
     */
    private static boolean equalsText2(Object primary, Object secondary){
        Linkage linkage = Linkage.cells.get(51);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(boolean.class, Object.class, Object.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(51, null, error);
            }
        }
        try{ return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(primary, secondary); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    /**
     * Cell 52; confirms the second candidate name.
     */
    private static boolean equalsText3(Object primary, Object secondary){
        Linkage linkage = Linkage.cells.get(52);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(boolean.class, Object.class, Object.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(52, null, error);
            }
        }
        try{ return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(primary, secondary); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    /**
     * Cell 53; confirms the third candidate name.
     */
    private static boolean equalsText4(Object primary, Object secondary){
        Linkage linkage = Linkage.cells.get(53);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(boolean.class, Object.class, Object.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(53, null, error);
            }
        }
        try{ return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(primary, secondary); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    /**
     * Cell 57; parse failures arrive as SAXException or IOException through pass().
     */
    private static Document parseDocument(Object builder, Object stream) throws SAXException, IOException {
        Linkage linkage = Linkage.cells.get(57);
        if(linkage == null) {
            try {
                linkage = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        MethodType.methodType(Document.class, Object.class, Object.class), ""), null);
            } catch(LinkageError error){
                linkage = Linkage.keep(57, null, error);
            }
        }
        try{ return (Document)((CallSite)linkage.get()).getTarget().invokeExact(builder, stream); }
        catch(Throwable t){ throw Linkage.pass(t); }
    }

    private static final class Linkage {
        /**
         * Indices must stay below 67 or AtomicReferenceArray throws IndexOutOfBoundsException; the
         * shown wrappers use cells from 1 to 57.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(67);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error){ this.value = value; this.error = error; }
        /**
         * compareAndSet makes the first stored linkage win; the return value is whatever the cell
         * now holds, which may be another thread's result.
         */
        static Linkage keep(int cell, Object value, LinkageError error){
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        Object get(){
            // A failed link is rethrown as the same LinkageError instance on every call.
            if(error != null) throw error;
            return value;
        }
        /**
         * args[2] must be the MethodType the caller expects; the produced site is rejected unless
         * its target type equals it. Errors pass through as they are, any other Throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bsm, Object... args){
            try {
                Object made = bsm.invokeWithArguments(args);
                if(!(made instanceof CallSite)) throw new ClassCastException();
                if(!((CallSite)made).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return made;
            } catch(Error error){ throw error; }
            catch(Throwable t){ throw new BootstrapMethodError(t); }
        }
        static Object constant(MethodHandle bsm, Object... args){
            try {
                if(bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(bsm.invokeWithArguments(args));
            } catch(Error error){ throw error; }
            catch(Throwable t){ throw new BootstrapMethodError(t); }
        }
        /**
         * A LinkageError already present as the cause is returned directly; otherwise the later
         * checks override the IncompatibleClassChangeError default with the matching error type.
         */
        static LinkageError failure(ReflectiveOperationException cause){
            if(cause.getCause() instanceof LinkageError) return (LinkageError)cause.getCause();
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if(cause instanceof IllegalAccessException) error = new IllegalAccessError(cause.getMessage());
            if(cause instanceof NoSuchMethodException) error = new NoSuchMethodError(cause.getMessage());
            if(cause instanceof NoSuchFieldException) error = new NoSuchFieldError(cause.getMessage());
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }
        /**
         * Rethrows any Throwable, checked or not, without wrapping; callers write throw before it
         * only to satisfy Java's definite-return rules, since it never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T { throw (T)e; }
    }

}
