/*
 * Gathers input checks. a(Document, boolean) validates a DOM tree against one of two XSD
 * resources, and a(Document) rejects repeated attribute values unless they meet one of two rules.
 * a(String) and b(String) test check digits, c parses an amount strictly, and a() loads line
 * listings from resources. Most calls inside these methods go through private static helpers that
 * link a call site on first use via bootstrap. Each helper caches that call site, or the
 * LinkageError from linking, in its own fixed slot of Linkage.cells. Slot 1 holds the bootstrap
 * handle that every other helper fetches before linking.
 */
package es.zensavia.transport;

import es.zensavia.transport.g.a;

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
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Abstract only through a(config); the check-digit methods a(String) and b(String) are final
 * instance methods, so they need an instance of some subclass, while the document, amount and
 * listing checks are static.
 */
public abstract class p {
	
	private static final Logger logger = LoggerFactory.getLogger(p.class);
	
	/**
	 * Schema resource read by a(Document, boolean) when alt is false.
	 */
	private static String schemaResource = b$i.y("");

	/**
	 * Schema resource read by a(Document, boolean) when alt is true.
	 */
	private static String altSchemaResource = b$i.y("");

	/**
	 * Prefix placed before each listResources entry when a() builds a resource path.
	 */
	private static String listDirectory = b$i.y("");

	/**
	 * Each entry is both a path suffix and a key of the map returned by a().
	 */
	private static String[] listResources = { b$i.y("") };

	public abstract void a(es.zensavia.transport.g.k config);

	public static void a(Document doc, boolean alt) throws IllegalArgumentException {
		// alt is the only input that decides which schema is used; doc never influences the
		// choice.
		final String resource = alt ? altSchemaResource : schemaResource;

		try {
			// The stream and the reader below are closed on every exit path by handlers that
			// follow the try-with-resources pattern: a failure in the body is kept as primary, and
			// a failure while closing is attached to it as suppressed.
			final InputStream is = openResource(a.class, resource);
			Throwable primary = null;
			try {
				try {
					String xmlString = IOUtils.toString(is, StandardCharsets.UTF_8);

					// findIndex is asked for the position of '<'. Any nonzero result makes
					// substringFrom cut the text at that position before parsing. A result of 0
					// leaves the text as read.
					final int index = findIndex(xmlString, '<');
					if (index != 0) {
						xmlString = substringFrom(xmlString, index);
					}
					// The trimmed text is turned back into UTF-8 bytes and read through a reader,
					// with the charset named by the second constructor argument, so StreamSource
					// gets characters rather than a byte stream.
					final InputStreamReader reader = new InputStreamReader(
							new ByteArrayInputStream((byte[]) getBytes(xmlString, StandardCharsets.UTF_8)),
							q$q.O(""));
					Throwable readerPrimary = null;
					try {
						try {
							final Source xsdFile = new StreamSource(reader);
							// The document is wrapped as a DOMSource and validated from memory, so
							// doc is never serialized.
							final Source xmlFile = new DOMSource(doc);
							SchemaFactory factory = newSchemaFactory(q$q.O(""));

							Schema schema = newSchema(factory, xsdFile);

							// A SAXException from validate means doc broke the schema. It becomes
							// IllegalArgumentException, which the outer SAXException | IOException
							// handler does not catch, so callers can tell an invalid document from
							// an unreadable schema.
							Validator validator = newValidator(schema);
							try {
								validate(validator, xmlFile);
								logger.debug(q$q.O(""));
							} catch (SAXException e) {
								logger.error(q$q.O(""));
								throw new IllegalArgumentException(e);
							}
						} catch (Throwable t) {
							// readerPrimary is set only when the body failed; the handler below
							// uses it to decide whether a close failure is suppressed or thrown.
							readerPrimary = t;
							throw t;
						}
					} catch (Throwable t) {
						// With a primary failure, a close failure is added to it as suppressed and
						// the primary is rethrown. Without one, the close runs directly and its
						// own failure propagates.
						if (readerPrimary != null) {
							try {
								closeResource(reader);
							} catch (Throwable suppressed) {
								addSuppressed(readerPrimary, suppressed);
							}
						} else {
							closeResource10(reader);
						}
						throw t;
					}
					// Normal path: the reader is closed once the schema and document were handled
					// without failure.
					closeResource11(reader);
				} catch (Throwable t) {
					primary = t;
					throw t;
				}
			} catch (Throwable t) {
				// Same scheme for the schema stream: close failures are suppressed under the
				// primary failure, if there was one, and each close is guarded by a null check.
				if (is != null) {
					if (primary != null) {
						try {
							closeResource12(is);
						} catch (Throwable suppressed) {
							addSuppressed13(primary, suppressed);
						}
					} else {
						closeResource14(is);
					}
				}
				throw t;
			}
			// Normal path close of the stream after the reader was already closed.
			if (is != null) {
				closeResource15(is);
			}
		} catch (final SAXException | IOException e1) {
			logger.error(q$q.O(""));
			throw new RuntimeException(e1);
		}
	}

