/*
 * Validates every entry of the set that config.k() returns, stopping at the first entry that fails
 * and throwing IllegalArgumentException with a message built for that check. Each string test,
 * conversion, comparison and message step runs through a numbered static helper that owns one slot
 * of Linkage.cells. On first use a helper links a ConstantCallSite through bootstrapHandle and
 * bootstrap, stores it with compare-and-set, and later calls reuse that target via invokeExact. A
 * linkage failure is stored in the same slot and rethrown by every later call of that helper, so a
 * bad slot fails the same way each time instead of relinking. Apart from the cells array, the
 * helpers share no state.
 */
package es.zensavia.transport;

import es.zensavia.transport.g.f;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clase que valida que los campos de entrada sean válidos.
 */
public class c extends p {

    private static final Logger LOGGER = LoggerFactory.getLogger(c.class);

    /**
     * Overrides the inherited a: hands the set from config.k() to validateEntries, so success
     * returns normally and any invalid entry surfaces as IllegalArgumentException thrown out of
     * this call.
     */
    @Override
    public final void a(es.zensavia.transport.g.k config) {
        validateEntries(config.k());
    }

    /**
     * The checks for one entry run in a fixed order and the first failure throws, so later fields
     * of that entry and all later entries are never examined.
     */
    private void validateEntries(final Set<f> entries) {
        // Null is tested before isEmpty so the empty check never dereferences a null set; both
        // cases reject the whole call before any entry is read.
        if (entries == null) {
            throw new IllegalArgumentException(b$i.y(""));
        }

        if (entries.isEmpty()) {
            throw new IllegalArgumentException(b$i.y(""));
        }

        // Iteration order is whatever the Set implementation gives, so when several entries are
        // invalid, which one gets reported depends on that order.
        for (final f entry : entries) {

            // validation 1 : BPType
            final String bpType = entry.d();
            // The boolean from the call site in slot 0 decides acceptance; a false result rejects
            // the entry, and the rejected value goes into the message.
            if (!matches(b$i.y(""), bpType)) {
                // The appends nest inside out: append5 adds the rejected value first, then append4
                // a piece, append3 the entry, append2 a closing piece, and text1 turns the builder
                // into the message text.
                throw new IllegalArgumentException(text1(append2(append3(append4(append5(new StringBuilder(b$i.y("")),
                        bpType), b$i.y("")), entry), b$i.y(""))));
            }

            // validation 2 : Brand
            final String brand = entry.b();
            // Only null is rejected here; any non-null brand passes this check.
            if (brand == null) {
                throw new IllegalArgumentException(text6(append7(append8(new StringBuilder(b$i.y("")),
                        entry), b$i.y(""))));
            }

            // validation 3 : RecipientNumber
            final String recipientNumber = entry.g();
            try {
                // text10 converts the raw value before parseInt9 reads it; a NumberFormatException
                // thrown from this line is caught below and rewrapped with itself as the cause.
                final int number = parseInt9(text10(recipientNumber));
                // Zero and negatives are rejected, so a result of 0 or -3 throws while 1 passes.
                // This exception is a plain IllegalArgumentException, not a NumberFormatException,
                // so the catch below does not wrap it again.
                if (number <= 0) {
                    throw new IllegalArgumentException(text11(append12(append13(new StringBuilder(b$i.y("")),
                            entry), b$i.y(""))));
                }
            } catch (final NumberFormatException nfe) {
                // Unparseable input gets its own message and keeps the NumberFormatException as
                // the cause, so the parse error stays visible in the stack trace.
                throw new IllegalArgumentException(text14(append15(append16(new StringBuilder(b$i.y("")),
                        entry), b$i.y(""))), nfe);
            }

            // validation 4 : SubSegment
            final String subSegment = entry.a();
            // check17 returns a primitive boolean that is boxed here and unboxed at the test
            // below, so the Boolean can never be null at that point.
            final Boolean isSubSegmentOk = check17(b$i.y(""), subSegment);
            if (!isSubSegmentOk) {
                // Same inside-out order as the BPType message: append22 adds the SubSegment value,
                // append21 a piece, append20 the entry and append19 the closing piece.
                throw new IllegalArgumentException(text18(append19(append20(append21(append22(new StringBuilder(b$i.y("")),
                        subSegment), b$i.y("")), entry), b$i.y(""))));
            }

            // validation 5 : SubBrand
            final String subbrand = entry.c();
            // Same pattern as the SubSegment check, going through slot 24 instead of slot 18.
            final Boolean isSubBrandOk = check23(b$i.y(""), subbrand);
            if (!isSubBrandOk) {
                throw new IllegalArgumentException(text24(append25(append26(append27(append28(new StringBuilder(b$i.y("")),
                        subbrand), b$i.y("")), entry), b$i.y(""))));
            }

            // validation 6 : Amount
            final String amount = entry.e();
            try {
                // The amount is converted before the format check, so input that c cannot parse is
                // reported through the ParseException branch even if check29 would also reject it.
                final BigDecimal castedAmount = c(amount);
                // Two rejections share one message: a false check29 result on the raw string, or a
                // compare30 result of exactly 0 for BigDecimal.ZERO against the parsed value. Any
                // nonzero compare30 result passes, so this line alone does not reject by sign.
                if (!check29(b$i.y(""), amount) || compare30(BigDecimal.ZERO, castedAmount) == 0) {
                    throw new IllegalArgumentException(text31(append32(append33(new StringBuilder(b$i.y("")),
                            entry), b$i.y(""))));
                }
            } catch (final ParseException pe) {
                // ParseException is checked, so it is wrapped in an unchecked
                // IllegalArgumentException with the caught exception kept as the cause.
                throw new IllegalArgumentException(text34(append35(append36(new StringBuilder(b$i.y("")),
                        entry), b$i.y(""))), pe);
            }

            // validation 7 : SubrecipientId
            final String subrecipientId = entry.f();
            // StringUtils.isNotEmpty is false for both null and a zero-length string, so an absent
            // SubrecipientId skips both checks and the field is optional.
            if (StringUtils.isNotEmpty(subrecipientId)) {
                final boolean isSubrecIdOk = check37(b$i.y(""), subrecipientId);
                // Both tests must pass, and the || short-circuits, so a(subrecipientId) runs only
                // when check37 has already returned true.
                if (!isSubrecIdOk || !a(subrecipientId)) {
                    throw new IllegalArgumentException(text38(append39(append40(append41(append42(new StringBuilder(b$i.y("")),
                            subrecipientId), b$i.y("")), entry), b$i.y(""))));
                }
            }
        }
    }

