/*
 * Resolves an entity reference during DOM Load and Save parsing by building a resource path from
 * the owner and the requested systemId, opening that path as a classpath stream relative to class
 * a, and returning it as an LSInput. Every string, builder and stream step goes through a private
 * helper that links a call site on first use and then invokes its target. Linked call sites and
 * the bootstrap handle sit in seven slots of Linkage.cells, each set at most once by
 * compare-and-set. A failure while linking is stored in its slot and thrown again on every later
 * call, so a slot is never linked a second time.
 */
package es.zensavia.transport;

import com.sun.org.apache.xerces.internal.dom.DOMInputImpl;

import es.zensavia.transport.g.a;

import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

final class ResourceResolver implements LSResourceResolver {

    /**
     * Only the constructor assigns this. Each resolveResource call reads it and passes it to
     * describe, whose result starts the resource path.
     */
    private k outer;

    private ResourceResolver(k owner) {
        this.outer = owner;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ResourceResolver(k owner, byte unused) {
        this(owner);
    }

    /**
     * Loads the referenced resource from the classpath, below the location given by the owner.
     */
    @Override
    public final LSInput resolveResource(
            String type,
            String namespaceURI,
            String publicId,
            String systemId,
            String baseURI)
    {
        // Data flows inward. describe(outer) goes with a new StringBuilder into appendAgain, that
        // result goes with systemId into append, toText turns the builder into the path, and
        // openResource opens it. The owner's part is therefore handled before systemId.
        InputStream inputstream = openResource(a.class, toText(append(appendAgain(new StringBuilder(), describe(outer)), systemId)));
                    
        // systemId serves as both the system id and the base system id, and the encoding name
        // comes from passing UTF_8 through charsetName.
        return new DOMInputImpl(publicId, systemId, systemId, inputstream, charsetName(StandardCharsets.UTF_8));
    }

    static InputStream openResource(Class owner, String resourcePath) {
        try {
            // Any Throwable from openStream or from constructing p, checked or not, goes to
            // rethrow.
            return new tbt.vhh.p(openStream(owner, resourcePath));
        } catch (Throwable thrw) {
            // rethrow never returns. The throw keyword only tells the compiler that this path
            // ends.
            throw rethrow(thrw);
        }
    }

    /**
     * Bootstrap for the call sites below: decodes the packed owner class, member name and
     * descriptor, then links a static or virtual method of the requested type.
     */
    private static Object bootstrap(Object lookup, Object keySource, Object bootstrapMethodType, Object obfuscated) {
        MethodHandle methodHandle;
        try {
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            int state4 = 0;
            // The first eight chars of keySource become four 32-bit words, each holding an
            // odd-index char in its high half over the char before it. Fewer than eight chars make
            // the indexing fail, which ends in BootstrapMethodError.
            int[] keyWords = new int[4];
            char[] keyString;
            try {
                keyString = (char[]) keySource;
            } catch (Exception notChars) {
                keyString = ((String) keySource).toCharArray();
            }
            keyWords[0] = keyString[1] << 16 | keyString[0];
            keyWords[1] = keyString[3] << 16 | keyString[2];
            keyWords[2] = keyString[5] << 16 | keyString[4];
            keyWords[3] = keyString[7] << 16 | keyString[6];
            char[] plainString;
            try {
                plainString = (char[]) obfuscated;
            } catch (Exception notChars) {
                plainString = ((String) obfuscated).toCharArray();
            }
            int length = plainString.length;
            for (int i = 0; i < length; i++) {
                // The four state words are never reset. At the start of each 8-char block they
                // advance another 48 rounds, so block n is decoded with the state reached after
                // (n+1)*48 rounds.
                if (i % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        state2 += state1
                                + ((state1 << 6) ^ (state1 >> 8))
                                + (keyWords[round % 4] + round);
                        state1 += state2
                                + ((state2 << 6) ^ (state2 >> 8))
                                + (keyWords[round % 4] + round);
                        state4 += state3
                                + ((state3 << 6) ^ (state3 >> 8))
                                + (keyWords[round % 4] + round);
                        state3 += state4
                                + ((state4 << 6) ^ (state4 >> 8))
                                + (keyWords[round % 4] + round);
                    }
                }
                // The shift binds tighter than the XOR, and the char cast keeps 16 bits. Positions
                // 0 and 4 use bits 16 to 31 of state1, 1 and 5 the low half of state2, 2 and 6 the
                // high half of state3, and 3 and 7 the low half of state4.
                switch (i % 8) {
                    case 0:
                        plainString[i] = (char) (state1 >> 16 ^ plainString[i]);
                        break;
                    case 1:
                        plainString[i] = (char) (state2 ^ plainString[i]);
                        break;
                    case 2:
                        plainString[i] = (char) (state3 >> 16 ^ plainString[i]);
                        break;
                    case 3:
                        plainString[i] = (char) (state4 ^ plainString[i]);
                        break;
                    case 4:
                        plainString[i] = (char) (state1 >> 16 ^ plainString[i]);
                        break;
                    case 5:
                        plainString[i] = (char) (state2 ^ plainString[i]);
                        break;
                    case 6:
                        plainString[i] = (char) (state3 >> 16 ^ plainString[i]);
                        break;
                    case 7:
                        plainString[i] = (char) (state4 ^ plainString[i]);
                        break;
                    default:
                        break;
                }
            }
            // The decoded layout is: char 0 is the invoke kind, char 1 the class-name length L,
            // chars 2 to L+1 the class name, char L+2 the member-name length M, then the member
            // name, and then the descriptor up to the end. For example, L=3 and M=2 put the name
            // at 6 to 7 and the descriptor from 8.
            Class owner = Class.forName(new String(plainString, 2, plainString[1]));
            MethodHandle target;
            // The value 0xB8, the invokestatic opcode, selects findStatic. Any other kind takes
            // findVirtual, whose handle expects the receiver as its first argument. The
            // descriptor's types are resolved with this class's loader.
            switch (plainString[0]) {
                //invokestatic
                case '\u00b8':
                    target = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(plainString, plainString[1] + 3, plainString[plainString[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(plainString, plainString[1] + plainString[plainString[1] + 2] + 3,
                            plainString.length - (plainString[1] + plainString[plainString[1] + 2] + 3)), ResourceResolver.class.getClassLoader()));
                    break;
                //invokevirtual
                default:
                    target = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(plainString, plainString[1] + 3, plainString[plainString[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(plainString, plainString[1] + plainString[plainString[1] + 2] + 3,
                            plainString.length - (plainString[1] + plainString[plainString[1] + 2] + 3)), ResourceResolver.class.getClassLoader()));
                    break;
            }
            // asType adapts the found handle to the call-site type, here all-Object parameters, by
            // inserting casts. An incompatible shape throws here.
            methodHandle = target.asType((MethodType) bootstrapMethodType);
        } catch (Exception ex) {
            // Every failure, whether class lookup, member lookup, access, a malformed layout or
            // asType, becomes a BootstrapMethodError without a cause.
            throw new BootstrapMethodError();
        }
        // The target of a ConstantCallSite is fixed, so each helper calls the same method for as
        // long as its slot lives.
        return new ConstantCallSite(
           methodHandle);
    }

    /**
     * T is inferred as RuntimeException at each call, so the unchecked cast lets a checked
     * exception leave undeclared and unwrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrw) throws T {
       throw (T) thrw;
    }

    private static String toText(Object arg) {
        // Slot 0 holds toText's call site. Of two threads that link at the same time, only the
        // first to store wins, and both then use that site.
        Linkage depLinkage = Linkage.cells.get(0);
        if (depLinkage == null) {
            try {
                depLinkage = Linkage.keep(0, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        stringType(),
                        ""), null);
            } catch (LinkageError ignore) {
                // The error is kept in the slot, so every later call throws this same LinkageError
                // instead of linking again.
                depLinkage = Linkage.keep(0, null, ignore);
            }
        }
        try {
            // invokeExact needs the exact static type (Object)String. Changing the cast or the
            // argument's declared type makes it throw WrongMethodTypeException.
            return (String) ((CallSite) depLinkage.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to bootstrap, which all six call-site helpers share.
        Linkage bootstrapLinkage = Linkage.cells.get(1);
        if (bootstrapLinkage == null) {
            try {
                bootstrapLinkage = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(
                                ResourceResolver.class, "bootstrap",
                                bootstrapType()),
                        null);
            } catch (ReflectiveOperationException ex) {
                // A reflective failure, such as a missing or inaccessible method, is turned by
                // failure into a LinkageError and kept like any other linkage error.
                bootstrapLinkage = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError ignore) {
                bootstrapLinkage = Linkage.keep(1, null, ignore);
            }
        }
        return (MethodHandle) bootstrapLinkage.get();
    }

    private static MethodType bootstrapType() {
        // This must match bootstrap's four Object parameters and Object return exactly, or
        // findStatic fails.
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, Object.class);
    }

    private static StringBuilder append(Object builder, Object value) {
        // Slot 2 holds the site for append. The slots are 0 toText, 1 bootstrap, 2 append, 3
        // appendAgain, 4 describe, 5 charsetName and 6 openStream.
        Linkage appendLinkage = Linkage.cells.get(2);
        if (appendLinkage == null) {
            try {
                appendLinkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        appendType(),
                        ""), null);
            } catch (LinkageError ignore) {
                appendLinkage = Linkage.keep(2, null, ignore);
            }
        }
        try {
            return (StringBuilder) ((CallSite) appendLinkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType appendType() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }

    private static StringBuilder appendAgain(Object builder, Object arg) {
        // appendAgain has the same type as append but its own slot 3, so its site can link a
        // different target.
        Linkage appendAgainLinkage = Linkage.cells.get(3);
        if (appendAgainLinkage == null) {
            try {
                appendAgainLinkage = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "", appendType(),
                                ""),
                        null);
            } catch (LinkageError ignore) {
                appendAgainLinkage = Linkage.keep(3, null,
                        ignore);
            }
        }
        try {
            return (StringBuilder) ((CallSite) appendAgainLinkage.get()).getTarget().invokeExact(builder, arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);

        }
    }

    private static String describe(Object arg) {
        // Slot 4 holds describe's site, typed (Object)String.
        Linkage describeLinkage = Linkage.cells.get(4);
        if (describeLinkage == null) {
            try {
                describeLinkage = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "", stringType(),
                                ""),
                        null);
            } catch (LinkageError ignore) {
                describeLinkage = Linkage.keep(4, null, ignore);
            }
        }
        try {
            return (String) ((CallSite) describeLinkage.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static String charsetName(Object arg) {
        // Slot 5 holds charsetName's site. It shares the (Object)String shape with toText and
        // describe but is linked separately.
        Linkage charsetNameLinkage = Linkage.cells.get(5);
        if (charsetNameLinkage == null) {
            try {
                charsetNameLinkage = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "", stringType(),
                                ""),
                        null);
            } catch (LinkageError ignore) {
                charsetNameLinkage = Linkage.keep(5, null, ignore);
            }
        }
        try {
            return (String) ((CallSite) charsetNameLinkage.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static InputStream openStream(Object owner, Object resourcePath) {
        // Slot 6 holds openStream's site, typed (Object, Object)InputStream to take the class and
        // path from openResource.
        Linkage openStreamLinkage = Linkage.cells.get(6);
        if (openStreamLinkage == null) {
            try {
                openStreamLinkage = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "", streamType(),
                                ""),
                        null);
            } catch (LinkageError ignore) {
                openStreamLinkage = Linkage.keep(6, null, ignore);
            }
        }
        try {
            return (InputStream) ((CallSite) openStreamLinkage.get()).getTarget().invokeExact(owner, resourcePath);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType streamType() {
        return MethodType.methodType(InputStream.class, Object.class, Object.class);
    }

    private static final class Linkage {
        /**
         * The array's length of seven must cover every slot index. A new helper with index 7 would
         * throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // The slot is filled only while it is still null. A thread that loses the race drops
            // its own result and returns the winner's.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // A stored error is thrown on each get, so a slot that failed to link stays
                // failed.
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args are the lookup, a name, the expected MethodType and a final string,
                // matching bootstrap's parameters in that order. args[2] is the type the target
                // must equal.
                Object csite = bootstrap.invokeWithArguments(args);
                if (!(csite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) csite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return csite;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                MethodType bootstraptype = bootstrap.type();
                if (bootstraptype.parameterCount() < 2 || bootstraptype.parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as it is.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // The default is IncompatibleClassChangeError, replaced by a matching error for
            // access, missing method or missing field. Its cause is the underlying cause, or the
            // exception itself when there is none.
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause(ex.getCause() != null ? ex.getCause() : ex);
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            // This works like rethrow. The helpers use it so that any Throwable from invokeExact,
            // checked or not, reaches the caller unwrapped.
            throw (T) ex;
        }
    }
}
