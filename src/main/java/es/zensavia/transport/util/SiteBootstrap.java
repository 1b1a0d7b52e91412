/*
 * Turns a payload into a URL string by sending every step through call sites that are built from
 * method handles the first time they are used, rather than through direct calls. resolve splits
 * the payload, parses the port, logs, and decorates host, port and tag. Each of these steps goes
 * through a helper that links its call site on first use. Linking runs lh, which decodes the owner
 * class, method name and descriptor from an encoded operand and returns a ConstantCallSite.
 * Linkage stores one result per helper in a shared five-slot array, so later calls reuse the first
 * stored site or rethrow the first stored error.
 */
package es.zensavia.transport.util;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiteBootstrap {
    private static final Logger log = LoggerFactory.getLogger(SiteBootstrap.class);

    /**
     * The split result must have at least two elements: parts[0] becomes the host and parts[1] the
     * port text, or the array access throws. Port parse failures come out of parsePort unchanged.
     */
    public static String resolve(String payload, String tag) {
        String[] parts = (String[]) invokeResolve(payload, d$e.M(""));
        String host = parts[0];
        int port = parsePort(parts[1]);
        // toInteger passes the port through a call site typed int to Integer, which gives the
        // logger an object argument.
        log.debug(d$e.M(""), host, toInteger(port), tag);
        String url = decorate(host, port, tag);
        log.debug(d$e.M(""), url);
        return url;
    }

    // Bootstrap for the call sites below: decodes owner class, method name and descriptor of the target.
    private static Object lh(Object lookup, Object keyData, Object type, Object encoded) {
        try {
            char[] key;
            try {
                // A char[] operand is used directly; any other type fails the cast and is read as
                // a String instead, so both forms decode alike.
                key = (char[]) keyData;
            } catch (Exception notChars) {
                key = ((String) keyData).toCharArray();
            }
            // Packs the first eight key chars into four ints, with the odd-indexed char as the
            // high half. For example, 0x0001 at index 0 and 0x0002 at index 1 give 0x00020001.
            // Fewer than eight chars throws, which ends as a BootstrapMethodError below.
            int[] keys = new int[]{key[1] << 16 | key[0], key[3] << 16 | key[2], key[5] << 16 | key[4], key[7] << 16 | key[6]};
            // The four mixing accumulators start at zero on every call, so the same key and data
            // always decode to the same text.
            int first = 0;
            int second = 0;
            int third = 0;
            int fourth = 0;
            char[] data;
            try {
                data = (char[]) encoded;
            } catch (Exception notChars) {
                data = ((String) encoded).toCharArray();
            }
            int length = data.length;

            for (int index = 0; index < length; ++index) {
                // Every eight chars the accumulators advance by 48 rounds. Each round feeds one
                // accumulator into its partner and adds keys[round % 4] plus the round number, so
                // each block of eight gets new masks.
                if (index % 8 == 0) {
                    for (int round = 0; round <= 47; ++round) {
                        second += first + (first << 6 ^ first >> 8) + (keys[round % 4] + round);
                        first += second + (second << 6 ^ second >> 8) + (keys[round % 4] + round);
                        fourth += third + (third << 6 ^ third >> 8) + (keys[round % 4] + round);
                        third += fourth + (fourth << 6 ^ fourth >> 8) + (keys[round % 4] + round);
                    }
                }

                // Positions 0 and 4 of a block use the high 16 bits of first, and positions 2 and
                // 6 the high bits of third. Odd positions use the low 16 bits of second or fourth.
                // The XOR writes back into data, so a char[] operand is changed in place.
                switch (index % 8) {
                    case 0:
                        data[index] = (char) (first >> 16 ^ data[index]);
                        break;
                    case 1:
                        data[index] = (char) (second ^ data[index]);
                        break;
                    case 2:
                        data[index] = (char) (third >> 16 ^ data[index]);
                        break;
                    case 3:
                        data[index] = (char) (fourth ^ data[index]);
                        break;
                    case 4:
                        data[index] = (char) (first >> 16 ^ data[index]);
                        break;
                    case 5:
                        data[index] = (char) (second ^ data[index]);
                        break;
                    case 6:
                        data[index] = (char) (third >> 16 ^ data[index]);
                        break;
                    case 7:
                        data[index] = (char) (fourth ^ data[index]);
                }
            }

            // In the decoded layout, data[0] picks the lookup kind and data[1] is the owner name
            // length, with the name starting at index 2. The char after the name holds the method
            // name length, followed by the method name and then the descriptor to the end. With
            // data[1] = 5, the owner is data[2..6], data[7] = n gives the name at data[8..7+n],
            // and the descriptor starts at 8 + n.
            Class owner = Class.forName(new String(data, 2, data[1]));
            MethodHandle handle;
            // The marker char selects a static method; every other value looks up a virtual method
            // on the owner.
            switch (data[0]) {
                case '¸':
                    handle = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), SiteBootstrap.class.getClassLoader()));
                    break;
                default:
                    handle = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), SiteBootstrap.class.getClassLoader()));
            }
            // asType adapts the found handle to the requested site type, so invokeExact at the
            // site matches exactly.
            return new ConstantCallSite(handle.asType((MethodType) type));
        } catch (Exception failure) {
            // Any decoding, class-loading or lookup failure ends here as a BootstrapMethodError
            // without a cause.
            throw new BootstrapMethodError();
        }
    }

    private static Object invokeResolve(Object first, Object second) {
        Object value = null;
        LinkageError error = null;
        // Slot 0 holds this helper's link. The null check only skips relinking: concurrent first
        // callers may each run the bootstrap, but keep stores only the first result.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap arguments mirror an invokedynamic call: the lookup, a name, the
                // (Object,Object)Object site type and the encoded operand.
                value = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectPairType(), "");
            } catch (LinkageError thrown) {
                error = thrown;
            }

            // A failed link is stored as well, so later calls rethrow the same error instead of
            // retrying.
            linked = Linkage.keep(0, value, error);
        }

        try {
            // invokeExact needs the target typed exactly (Object,Object)Object, which site checked
            // when linking.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            // pass rethrows any Throwable, checked or not, unchanged.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches the handle to lh in slot 1, which every helper shares. Reflective lookup failures are
     * turned into linkage errors by failure.
     */
    private static MethodHandle bootstrapHandle() {
        MethodHandle value = null;
        LinkageError error = null;
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                value = MethodHandles.lookup().findStatic(SiteBootstrap.class, "", bootstrapType());
            } catch (ReflectiveOperationException thrown) {
                error = Linkage.failure(thrown);
            } catch (LinkageError thrown) {
                error = thrown;
            }

            linked = Linkage.keep(1, value, error);
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Matches lh's four Object parameters and Object return, which findStatic requires exactly.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType objectPairType() {
        Class[] parameters = new Class[]{Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Follows the same link-once pattern as invokeResolve, on slot 2, with an (Object)int site.
     */
    private static int parsePort(Object text) {
        Object value = null;
        LinkageError error = null;
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                value = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", parseType(), "");
            } catch (LinkageError thrown) {
                error = thrown;
            }

            linked = Linkage.keep(2, value, error);
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType parseType() {
        Class[] parameters = new Class[]{Object.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Follows the same link-once pattern on slot 3, with an (int)Integer site.
     */
    private static Integer toInteger(int number) {
        Object value = null;
        LinkageError error = null;
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                value = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxType(), "");
            } catch (LinkageError thrown) {
                error = thrown;
            }

            linked = Linkage.keep(3, value, error);
        }

        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(number);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType boxType() {
        Class[] parameters = new Class[]{Integer.TYPE};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Follows the same link-once pattern on slot 4. Host and tag go in as Object and the port as a
     * primitive int.
     */
    private static String decorate(Object host, int port, Object tag) {
        Object value = null;
        LinkageError error = null;
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                value = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decorateType(), "");
            } catch (LinkageError thrown) {
                error = thrown;
            }

            linked = Linkage.keep(4, value, error);
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(host, port, tag);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType decorateType() {
        Class[] parameters = new Class[]{Object.class, Integer.TYPE, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static final class Linkage {
        /**
         * One slot per helper: 0 split, 1 bootstrap handle, 2 port parse, 3 conversion, 4
         * decorate. A slot changes only from null to a Linkage and is never reset.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null lets only the first finished link win. The reread returns
            // that winner, so every caller shares one site or one error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown on every get, so a slot that failed once keeps failing.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap with the given arguments and checks its result before it is cached.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    Object made = bootstrap.invokeWithArguments(arguments);
                    return MethodHandles.identity((Class) arguments[2]).invoke(made);
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective lookup exception to the matching linkage error. A LinkageError cause
         * is returned as is. Otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException get their own error types, and anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // The cause is the original cause when there is one, else the exception itself, so
                // the stack trace keeps the lookup failure.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * The cast to T is erased at runtime, so any Throwable is thrown unchanged without being
         * declared. The RuntimeException return type only lets callers write throw pass(...); the
         * method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