    /*
     * Decrypts the call-site descriptor in data with the given key and resolves it to a static method
     * (descriptor tag '\u00b8') or a virtual method of the named class.
     */
    private static Object bootstrap(final Object lookup, final Object key, final Object type, final Object data) {
        // Arguments arrive in the order descriptor0 declares: lookup, key, expected call-site type
        // and data. Any Exception in the steps below becomes a BootstrapMethodError, while Errors,
        // such as those thrown while loading or initialising the owner class, pass through
        // unchanged.
        MethodHandle handle;
        try {
            // Four running state words. They are never reset between blocks, so the keystream for
            // each group of eight characters depends on every earlier group.
            int mixA = 0;
            int mixB = 0;
            int mixC = 0;
            int mixD = 0;
            int[] keyWords = new int[4];
            char[] keyChars;
            // The key may arrive as a char[] or a String. A failed cast throws ClassCastException,
            // and the catch then casts to String and copies it with toCharArray. Only the first
            // eight characters are read, so a shorter key fails with an index exception that
            // becomes a BootstrapMethodError.
            try {
                keyChars = (char[]) key;
            } catch (final Exception notChars) {
                keyChars = ((String) key).toCharArray();
            }
            // Two 16-bit chars are packed into one int, with the odd-indexed char in the high
            // half: chars 0x0001 and 0x0002 at positions 0 and 1 give keyWords[0] = 0x00020001.
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];
            char[] chars;
            // When data is already a char[], the cast keeps the same array, so the caller's array
            // is overwritten in place; a String is copied by toCharArray and left unchanged.
            try {
                chars = (char[]) data;
            } catch (final Exception notChars) {
                chars = ((String) data).toCharArray();
            }
            // The data length sets the number of blocks; a final partial block uses only the first
            // positions of its keystream.
            int length = chars.length;
            for (int i = 0; i < length; i++) {
                // the keystream is refreshed every eight characters
                if (i % 8 == 0) {
                    // Each block runs 48 rounds, and each round folds in keyWords[round % 4] plus
                    // the round index, so round 5 uses keyWords[1] + 5. The four words update in a
                    // fixed order, each depending on the one just computed.
                    for (int round = 0; round <= 47; round++) {
                        mixB += mixA + (mixA << 6 ^ mixA >> 8) + (keyWords[round % 4] + round);
                        mixA += mixB + (mixB << 6 ^ mixB >> 8) + (keyWords[round % 4] + round);
                        mixD += mixC + (mixC << 6 ^ mixC >> 8) + (keyWords[round % 4] + round);
                        mixC += mixD + (mixD << 6 ^ mixD >> 8) + (keyWords[round % 4] + round);
                    }
                }
                // Each char is XORed with 16 bits of state. Positions 0 and 4 of a block use the
                // high half of mixA, positions 2 and 6 the high half of mixC, positions 1 and 5
                // the low half of mixB, and positions 3 and 7 the low half of mixD. The char cast
                // drops every bit above bit 15, including any sign bits the >> shift brings in.
                switch (i % 8) {
                    case 0:
                        chars[i] = (char) (mixA >> 16 ^ chars[i]);
                        break;
                    case 1:
                        chars[i] = (char) (mixB ^ chars[i]);
                        break;
                    case 2:
                        chars[i] = (char) (mixC >> 16 ^ chars[i]);
                        break;
                    case 3:
                        chars[i] = (char) (mixD ^ chars[i]);
                        break;
                    case 4:
                        chars[i] = (char) (mixA >> 16 ^ chars[i]);
                        break;
                    case 5:
                        chars[i] = (char) (mixB ^ chars[i]);
                        break;
                    case 6:
                        chars[i] = (char) (mixC >> 16 ^ chars[i]);
                        break;
                    case 7:
                        chars[i] = (char) (mixD ^ chars[i]);
                        break;
                    // Unreachable: i is never negative, so i % 8 always lies between 0 and 7.
                    default:
                        break;
                }
            }
            // In the decoded layout, chars[0] is a kind tag and chars[1] is the class-name length
            // n, with the class name in chars[2] through chars[n+1]. Class.forName resolves it
            // with this class's loader and runs its static initialiser.
            final Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            MethodHandle target;
            switch (chars[0]) {
                case '\u00b8':
                    target = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), c.class.getClassLoader()));
                    break;
                default:
                    // A virtual handle takes the receiver as its first parameter, so the call-site
                    // type must have one more leading parameter than the decoded descriptor.
                    target = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), c.class.getClassLoader()));
                    break;
            }
            // asType adapts the resolved handle to the call-site type, inserting casts from Object
            // and boxing or unboxing where needed. A parameter-count mismatch throws
            // WrongMethodTypeException, which the catch below handles.
            handle = target.asType((MethodType) type);
        } catch (final Exception ex) {
            // The caught exception is not attached, so this error carries no cause.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite never changes its target, so each slot links once and every later
        // call goes straight to the same handle.
        return new ConstantCallSite(handle);
    }

    /**
     * Predicate in slot 0, used for the BPType check. Its parameters are declared as Object so
     * that invokeExact's symbolic type (Object,Object)boolean equals descriptor1, which
     * Linkage.site has already checked against the target.
     */
    private static boolean matches(Object head, Object mid) {
        int ix = 0;
        // A non-null cell means linking has already happened, successfully or not, and it is not
        // repeated.
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                // Only LinkageError is caught and stored. Other Errors leave the cell empty, so a
                // later call tries to link again.
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            // linked.get() rethrows a stored LinkageError on every call. The exact (boolean) cast
            // matters because invokeExact also requires the return type to match.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(head, mid);
        } catch (Throwable e) {
            // Any Throwable from the target, checked or unchecked, leaves unchanged through pass.
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 1 holds the handle for bootstrap itself, shared by slot 0 and the 42 helper slots, so
     * it is resolved once and reused.
     */
    private static MethodHandle bootstrapHandle() {
        int ix = 1;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                // findStatic needs descriptor0 to match bootstrap's declared signature exactly:
                // four Object parameters and an Object result.
                linked = Linkage.keep(ix, MethodHandles.lookup().findStatic(c.class, "bootstrap", descriptor0()), null);
            } catch (final ReflectiveOperationException e) {
                // Reflective exceptions are checked, so failure converts them to the matching
                // LinkageError before they are cached.
                linked = Linkage.keep(ix, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        // If resolution failed, get throws the stored error, so callers never receive a null
        // handle from a failed slot.
        return (MethodHandle) linked.get();
    }

    /*
     * Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on every use.
     */
    private final static class Linkage {
        /**
         * One cell per linked site, indexed 0 to 43. A cell stays null until first use and is
         * written at most once.
         */
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(44);

        /**
         * Only one of value and error is set: every keep call passes either a result with a null
         * error, or a null value with an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new record only while the cell is still null. When two
         * threads link the same slot, the losing record is discarded and both return whatever the
         * cell holds, so every caller sees the same site.
         */
        static Linkage keep(int ix, Object value, LinkageError error) {
            cells.compareAndSet(ix, null, new Linkage(value, error));
            return cells.get(ix);
        }

        /**
         * Rethrows the same LinkageError instance on every call after a failed link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap handle with arguments ordered lookup, name, type, extra. The result
         * must be a CallSite whose target type equals args[2], so the helpers' invokeExact calls
         * cannot hit a type mismatch later.
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object cs = bsm.invokeWithArguments(args);
                if (!(cs instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) cs).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return cs;
            } catch (Error e) {
                throw e;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Resolves a constant rather than a call site. The bootstrap must take at least two
         * parameters with MethodHandles.Lookup first, and its result goes through identity for the
         * class in args[2], which casts or unboxes it to that class or fails.
         */
        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * is; otherwise the exception type picks IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError, and any other type gives IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError r = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                r = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                r = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                r = new NoSuchFieldError(e.getMessage());
            }
            // The cause is e's own cause when it has one, else e itself, so the reflective message
            // and stack trace stay reachable.
            r.initCause(e.getCause() == null ? e : e.getCause());
            return r;
        }

        /**
         * Rethrows any Throwable without wrapping or declaring it. T is inferred as an unchecked
         * type at the call site and the cast is erased, so checked exceptions from targets
         * propagate unchanged. The RuntimeException return type only lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }

    /**
     * Type of bootstrap as a method handle. findStatic uses it for slot 1, and it matches the four
     * arguments Linkage.site passes.
     */
    private static MethodType descriptor0() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    /**
     * Call-site type for the boolean predicates in slots 0, 18, 24, 30 and 38.
     */
    private static MethodType descriptor1() {
        return MethodType.methodType(boolean.class, Object.class, Object.class);
    }

    /**
     * Slot 2: turns the finished BPType message builder into the exception text.
     */
    private static String text1(Object arg) {
        int ix = 2;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Call-site type for the one-argument String helpers, which are the message finishers and
     * text10.
     */
    private static MethodType descriptor2() {
        return MethodType.methodType(String.class, Object.class);
    }

    /**
     * Slot 3: last append of the BPType message, adding the closing piece after the entry.
     */
    private static StringBuilder append2(Object sb, Object append) {
        int ix = 3;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Call-site type shared by every append helper. Builder and value go in and the builder comes
     * out, which lets the appends nest.
     */
    private static MethodType descriptor3() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }

    /**
     * Slot 4: adds the entry object to the BPType message.
     */
    private static StringBuilder append3(Object sb, Object append) {
        int ix = 4;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 5: adds the piece between the BPType value and the entry.
     */
    private static StringBuilder append4(Object sb, Object append) {
        int ix = 5;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 6: first append of the BPType message, adding the rejected value to the builder created
     * with the leading piece.
     */
    private static StringBuilder append5(Object sb, Object append) {
        int ix = 6;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 7: finishes the Brand message.
     */
    private static String text6(Object arg) {
        int ix = 7;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 8: closing piece of the Brand message, after the entry.
     */
    private static StringBuilder append7(Object sb, Object append) {
        int ix = 8;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 9: adds the entry to the Brand message, which has no field value because that value is
     * null.
     */
    private static StringBuilder append8(Object sb, Object append) {
        int ix = 9;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 10: validateEntries compares its int result with 0. A NumberFormatException from the
     * target reaches that method unchanged through pass and is caught there.
     */
    private static int parseInt9(Object arg) {
        int ix = 10;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Call-site type for parseInt9: one Object in and a primitive int out, so the result is never
     * boxed.
     */
    private static MethodType descriptor4() {
        return MethodType.methodType(int.class, Object.class);
    }

    /**
     * Slot 11: converts the recipient value before parseInt9 reads it, once per entry.
     */
    private static String text10(Object arg) {
        int ix = 11;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 12: finishes the message for a recipient number of zero or below.
     */
    private static String text11(Object arg) {
        int ix = 12;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 13: closing piece of the message for a recipient number of zero or below.
     */
    private static StringBuilder append12(Object sb, Object append) {
        int ix = 13;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 14: adds the entry to the message for a recipient number of zero or below.
     */
    private static StringBuilder append13(Object sb, Object append) {
        int ix = 14;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 15: finishes the message for a recipient value that failed to parse.
     */
    private static String text14(Object arg) {
        int ix = 15;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 16: closing piece of the recipient parse-failure message.
     */
    private static StringBuilder append15(Object sb, Object append) {
        int ix = 16;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 17: adds the entry to the recipient parse-failure message.
     */
    private static StringBuilder append16(Object sb, Object append) {
        int ix = 17;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 18: the SubSegment predicate, with the same shape and type as matches.
     */
    private static boolean check17(Object head, Object sle) {
        int ix = 18;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(head, sle);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 19: finishes the SubSegment message.
     */
    private static String text18(Object arg) {
        int ix = 19;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 20: closing piece of the SubSegment message.
     */
    private static StringBuilder append19(Object sb, Object append) {
        int ix = 20;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 21: adds the entry to the SubSegment message.
     */
    private static StringBuilder append20(Object sb, Object append) {
        int ix = 21;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 22: adds the piece between the SubSegment value and the entry.
     */
    private static StringBuilder append21(Object sb, Object append) {
        int ix = 22;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 23: first append of the SubSegment message, adding the rejected value.
     */
    private static StringBuilder append22(Object sb, Object append) {
        int ix = 23;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 24: the SubBrand predicate.
     */
    private static boolean check23(Object head, Object sle) {
        int ix = 24;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(head, sle);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 25: finishes the SubBrand message.
     */
    private static String text24(Object arg) {
        int ix = 25;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 26: closing piece of the SubBrand message.
     */
    private static StringBuilder append25(Object sb, Object append) {
        int ix = 26;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 27: adds the entry to the SubBrand message.
     */
    private static StringBuilder append26(Object sb, Object append) {
        int ix = 27;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 28: adds the piece between the SubBrand value and the entry.
     */
    private static StringBuilder append27(Object sb, Object append) {
        int ix = 28;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 29: first append of the SubBrand message, adding the rejected value.
     */
    private static StringBuilder append28(Object sb, Object append) {
        int ix = 29;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 30: the Amount format predicate, applied to the raw string rather than to the parsed
     * BigDecimal.
     */
    private static boolean check29(Object head, Object sle) {
        int ix = 30;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(head, sle);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 31: takes BigDecimal.ZERO first and the parsed amount second; only a result of exactly
     * 0 counts as a rejection.
     */
    private static int compare30(Object head, Object mid) {
        int ix = 31;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(head, mid);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Call-site type for compare30: two Objects in and a primitive int out.
     */
    private static MethodType descriptor5() {
        return MethodType.methodType(int.class, Object.class, Object.class);
    }

    /**
     * Slot 32: finishes the message for a rejected amount.
     */
    private static String text31(Object arg) {
        int ix = 32;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 33: closing piece of the rejected-amount message.
     */
    private static StringBuilder append32(Object sb, Object append) {
        int ix = 33;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 34: adds the entry to the rejected-amount message.
     */
    private static StringBuilder append33(Object sb, Object append) {
        int ix = 34;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 35: finishes the message for an amount that failed to parse.
     */
    private static String text34(Object arg) {
        int ix = 35;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 36: closing piece of the amount parse-failure message.
     */
    private static StringBuilder append35(Object sb, Object append) {
        int ix = 36;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 37: adds the entry to the amount parse-failure message.
     */
    private static StringBuilder append36(Object sb, Object append) {
        int ix = 37;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 38: the SubrecipientId predicate, reached only for non-empty values.
     */
    private static boolean check37(Object head, Object sle) {
        int ix = 38;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(head, sle);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 39: finishes the SubrecipientId message.
     */
    private static String text38(Object arg) {
        int ix = 39;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 40: closing piece of the SubrecipientId message.
     */
    private static StringBuilder append39(Object sb, Object append) {
        int ix = 40;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 41: adds the entry to the SubrecipientId message.
     */
    private static StringBuilder append40(Object sb, Object append) {
        int ix = 41;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 42: adds the piece between the SubrecipientId value and the entry.
     */
    private static StringBuilder append41(Object sb, Object append) {
        int ix = 42;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 43, the last cell of the 44-slot array: first append of the SubrecipientId message,
     * adding the rejected value.
     */
    private static StringBuilder append42(Object sb, Object append) {
        int ix = 43;
        Linkage linked = Linkage.cells.get(ix);
        if (linked == null) {
            try {
                linked = Linkage.keep(ix, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(ix, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, append);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }
}