	public static void a(Document doc) throws IllegalArgumentException {
		// Keeps each attribute value seen so far; the first occurrence of any value is accepted
		// without checks.
		final Set<String> sufijos = new HashSet<>();
		final NodeList unidades = doc.getElementsByTagName(b$i.y(""));

		for (int i = 0; i < unidades.getLength(); i++) {
			final Element unidad = (Element) unidades.item(i);
			final String modelo = unidad.getAttribute(b$i.y(""));

			// A repeated value passes only when matchesFirstRule or matchesSecondRule accepts it
			// with its pattern argument. Otherwise the loop stops with IllegalArgumentException,
			// whose message is built around the value. Example: values X, Y, X throw at the third
			// element unless X meets a rule. Accepted repeats are only logged.
			if (!sufijos.contains(modelo)) {
				sufijos.add(modelo);
			} else {
				if (!matchesFirstRule(modelo, b$i.y("")) && !matchesSecondRule(modelo, b$i.y(""))) {
					throw new IllegalArgumentException(buildMessage(appendText(appendValue(new StringBuilder(b$i.y("")), modelo), b$i.y(""))));
				} else {
					logger.debug(toMessage(appendText22(appendValue23(new StringBuilder(b$i.y("")), modelo), b$i.y(""))));
				}
			}

		}
	}
	
	/**
	 * Checks a mod-10 check digit. The last character is the check digit, and the other
	 * characters, read right to left, are weighted 3, 1, 3, 1 and summed.
	 */
	public final boolean a(final String cuentaBancaria) {

		// Reversing puts the check digit at index 0 and anchors the weight pattern at the right
		// end, so inputs of any length use the same loop.
		final String reversed = toText(reverse(new StringBuilder(cuentaBancaria)));
		final int i = digitValueOf(charAt(reversed, 0));

		int suma = 0;
		for (int k = 1; k < length(reversed); k++) {
			final int j = digitValueOf(charAt28(reversed, k));
			// k = 1 is the digit next to the check digit and gets weight 3. Odd k gets 3 and even
			// k gets 1.
			if (k % 2 == 0) {
				suma += j;
			} else {
				suma += j * 3;
			}
		}

		// Example "123": reversed "321", check digit 3, sum = 2*3 + 1*1 = 7, v = 10 - 7 = 3, which
		// matches, so the result is true. A sum ending in 0, such as 20, gives v = 10, which is
		// mapped to 0.
		final int v = 10 - suma % 10;

		if (i == (v == 10 ? 0 : v)) {
			return true;
		}

		return false;
	}

