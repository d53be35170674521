/*
 * Validates a configuration object: it requires a non-empty set of entries, and for each entry it
 * checks a first string against a pattern. It runs an unqualified check and a pattern test on a
 * second string, and tests an optional third string against a pattern and the inherited a check.
 * The first failure throws an IllegalArgumentException whose message is built on a StringBuilder.
 * Each pattern test, append and message conversion goes through a private static helper. The
 * helper links a call site through the bootstrap method on first use, caches the result or its
 * linkage error in its own slot of a shared atomic array, then invokes the linked target.
 */
package es.zensavia.transport;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.text.ParseException;
import java.util.Set;

import es.zensavia.transport.g.c;
import es.zensavia.transport.g.k;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;

import static es.zensavia.transport.b$i.y;

@Slf4j
public class ConfigValidator extends p {

	/**
	 * Checks run in a fixed order (null set, empty set, then per entry: mail, date, facility), and
	 * the method returns normally only when every entry passes. Nothing is collected, so a caller
	 * sees only the first problem found.
	 */
	@Override
	public final void a(final k config) {

		// Assigned inside the null test so that the value of config.j() is read once and reused
		// for the empty test and the loop.
		final Set<c> entries;

		// Check if the mail list is empty (at least one must be set).
		if ((entries = config.j()) == null) throw new IllegalArgumentException(y(""));
		// A null set and an empty set are rejected by two separate throws, so they can carry
		// different messages.
		if (entries.isEmpty()) throw new IllegalArgumentException(y(""));

		// Entries are visited in the set's iteration order, and the loop stops at the first entry
		// that fails.
		for (final c entry : entries) {

			// Testing mail pattern.
			final String mail = entry.a();
			// The failure message is built inside out: the entry is appended to a new
			// StringBuilder, then a closing piece is appended, and the result is turned into a
			// String.
			if (! matches(y(""), mail))
				throw new IllegalArgumentException(message(append(appendSecond(new StringBuilder(y("")), entry), y(""))));

			// Using function incorporated to check each date.
			final String date = entry.b();
			// c(date) runs before the pattern test, so a date that makes it throw ParseException
			// never reaches matchesSecond. That case goes to the catch, which keeps the
			// ParseException as the cause. An IllegalArgumentException thrown inside the try is
			// not a ParseException, so it passes straight out.
			try { c(date); if (! matchesSecond(y(""), date))
				throw new IllegalArgumentException(messageSecond(appendThird(appendFourth(new StringBuilder(y("")), entry), y(""))));

			} catch (final ParseException e) { throw new IllegalArgumentException(messageThird(appendFifth(appendSixth(new StringBuilder(y("")), entry), y(""))), e); }

			// Check the facility, if one is set.
			final String facility;
			// isNotEmpty is false for both null and "", so an entry without a facility skips this
			// block entirely. Because of the ||, a(facility) runs only when the pattern matched,
			// and the message appends facility, a piece, the entry and a closing piece in that
			// order.
			if (StringUtils.isNotEmpty(facility = entry.c()))

				if ((! matchesThird(y(""), facility)) || (! a(facility)))
					throw new IllegalArgumentException(messageFourth(appendSeventh(appendEighth(appendNinth(appendTenth(new StringBuilder(y("")), facility), y("")), entry), y(""))));
		}
	}