	/**
	 * Chooses the check by length. Exactly 10 characters are tested against one weighted mod-11
	 * digit at the end. Any other length is tested against two trailing digits, and both must
	 * match.
	 */
	public final boolean b(final String codigo) {
		final int[] escala1 = {};
		final int[] escala2 = {};
		final int[] escala3 = {};

		int i = 0;

		int length = length29(codigo);

		// For 10 characters, the last digit must equal the checksum computed with escala1.
		if (length == 10) {
			i = digitValueOf(charAt30(codigo, length - 1));
			if (i == this.computeChecksum(codigo, escala1)) {
				return true;
			}
		} else {
			// j is the second-to-last digit and must equal the checksum under escala3. i is the
			// last digit and must equal the checksum under escala2.
			final int j = digitValueOf(charAt32(codigo, length - 2));
			i = digitValueOf(charAt31(codigo, length - 1));

			if (j == this.computeChecksum(codigo, escala3) 
					&& i == this.computeChecksum(codigo, escala2)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Weights the first escala.length digits of codigo position by position, sums them and takes
	 * the remainder mod 11. A remainder of 10 maps to 0, so the result is always a single digit 0
	 * to 9. Example: digits 1, 2 with weights 3, 4 give 11, remainder 0; a sum of 21 gives
	 * remainder 10, returned as 0.
	 */
	private int computeChecksum(final String codigo, final int[] escala) {
		int suma = 0;
		for (int i = 0; i < escala.length; i++) {
			suma += digitValueOf(charAt33(codigo, i)) * escala[i];
		}

		final int resto = suma % 11;
		return resto == 10 ? 0 : resto;
	}

	/**
	 * Every check-digit path goes through here. A character that isDigit rejects throws
	 * IllegalArgumentException before digitValue converts it in radix 10, so bad input fails
	 * instead of producing a sum.
	 */
	private static int digitValueOf(char digit) {

		if (!isDigit(digit)) {
			throw new IllegalArgumentException(q$q.O(""));
		}

		return digitValue(digit, 10);
	}

	/**
	 * Parses an amount string into a BigDecimal. The whole string must be consumed, and
	 * ParseException is thrown otherwise.
	 */
	public static BigDecimal c(final String decimal) throws ParseException {
		final DecimalFormat df = new DecimalFormat(q$q.O(""));

		final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		// The symbols otherwise follow the default locale; only the decimal separator is forced to
		// '.', so "12.50" parses the same way whatever the locale.
		setDecimalSeparator(dfs, '.');

		setSymbols(df, dfs);

		// BigDecimal parsing keeps the digits exactly and is what makes the cast on the return
		// line valid.
		setParseBigDecimal(df, true);
		setGroupingUsed(df, false);
		setMinimumFractionDigits(df, 2);
		setMaximumFractionDigits(df, 2);

		// Parsing with a ParsePosition shows how far the parser got, so trailing text makes the
		// input invalid. Example: "12.5x" stops at index 4 of 5 characters and throws with offset
		// 4. For "abc" nothing is read, the index stays 0, and max reports the error index set by
		// the parser.
		final ParsePosition position = new ParsePosition(0);
		final Number importe = df.parse(decimal, position);
		if (importe == null || position.getIndex() != decimal.length()) {
			throw new ParseException(decimal, Math.max(position.getIndex(), position.getErrorIndex()));
		}
		return (BigDecimal) importe;
	}

	public static Map<String, List<String>> a() throws IOException {
		// Keyed by listResources entry; a duplicate entry would overwrite the earlier listing.
		final Map<String, List<String>> contenidoDirectorios = new HashMap<>();
		for (final String directorio : listResources) {
			// The inner append adds listDirectory to the empty builder first, then the outer one
			// adds the entry, so the path is prefix then entry.
			final String pathDirectorio = toPath(appendText44(appendText45(new StringBuilder(), listDirectory), directorio));
			// try-with-resources closes each listing even when readLines fails. An IOException
			// leaves the method, and no partial map is returned.
			try (final InputStream listado = openResource(p.class, pathDirectorio)) {
				final List<String> contenidoDirectorio = IOUtils.readLines(listado, StandardCharsets.UTF_8);
				contenidoDirectorios.put(directorio, contenidoDirectorio);
			}
		}

		return contenidoDirectorios;
	}

	/**
	 * Wraps the stream from getResourceStream in tbt.vhh.p. Any throwable, checked or not, leaves
	 * through sneakyThrow as the same object, which is why no throws clause is needed.
	 */
	static InputStream openResource(final Class resourceClass, final String resource) {
		try {
			return new tbt.vhh.p(getResourceStream(resourceClass, resource));
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Bootstrap for the call sites of this class: decodes the owner class, member name
	 * and descriptor from the encoded data with the given key and links the target.
	 */
	private static Object bootstrap(Object lookup, Object key, Object type, Object data) {
		// Any exception in decoding, class lookup or member lookup is replaced by a
		// BootstrapMethodError without a cause, so the thrown error does not show what went wrong.
		try {
			char[] keyChars;
			try {
				// The key may arrive as char[] or as String; the ClassCastException branch handles
				// the String form.
				keyChars = (char[]) key;
			} catch (ClassCastException e) {
				keyChars = ((String) key).toCharArray();
			}
			// The first eight key characters are packed pairwise into four 32-bit words, with the
			// odd-indexed character in the high half. Example: chars 0x0001 and 0x0002 at indices
			// 0 and 1 give 0x00020001. A key shorter than eight characters fails here.
			final int[] keyWords = new int[4];
			keyWords[0] = keyChars[1] << 16 | keyChars[0];
			keyWords[1] = keyChars[3] << 16 | keyChars[2];
			keyWords[2] = keyChars[5] << 16 | keyChars[4];
			keyWords[3] = keyChars[7] << 16 | keyChars[6];

			char[] text;
			try {
				// When data is a char[], it is decoded in place, so the caller's array is changed.
				// A String is copied by toCharArray first.
				text = (char[]) data;
			} catch (ClassCastException e) {
				text = ((String) data).toCharArray();
			}

			// The four state words start at zero on every call and carry over between 8-character
			// blocks, so each block's stream depends on all earlier rounds.
			int s0 = 0;
			int s1 = 0;
			int s2 = 0;
			int s3 = 0;
			final int length = text.length;
			for (int pos = 0; pos < length; pos++) {
				// the key stream is advanced every 8 characters
				if (pos % 8 == 0) {
					// Each refresh runs 48 rounds, and each round adds the key word at round % 4
					// plus the round number. The pairs s0/s1 and s2/s3 never read each other.
					for (int round = 0; round <= 47; round++) {
						s1 += s0 + (s0 << 6 ^ s0 >> 8) + (keyWords[round % 4] + round);
						s0 += s1 + (s1 << 6 ^ s1 >> 8) + (keyWords[round % 4] + round);
						s3 += s2 + (s2 << 6 ^ s2 >> 8) + (keyWords[round % 4] + round);
						s2 += s3 + (s3 << 6 ^ s3 >> 8) + (keyWords[round % 4] + round);
					}
				}
				// Positions 0 and 2 of each group of four use bits 16 to 31 of s0 and s2.
				// Positions 1 and 3 use the low 16 bits of s1 and s3, kept by the char cast.
				switch (pos % 4) {
					case 0:
						text[pos] = (char) (s0 >> 16 ^ text[pos]);
						break;
					case 1:
						text[pos] = (char) (s1 ^ text[pos]);
						break;
					case 2:
						text[pos] = (char) (s2 >> 16 ^ text[pos]);
						break;
					default:
						text[pos] = (char) (s3 ^ text[pos]);
						break;
				}
			}

			// The decoded layout: text[0] selects static or virtual lookup, text[1] is the owner
			// name length and the owner starts at index 2. Example: text[1] = 5 puts the owner at
			// 2..6, the member name length at index 7 and the name from index 8 on.
			final Class<?> owner = Class.forName(new String(text, 2, text[1]));
			final int nameStart = text[1] + 3;
			final int nameLength = text[text[1] + 2];
			final int descriptorStart = nameStart + nameLength;
			final String name = new String(text, nameStart, nameLength);
			// Whatever follows the name is the method descriptor. It is resolved with this class's
			// loader, so the types it names must be visible to it.
			final MethodType targetType = MethodType.fromMethodDescriptorString(
					new String(text, descriptorStart, text.length - descriptorStart), p.class.getClassLoader());
			final MethodHandle target;
			// 0xB8 is the invokestatic opcode; anything else links a virtual method
			if (text[0] == '\u00b8') {
				target = ((MethodHandles.Lookup) lookup).findStatic(owner, name, targetType);
			} else {
				target = ((MethodHandles.Lookup) lookup).findVirtual(owner, name, targetType);
			}
			// asType adapts the found member to the call site's type. ConstantCallSite fixes that
			// target for the life of the site.
			return new ConstantCallSite(target.asType((MethodType) type));
		} catch (Exception e) {
			throw new BootstrapMethodError();
		}
	}

	/**
	 * The cast to T is erased at run time, so any checked throwable leaves without being declared
	 * or wrapped.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
		throw(T)th;
	}

	/**
	 * Each helper of this shape reads its own slot and, on first use, links a call site through
	 * Linkage.site with this class's lookup and the helper's MethodType. It stores the result with
	 * keep and then invokes the target with exactly the declared types.
	 */
	private static int findIndex(Object text, int character)
	{
		Linkage link=Linkage.cells.get(0);
		// null means the slot is not linked yet. A stored failure is a non-null record whose get
		// rethrows it, so linking is tried once per slot.
		if (link==null){
			try {
				link=Linkage.keep(0,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType1(), ""),null ); 
			}catch(LinkageError e){
				// The LinkageError is cached, so every later call in this slot rethrows the same
				// error instead of trying again.
				link=Linkage.keep(0,null,e);
			}
		}
		try{
			// invokeExact needs the call type to match the target exactly. The Object and int
			// parameters and the (int) cast give (Object,int)int, the type from siteType1.
			// Changing a parameter type or the cast raises WrongMethodTypeException.
			return (int)((CallSite)link.get()).getTarget().invokeExact(text, character);
		} catch(Throwable throwable) {
			// pass rethrows whatever the target throws, checked exceptions included, without
			// wrapping.
			throw Linkage.pass(throwable); 
		}
	}

	/**
	 * Slot 1 holds the handle to bootstrap itself rather than a call site. Every other helper
	 * calls this before linking, so a failure here stops all of them.
	 */
	private static MethodHandle bootstrapHandle()
	{
		Linkage link=Linkage.cells.get(1);
		if (link==null){
			try {
				link=Linkage.keep(1,java.lang.invoke.MethodHandles.lookup().findStatic(p.class, "bootstrap", siteType0()),null);
			}catch(ReflectiveOperationException e){
				// A reflective failure is turned into a LinkageError by failure so it can be
				// cached and rethrown like the other slots' errors.
				link=Linkage.keep(1,null,Linkage.failure(e));
			}catch(LinkageError e){
				link=Linkage.keep(1,null,e);
			}
		}
		return (MethodHandle)link.get();
	}

	/**
	 * Must match bootstrap's signature of four Object parameters returning Object, or findStatic
	 * cannot find it.
	 */
	private static MethodType siteType0()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;",null);
	}

	private static MethodType siteType1()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;I)I",null);
	}

	/**
	 * Slot 2; the target takes a text and an int and must return a String.
	 */
	private static String substringFrom(Object text, int index)
	{
		Linkage link=Linkage.cells.get(2);
		if (link==null){
			try {
				link=Linkage.keep(2,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType2(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(2,null,e);
			}
		}
		try{
			return (String)((CallSite)link.get()).getTarget().invokeExact(text, index);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType2()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;I)Ljava/lang/String;",null);
	}

	/**
	 * Returns Object; a(Document, boolean) casts the result to byte[].
	 */
	private static Object getBytes(Object text, Object charset)
	{
		Linkage link=Linkage.cells.get(3);
		if (link==null){
			try {
				link=Linkage.keep(3,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType3(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(3,null,e);
			}
		}
		try{
			return ((CallSite)link.get()).getTarget().invokeExact(text, charset);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType3()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;",null);
	}

	/**
	 * Slot 4; the (Validator) cast is part of the exact call type.
	 */
	private static Validator newValidator(Object schema)
	{
		Linkage link=Linkage.cells.get(4);
		if (link==null){
			try {
				link=Linkage.keep(4,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType4(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(4,null,e);
			}
		}
		try{
			return (Validator)((CallSite)link.get()).getTarget().invokeExact(schema);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType4()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;)Ljavax/xml/validation/Validator;",null);
	}

	/**
	 * The throws clause changes nothing about what pass lets through. It lets a(Document, boolean)
	 * catch SAXException around this call, which the compiler would otherwise reject.
	 */
	private static Schema newSchema(Object factory, Object xsdFile) throws SAXException
	{
		Linkage link=Linkage.cells.get(5);
		if (link==null){
			try {
				link=Linkage.keep(5,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType5(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(5,null,e);
			}
		}
		try{
			return (Schema)((CallSite)link.get()).getTarget().invokeExact(factory, xsdFile);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType5()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;Ljava/lang/Object;)Ljavax/xml/validation/Schema;",null);
	}

	/**
	 * Slot 6; a single Object argument returning SchemaFactory.
	 */
	private static SchemaFactory newSchemaFactory(Object schemaLan)
	{
		Linkage link=Linkage.cells.get(6);
		if (link==null){
			try {
				link=Linkage.keep(6,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType6(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(6,null,e);
			}
		}
		try{
			return (SchemaFactory)((CallSite)link.get()).getTarget().invokeExact(schemaLan);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType6()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;)Ljavax/xml/validation/SchemaFactory;",null);
	}

	/**
	 * Called as a plain statement, so invokeExact sees a void return, matching the V in siteType7.
	 * The throws clause lets the caller catch validation failures.
	 */
	private static void validate(Object validator, Object xmlFile) throws SAXException
	{
		Linkage link=Linkage.cells.get(7);
		if (link==null){
			try {
				link=Linkage.keep(7,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType7(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(7,null,e);
			}
		}
		try{
			((CallSite)link.get()).getTarget().invokeExact(validator, xmlFile);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType7()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;Ljava/lang/Object;)V",null);
	}

	/**
	 * The close and suppress helpers in slots 8 to 15 share descriptors but each has its own slot.
	 * Reusing a slot number for two helpers would make them share whichever target linked first.
	 */
	private static void closeResource(Object is)
	{
		Linkage link=Linkage.cells.get(8);
		if (link==null){
			try {
				link=Linkage.keep(8,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType8(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(8,null,e);
			}
		}
		try{
			((CallSite)link.get()).getTarget().invokeExact(is);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType8()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;)V",null);
	}

	/**
	 * Two Object arguments and no result, so it reuses siteType7.
	 */
	private static void addSuppressed(Object primary, Object suppressed)
	{
		Linkage link=Linkage.cells.get(9);
		if (link==null){
			try {
				link=Linkage.keep(9,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType7(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(9,null,e);
			}
		}
		try{
			((CallSite)link.get()).getTarget().invokeExact(primary, suppressed);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static void closeResource10(Object reader)
	{
		Linkage link=Linkage.cells.get(10);
		if (link==null){
			try {
				link=Linkage.keep(10,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType8(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(10,null,e);
			}
		}
		try{
			((CallSite)link.get()).getTarget().invokeExact(reader);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static void closeResource11(Object reader)
	{
		Linkage link=Linkage.cells.get(11);
		if (link==null){
			try {
				link=Linkage.keep(11,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType8(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(11,null,e);
			}
		}
		try{
			((CallSite)link.get()).getTarget().invokeExact(reader);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static void closeResource12(Object is)
	{
		Linkage link=Linkage.cells.get(12);
		if (link==null){
			try {
				link=Linkage.keep(12,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType8(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(12,null,e);
			}
		}
		try{
			((CallSite)link.get()).getTarget().invokeExact(is);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static void addSuppressed13(Object primary, Object suppressed)
	{
		Linkage link=Linkage.cells.get(13);
		if (link==null){
			try {
				link=Linkage.keep(13,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType7(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(13,null,e);
			}
		}
		try{
			((CallSite)link.get()).getTarget().invokeExact(primary, suppressed);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static void closeResource14(Object is)
	{
		Linkage link=Linkage.cells.get(14);
		if (link==null){
			try {
				link=Linkage.keep(14,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType8(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(14,null,e);
			}
		}
		try{
			((CallSite)link.get()).getTarget().invokeExact(is);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static void closeResource15(Object is)
	{
		Linkage link=Linkage.cells.get(15);
		if (link==null){
			try {
				link=Linkage.keep(15,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType8(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(15,null,e);
			}
		}
		try{
			((CallSite)link.get()).getTarget().invokeExact(is);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	/**
	 * The (boolean) cast makes the call type return Z, as siteType9 declares.
	 */
	private static boolean matchesFirstRule(Object modelo, Object pattern)
	{
		Linkage link=Linkage.cells.get(16);
		if (link==null){
			try {
				link=Linkage.keep(16,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType9(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(16,null,e);
			}
		}
		try{
			return (boolean)((CallSite)link.get()).getTarget().invokeExact(modelo, pattern);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType9()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;Ljava/lang/Object;)Z",null);
	}

	private static boolean matchesSecondRule(Object modelo, Object pattern)
	{
		Linkage link=Linkage.cells.get(17);
		if (link==null){
			try {
				link=Linkage.keep(17,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType9(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(17,null,e);
			}
		}
		try{
			return (boolean)((CallSite)link.get()).getTarget().invokeExact(modelo, pattern);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	/**
	 * Slot 18; one Object in, String out, via siteType10.
	 */
	private static String buildMessage(Object builder)
	{
		Linkage link=Linkage.cells.get(18);
		if (link==null){
			try {
				link=Linkage.keep(18,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType10(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(18,null,e);
			}
		}
		try{
			return (String)((CallSite)link.get()).getTarget().invokeExact(builder);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType10()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;)Ljava/lang/String;",null);
	}

	/**
	 * Returns the builder type so calls can be nested as a(Document) does.
	 */
	private static StringBuilder appendText(Object builder, Object text)
	{
		Linkage link=Linkage.cells.get(19);
		if (link==null){
			try {
				link=Linkage.keep(19,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType11(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(19,null,e);
			}
		}
		try{
			return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(builder, text);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType11()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/StringBuilder;",null);
	}

	private static StringBuilder appendValue(Object builder, Object modelo)
	{
		Linkage link=Linkage.cells.get(20);
		if (link==null){
			try {
				link=Linkage.keep(20,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType11(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(20,null,e);
			}
		}
		try{
			return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(builder, modelo);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static String toMessage(Object builder)
	{
		Linkage link=Linkage.cells.get(21);
		if (link==null){
			try {
				link=Linkage.keep(21,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType10(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(21,null,e);
			}
		}
		try{
			return (String)((CallSite)link.get()).getTarget().invokeExact(builder);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static StringBuilder appendText22(Object builder, Object text)
	{
		Linkage link=Linkage.cells.get(22);
		if (link==null){
			try {
				link=Linkage.keep(22,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType11(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(22,null,e);
			}
		}
		try{
			return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(builder, text);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static StringBuilder appendValue23(Object builder, Object modelo)
	{
		Linkage link=Linkage.cells.get(23);
		if (link==null){
			try {
				link=Linkage.keep(23,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType11(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(23,null,e);
			}
		}
		try{
			return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(builder, modelo);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	/**
	 * The (char) cast gives the C return that siteType12 declares. Each charAt variant has its own
	 * slot.
	 */
	private static char charAt(Object text, int index)
	{
		Linkage link=Linkage.cells.get(24);
		if (link==null){
			try {
				link=Linkage.keep(24,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType12(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(24,null,e);
			}
		}
		try{
			return (char)((CallSite)link.get()).getTarget().invokeExact(text, index);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType12()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;I)C",null);
	}

	/**
	 * a(String) reverses the builder first and then passes it here for its String result.
	 */
	private static String toText(Object builder)
	{
		Linkage link=Linkage.cells.get(25);
		if (link==null){
			try {
				link=Linkage.keep(25,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType10(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(25,null,e);
			}
		}
		try{
			return (String)((CallSite)link.get()).getTarget().invokeExact(builder);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static StringBuilder reverse(Object builder)
	{
		Linkage link=Linkage.cells.get(26);
		if (link==null){
			try {
				link=Linkage.keep(26,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType13(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(26,null,e);
			}
		}
		try{
			return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(builder);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType13()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;)Ljava/lang/StringBuilder;",null);
	}

	/**
	 * a(String) evaluates this once per loop iteration, each time through the cached call site.
	 */
	private static int length(Object text)
	{
		Linkage link=Linkage.cells.get(27);
		if (link==null){
			try {
				link=Linkage.keep(27,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType14(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(27,null,e);
			}
		}
		try{
			return (int)((CallSite)link.get()).getTarget().invokeExact(text);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType14()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;)I",null);
	}

	private static char charAt28(Object cuenta, int index)
	{
		Linkage link=Linkage.cells.get(28);
		if (link==null){
			try {
				link=Linkage.keep(28,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType12(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(28,null,e);
			}
		}
		try{
			return (char)((CallSite)link.get()).getTarget().invokeExact(cuenta, index);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static int length29(Object text)
	{
		Linkage link=Linkage.cells.get(29);
		if (link==null){
			try {
				link=Linkage.keep(29,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType14(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(29,null,e);
			}
		}
		try{
			return (int)((CallSite)link.get()).getTarget().invokeExact(text);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static char charAt30(Object cuenta, int index)
	{
		Linkage link=Linkage.cells.get(30);
		if (link==null){
			try {
				link=Linkage.keep(30,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType12(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(30,null,e);
			}
		}
		try{
			return (char)((CallSite)link.get()).getTarget().invokeExact(cuenta, index);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static char charAt31(Object codigo, int index)
	{
		Linkage link=Linkage.cells.get(31);
		if (link==null){
			try {
				link=Linkage.keep(31,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType12(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(31,null,e);
			}
		}
		try{
			return (char)((CallSite)link.get()).getTarget().invokeExact(codigo, index);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static char charAt32(Object codigo, int index)
	{
		Linkage link=Linkage.cells.get(32);
		if (link==null){
			try {
				link=Linkage.keep(32,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType12(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(32,null,e);
			}
		}
		try{
			return (char)((CallSite)link.get()).getTarget().invokeExact(codigo, index);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static char charAt33(Object codigo, int index)
	{
		Linkage link=Linkage.cells.get(33);
		if (link==null){
			try {
				link=Linkage.keep(33,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType12(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(33,null,e);
			}
		}
		try{
			return (char)((CallSite)link.get()).getTarget().invokeExact(codigo, index);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	/**
	 * The parameter is a primitive char, not Object, so the descriptor is (C)Z and no boxing takes
	 * place.
	 */
	private static boolean isDigit(char c)
	{
		Linkage link=Linkage.cells.get(34);
		if (link==null){
			try {
				link=Linkage.keep(34,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType15(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(34,null,e);
			}
		}
		try{
			return (boolean)((CallSite)link.get()).getTarget().invokeExact(c);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType15()
	{
		return MethodType.fromMethodDescriptorString("(C)Z",null);
	}

	/**
	 * Called only after isDigit accepted the character; radix 10 is passed in.
	 */
	private static int digitValue(char c, int radix)
	{
		Linkage link=Linkage.cells.get(35);
		if (link==null){
			try {
				link=Linkage.keep(35,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType16(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(35,null,e);
			}
		}
		try{
			return (int)((CallSite)link.get()).getTarget().invokeExact(c, radix);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType16()
	{
		return MethodType.fromMethodDescriptorString("(CI)I",null);
	}

	/**
	 * A char parameter, so siteType17 ends in C before the void return.
	 */
	private static void setDecimalSeparator(Object symbols, char separator)
	{
		Linkage link=Linkage.cells.get(36);
		if (link==null){
			try {
				link=Linkage.keep(36,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType17(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(36,null,e);
			}
		}
		try{
			((CallSite)link.get()).getTarget().invokeExact(symbols, separator);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType17()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;C)V",null);
	}

	private static void setSymbols(Object format, Object symbols)
	{
		Linkage link=Linkage.cells.get(37);
		if (link==null){
			try {
				link=Linkage.keep(37,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType7(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(37,null,e);
			}
		}
		try{
			((CallSite)link.get()).getTarget().invokeExact(format, symbols);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	/**
	 * A boolean parameter gives siteType18; setGroupingUsed shares that type in its own slot.
	 */
	private static void setParseBigDecimal(Object format, boolean newValue)
	{
		Linkage link=Linkage.cells.get(38);
		if (link==null){
			try {
				link=Linkage.keep(38,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType18(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(38,null,e);
			}
		}
		try{
			((CallSite)link.get()).getTarget().invokeExact(format, newValue);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType18()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;Z)V",null);
	}

	private static void setGroupingUsed(Object format, boolean newValue)
	{
		Linkage link=Linkage.cells.get(39);
		if (link==null){
			try {
				link=Linkage.keep(39,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType18(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(39,null,e);
			}
		}
		try{
			((CallSite)link.get()).getTarget().invokeExact(format, newValue);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	/**
	 * An int parameter gives siteType19, shared with setMaximumFractionDigits in slot 41.
	 */
	private static void setMinimumFractionDigits(Object format, int newValue)
	{
		Linkage link=Linkage.cells.get(40);
		if (link==null){
			try {
				link=Linkage.keep(40,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType19(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(40,null,e);
			}
		}
		try{
			((CallSite)link.get()).getTarget().invokeExact(format, newValue);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType19()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;I)V",null);
	}

	private static void setMaximumFractionDigits(Object format, int newValue)
	{
		Linkage link=Linkage.cells.get(41);
		if (link==null){
			try {
				link=Linkage.keep(41,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType19(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(41,null,e);
			}
		}
		try{
			((CallSite)link.get()).getTarget().invokeExact(format, newValue);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	/**
	 * Slot 42; returns Number through siteType20.
	 */
	private static Number parse(Object format, Object decimal)
	{
		Linkage link=Linkage.cells.get(42);
		if (link==null){
			try {
				link=Linkage.keep(42,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType20(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(42,null,e);
			}
		}
		try{
			return (Number)((CallSite)link.get()).getTarget().invokeExact(format, decimal);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType20()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Number;",null);
	}

	/**
	 * Produces the finished path string from the builder chain in a().
	 */
	private static String toPath(Object builder)
	{
		Linkage link=Linkage.cells.get(43);
		if (link==null){
			try {
				link=Linkage.keep(43,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType10(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(43,null,e);
			}
		}
		try{
			return (String)((CallSite)link.get()).getTarget().invokeExact(builder);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static StringBuilder appendText44(Object builder, Object text)
	{
		Linkage link=Linkage.cells.get(44);
		if (link==null){
			try {
				link=Linkage.keep(44,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType11(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(44,null,e);
			}
		}
		try{
			return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(builder, text);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static StringBuilder appendText45(Object builder, Object text)
	{
		Linkage link=Linkage.cells.get(45);
		if (link==null){
			try {
				link=Linkage.keep(45,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType11(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(45,null,e);
			}
		}
		try{
			return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(builder, text);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	/**
	 * Slot 46 is the highest index, the last of the 47 slots in Linkage.cells.
	 */
	private static InputStream getResourceStream(Object resourceClass, Object resource)
	{
		Linkage link=Linkage.cells.get(46);
		if (link==null){
			try {
				link=Linkage.keep(46,Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", siteType21(), ""),null ); 
			}catch(LinkageError e){
				link=Linkage.keep(46,null,e);
			}
		}
		try{
			return (InputStream)((CallSite)link.get()).getTarget().invokeExact(resourceClass, resource);
		} catch(Throwable throwable) {
			throw Linkage.pass(throwable); 
		}
	}

	private static MethodType siteType21()
	{
		return MethodType.fromMethodDescriptorString("(Ljava/lang/Object;Ljava/lang/Object;)Ljava/io/InputStream;",null);
	}

	/**
	 * One immutable record per slot: either the linked value or the LinkageError from trying to
	 * link it.
	 */
	private static final class Linkage
	{
		/**
		 * Helpers use indices 0 to 46. A new helper needs a new index and a larger array.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(47);

		final Object value;
		final LinkageError error;
		Linkage(Object value, LinkageError error){this.value=value;this.error=error;}
		static Linkage keep(int index, Object value, LinkageError error){
			// compareAndSet only succeeds on an empty slot, so the first writer wins. A thread
			// that loses the race takes the stored record, and all threads use one call site per
			// slot.
			cells.compareAndSet(index,null,new Linkage(value,error));
			return cells.get(index);
		}
		/**
		 * Rethrows the stored error on each call, so one linking failure shows up at every later
		 * use.
		 */
		Object get(){
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * type is the bootstrap handle, and args are the lookup, the name, the MethodType and the
		 * data. args[2] is compared with the target type, so a bootstrap that returns a
		 * differently typed target fails here rather than at invokeExact.
		 */
		static Object site(MethodHandle type, Object... args) {
			try {
				Object b = type.invokeWithArguments(args);
				if (!(b instanceof CallSite)) {
					throw new ClassCastException();
				}

				CallSite site = (CallSite) b;
				if (!site.getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}

				return b;
			} catch (Error e) {
				throw e; 
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Requires a handle with at least two parameters whose first is Lookup. The result is
		 * passed through an identity handle of class args[2], so a value of another type fails and
		 * is wrapped as BootstrapMethodError.
		 */
		static Object constant(MethodHandle b, Object... args) {
			try {
				if ((b.type().parameterCount() < 2) ||
						(b.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
						) {
					throw new BootstrapMethodError();
				}
				return java.lang.invoke.MethodHandles.identity((Class<?>)args[2]).
					invoke(b.invokeWithArguments(args));
			} catch (Error e) {
				throw e; 
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static LinkageError failure(ReflectiveOperationException throwable)
		{
			// A LinkageError cause is returned as is. Otherwise each later check overwrites the
			// default, so the most specific error type wins, and any other reflective failure
			// becomes IncompatibleClassChangeError.
			if (throwable.getCause() instanceof LinkageError) {
				return (LinkageError)throwable.getCause();
			} else {
				LinkageError e;

				e = new IncompatibleClassChangeError(throwable.getMessage());
				if (throwable instanceof IllegalAccessException) {
					e = new IllegalAccessError(throwable.getMessage());
				}               
				if (throwable instanceof NoSuchMethodException) {
					e = new NoSuchMethodError(throwable.getMessage());
				}               
				if (throwable instanceof NoSuchFieldException) {
					e = new NoSuchFieldError(throwable.getMessage());
				}
				// The cause is the original's cause when there is one, else the original exception
				// itself.
				e.initCause(throwable.getCause() == null ? throwable : throwable.getCause());
				return e;
			}
		}
		/**
		 * The erased cast lets any throwable escape unchecked. The RuntimeException return type
		 * lets callers write throw Linkage.pass(...), so the compiler sees the path end.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T)t; }
	}
}