	// Links a call site: the info text is decoded with the key given as the name, which yields
	// the owner class, the member name and its descriptor; the first character selects a static
	// or a virtual lookup.
	private static Object bootstrap(Object lookup, Object name, Object type, Object info) {
		MethodHandle handle;
		try {
			// The four state words start at zero on every call, so the same name and info always
			// decode to the same text.
			int c0 = 0, c1 = 0, c2 = 0, c3 = 0;
			// Each key word packs two chars of the name, with the earlier char in the low half.
			// For example, chars 0x0041 and 0x0042 give k[0] = 0x00420041. A name shorter than
			// eight chars throws an index error, which ends as BootstrapMethodError.
			int[] k = new int[4];
			char[] chars;
			// The name may arrive as a char[] or a String. A failed cast falls back to
			// toCharArray, which gives a fresh copy.
			try {
				chars = (char[]) name;
			} catch (Exception e) {
				chars = ((String) name).toCharArray();
			}
			k[0] = (chars[1] << 16) | chars[0];
			k[1] = (chars[3] << 16) | chars[2];
			k[2] = (chars[5] << 16) | chars[4];
			k[3] = (chars[7] << 16) | chars[6];
			// When info is already a char[], it is decoded in place in the caller's array. A
			// String is copied first.
			try {
				chars = (char[]) info;
			} catch (Exception e) {
				chars = ((String) info).toCharArray();
			}
			final int count = chars.length;
			for (int i = 0; i < count; i++) {
				// At the start of each block of eight chars, the state gets 48 more mixing rounds
				// that use the key and the round number. Because the state carries over between
				// blocks, every block is XORed with different values. The int arithmetic wraps on
				// overflow as Java defines.
				if (i % 8 == 0) {
					for (int r = 0; r <= 47; r++) {
						c1 += c0 + (
								(c0 << 6) ^ (c0 >> 8)) + (k[r % 4] + r);
						c0 += c1 + (
								(c1 << 6) ^ (c1 >> 8)) + (k[r % 4] + r);
						c3 += c2 + (
								(c2 << 6) ^ (c2 >> 8)) + (k[r % 4] + r);
						c2 += c3 + (
								(c3 << 6) ^ (c3 >> 8)) + (k[r % 4] + r);
					}
				}
				// Even positions use the upper 16 bits of c0 or c2, and odd positions use c1 or c3
				// directly. The compound ^= on a char keeps only the low 16 bits of the result.
				switch (i % 8) {
					case 0:
						chars[i] ^= (c0) >> 16;
						break;
					case 1:
						chars[i] ^= c1;
						break;
					case 2:
						chars[i] ^= (c2) >> 16;
						break;
					case 3:
						chars[i] ^= c3;
						break;
					case 4:
						chars[i] ^= (c0) >> 16;
						break;
					case 5:
						chars[i] ^= c1;
						break;
					case 6:
						chars[i] ^= (c2) >> 16;
						break;
					case 7:
						chars[i] ^= c3;
						break;
				}
			}
			// Decoded layout: chars[0] holds a kind marker, chars[1] holds the class-name length
			// L, and the class name follows. After it come a member-name length M and the member
			// name, and the rest is the descriptor. For example, with L = 5 and M = 3, the class
			// name is chars[2..6], M is at chars[7], the name is chars[8..10], and the descriptor
			// starts at 11.
			Class<?> context = Class.forName(new String(chars, 2, chars[1]));
			// One marker value selects a static lookup, and any other value selects a virtual one,
			// whose handle takes the receiver as its first parameter.
			switch (chars[0]) {
				case '\u00b8':
					// The descriptor is resolved with this class's loader, so every type it names
					// must be visible from there.
					handle = ((MethodHandles.Lookup) lookup).findStatic(context,
							new String(chars, chars[1] + 3, chars[chars[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ConfigValidator.class.getClassLoader()));
					break;
				default:
					handle = ((MethodHandles.Lookup) lookup).findVirtual(context,
							new String(chars, chars[1] + 3, chars[chars[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ConfigValidator.class.getClassLoader()));
					break;
			}
			// The handle is adapted to the call site's type, here made of Object parameters. A
			// conversion that asType cannot make throws and is caught below.
			handle = handle.asType((MethodType) type);
		} catch (Exception e) {
			// Every failure above, including a bad cast, a short array, a missing class or member,
			// or a failed adaptation, becomes a BootstrapMethodError without its cause.
			throw new BootstrapMethodError();
		}
		// A ConstantCallSite fixes the target, so each helper links once and then reuses the same
		// handle.
		return new ConstantCallSite(handle);
	}

	/**
	 * Holds the outcome of one linking attempt, either a value or the LinkageError it raised.
	 * get() rethrows that stored error on every call, so a failed link is not retried.
	 */
	private static final class Linkage {
		final Object get() { if (error != null) throw error; return value; }
		final Object value; final LinkageError error;
		Linkage(final Object value, final LinkageError error) { this.value = value; this.error = error; }

		/**
		 * Expects args as (lookup, name, type, info), the same order the helpers pass them. It
		 * rejects a result that is not a CallSite, or whose target type differs from the requested
		 * type, which is what makes the later invokeExact calls type-correct. Errors pass through
		 * unchanged, and any other throwable is wrapped.
		 */
		static Object site(MethodHandle bootstrap, final Object... args) {
			try {

				final Object site = bootstrap.invokeWithArguments(args);
				if (!(site instanceof CallSite)) throw new ClassCastException();
				if (!((CallSite) site).getTarget().type().equals(args[2])) throw new java.lang.invoke.WrongMethodTypeException();
				return site;

			} catch (final Error e) { throw e;
			} catch (final Throwable e) { throw new BootstrapMethodError(e); }
		}

		/**
		 * Requires a bootstrap whose first of at least two parameters is a Lookup. It runs the
		 * result through an identity handle for the class in args[2], which fails when the value
		 * does not fit that type.
		 */
		static Object constant(final MethodHandle bootstrap, final Object... args) {
			try {

				if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class))
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));

			} catch (final Error e) { throw e;
			} catch (final Throwable e) { throw new BootstrapMethodError(e); }
		}

		/**
		 * When the reflective exception already wraps a LinkageError, that error is returned as it
		 * is. Otherwise the later instanceof tests override the earlier ones, with
		 * IncompatibleClassChangeError as the default. The new error's cause is the original cause
		 * if there is one, and the exception itself if not.
		 */
		static LinkageError failure(final ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
			LinkageError f = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) f = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException) f = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException) f = new NoSuchFieldError(e.getMessage());
			f.initCause(e.getCause() == null ? e : e.getCause());
			return f;
		}

		/**
		 * compareAndSet installs the new Linkage only when the slot is still empty. Two threads
		 * that link the same slot at once therefore both end up using whichever result was stored
		 * first.
		 */
		static final Linkage keep(final int c, final Object value, final LinkageError error) {
			cells.compareAndSet(c, null, new Linkage(value, error));
			return cells.get(c);
		}

		/**
		 * Rethrows any Throwable without declaring it, because the type variable is erased. The
		 * RuntimeException return type lets callers write throw pass(t), even though the method
		 * never returns.
		 */
		static final <T extends Throwable> RuntimeException pass(final Throwable e) throws T { throw (T) e; }
		/**
		 * Eighteen slots, indexes 0 to 17: slot 1 holds the bootstrap handle, and each other index
		 * belongs to one helper below.
		 */
		static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(18);
	}

	private static boolean matches(final Object s, final Object s2) {
		Linkage l = Linkage.cells.get(0);
		// A missing slot means the first call for slot 0. Linking may run more than once under a
		// race, but keep stores only one result.
		if (l == null)
			try { l = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", matchesType(),
					""),
					null);
			} catch (final LinkageError e) {
				// The linkage error is cached, so every later call fails the same way through
				// get().
				l = Linkage.keep(0, null, e);
			}

		// invokeExact needs the exact (Object, Object) boolean type, which site() has already
		// verified. Exceptions from the target are rethrown unchanged through pass.
		try { return (boolean)((CallSite) l.get()).getTarget().invokeExact(s, s2); } catch (final Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Looks up the static bootstrap method of this class with four Object parameters and an Object
	 * result, once, in slot 1. Every helper uses this handle.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage l = Linkage.cells.get(1);
		if (l == null)
			try { l = Linkage.keep(1, MethodHandles.lookup().findStatic(ConfigValidator.class, "bootstrap", bootstrapType()), null);
			} catch (final ReflectiveOperationException e) {
				l = Linkage.keep(1, null, Linkage.failure(e));
			} catch (final LinkageError e) {
				l = Linkage.keep(1, null, e);
			}

		return (MethodHandle) l.get();
	} private static java.lang.invoke.MethodType bootstrapType() { return java.lang.invoke.MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class, Object.class, Object.class}); }

	/**
	 * Slot 2 is linked with an (Object) String type and turns the mail-failure builder into its
	 * message.
	 */
	private static String message(final Object s) {
		Linkage l = Linkage.cells.get(2);
		if (l == null)
			try { l = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", stringType(),
					""),
					null);
			} catch (final LinkageError e) {
				l = Linkage.keep(2, null, e);
			}

		try { return (String)((CallSite) l.get()).getTarget().invokeExact(s); } catch (final Throwable t) { throw Linkage.pass(t); }
	} private static java.lang.invoke.MethodType stringType() { return java.lang.invoke.MethodType.methodType(String.class, new Class<?>[]{Object.class}); }

	/**
	 * Slot 3 is linked with an (Object, Object) StringBuilder type and appends the closing piece
	 * of the mail message.
	 */
	private static java.lang.StringBuilder append(final Object b, final Object s) {
		Linkage l = Linkage.cells.get(3);
		if (l == null)
			try { l = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", builderType(),
					""),
					null);
			} catch (final LinkageError e) {
				l = Linkage.keep(3, null, e);
			}

		try { return (java.lang.StringBuilder)((CallSite) l.get()).getTarget().invokeExact(b, s); } catch (final Throwable t) { throw Linkage.pass(t); }
	} private static java.lang.invoke.MethodType builderType() { return java.lang.invoke.MethodType.methodType(java.lang.StringBuilder.class, new Class<?>[]{Object.class, Object.class}); }

	/**
	 * Slot 4 appends the entry to the new builder and so runs first in the mail message.
	 */
	private static java.lang.StringBuilder appendSecond(final Object s, final Object s2) {
		Linkage l = Linkage.cells.get(4);
		if (l == null)
			try { l = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", builderType(),
					""),
					null);
			} catch (final LinkageError e) {
				l = Linkage.keep(4, null, e);
			}

		try { return (java.lang.StringBuilder)((CallSite) l.get()).getTarget().invokeExact(s, s2); } catch (final Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Slot 5 holds the pattern test applied to the date string after c(date) succeeds.
	 */
	private static boolean matchesSecond(final Object s, final Object s2) {
		Linkage l = Linkage.cells.get(5);
		if (l == null)
			try { l = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", matchesType(),
					""),
					null);
			} catch (final LinkageError e) {
				l = Linkage.keep(5, null, e);
			}

		try { return (boolean)((CallSite) l.get()).getTarget().invokeExact(s, s2); } catch (final Throwable t) { throw Linkage.pass(t); }
	} private static java.lang.invoke.MethodType matchesType() { return java.lang.invoke.MethodType.methodType(boolean.class, new Class<?>[]{Object.class, Object.class}); }

	/**
	 * Slot 6 converts the builder for a date that failed its pattern test.
	 */
	private static String messageSecond(final Object s) {
		Linkage l = Linkage.cells.get(6);
		if (l == null)
			try { l = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", stringType(),
					""),
					null);
			} catch (final LinkageError e) {
				l = Linkage.keep(6, null, e);
			}

		try { return (String)((CallSite) l.get()).getTarget().invokeExact(s); } catch (final Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Slot 7 appends the closing piece after the entry in the date-pattern message.
	 */
	private static java.lang.StringBuilder appendThird(final Object b, final Object s) {
		Linkage l = Linkage.cells.get(7);
		if (l == null)
			try { l = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", builderType(),
					""),
					null);
			} catch (final LinkageError e) {
				l = Linkage.keep(7, null, e);
			}

		try { return (java.lang.StringBuilder)((CallSite) l.get()).getTarget().invokeExact(b, s); } catch (final Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Slot 8 appends the entry first in the date-pattern message.
	 */
	private static java.lang.StringBuilder appendFourth(final Object b, final Object s) {
		Linkage l = Linkage.cells.get(8);
		if (l == null)
			try { l = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", builderType(),
					""),
					null);
			} catch (final LinkageError e) {
				l = Linkage.keep(8, null, e);
			}

		try { return (java.lang.StringBuilder)((CallSite) l.get()).getTarget().invokeExact(b, s); } catch (final Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Slot 9 converts the builder for a date whose check threw ParseException.
	 */
	private static String messageThird(final Object s) {
		Linkage l = Linkage.cells.get(9);
		if (l == null)
			try { l = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", stringType(),
					""),
					null);
			} catch (final LinkageError e) {
				l = Linkage.keep(9, null, e);
			}

		try { return (String)((CallSite) l.get()).getTarget().invokeExact(s); } catch (final Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Slot 10 appends the closing piece of the ParseException message.
	 */
	private static java.lang.StringBuilder appendFifth(final Object b, final Object s) {
		Linkage l = Linkage.cells.get(10);
		if (l == null)
			try { l = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", builderType(),
					""),
					null);
			} catch (final LinkageError e) {
				l = Linkage.keep(10, null, e);
			}

		try { return (java.lang.StringBuilder)((CallSite) l.get()).getTarget().invokeExact(b, s); } catch (final Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Slot 11 appends the entry first in the ParseException message.
	 */
	private static java.lang.StringBuilder appendSixth(final Object b, final Object s) {
		Linkage l = Linkage.cells.get(11);
		if (l == null)
			try { l = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", builderType(),
					""),
					null);
			} catch (final LinkageError e) {
				l = Linkage.keep(11, null, e);
			}

		try { return (java.lang.StringBuilder)((CallSite) l.get()).getTarget().invokeExact(b, s); } catch (final Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Slot 12 holds the facility pattern test, which runs only for a non-empty facility.
	 */
	private static boolean matchesThird(final Object s, final Object s2) {
		Linkage l = Linkage.cells.get(12);
		if (l == null)
			try { l = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", matchesType(),
					""),
					null);
			} catch (final LinkageError e) {
				l = Linkage.keep(12, null, e);
			}

		try { return (boolean)((CallSite) l.get()).getTarget().invokeExact(s, s2); } catch (final Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Slot 13 converts the four-step facility message into a String.
	 */
	private static String messageFourth(final Object s) {
		Linkage l = Linkage.cells.get(13);
		if (l == null)
			try { l = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", stringType(),
					""),
					null);
			} catch (final LinkageError e) {
				l = Linkage.keep(13, null, e);
			}

		try { return (String)((CallSite) l.get()).getTarget().invokeExact(s); } catch (final Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Slot 14 appends the last piece of the facility message.
	 */
	private static java.lang.StringBuilder appendSeventh(final Object b, final Object s) {
		Linkage l = Linkage.cells.get(14);
		if (l == null)
			try { l = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", builderType(),
					""),
					null);
			} catch (final LinkageError e) {
				l = Linkage.keep(14, null, e);
			}

		try { return (java.lang.StringBuilder)((CallSite) l.get()).getTarget().invokeExact(b, s); } catch (final Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Slot 15 appends the entry, third in the facility message.
	 */
	private static java.lang.StringBuilder appendEighth(final Object b, final Object s) {
		Linkage l = Linkage.cells.get(15);
		if (l == null)
			try { l = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", builderType(),
					""),
					null);
			} catch (final LinkageError e) {
				l = Linkage.keep(15, null, e);
			}

		try { return (java.lang.StringBuilder)((CallSite) l.get()).getTarget().invokeExact(b, s); } catch (final Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Slot 16 appends the piece that sits between the facility and the entry.
	 */
	private static java.lang.StringBuilder appendNinth(final Object b, final Object s) {
		Linkage l = Linkage.cells.get(16);
		if (l == null)
			try { l = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", builderType(),
					""),
					null);
			} catch (final LinkageError e) {
				l = Linkage.keep(16, null, e);
			}

		try { return (java.lang.StringBuilder)((CallSite) l.get()).getTarget().invokeExact(b, s); } catch (final Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Slot 17 appends the facility value itself and so runs first in the facility message.
	 */
	private static java.lang.StringBuilder appendTenth(final Object b, final Object s) {
		Linkage l = Linkage.cells.get(17);
		if (l == null)
			try { l = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
					"", builderType(),
					""),
					null);
			} catch (final LinkageError e) {
				l = Linkage.keep(17, null, e);
			}

		try { return (java.lang.StringBuilder)((CallSite) l.get()).getTarget().invokeExact(b, s); } catch (final Throwable t) { throw Linkage.pass(t); }
	}
}
