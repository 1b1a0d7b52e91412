/*
 * Chooses and filters key aliases by the X.509 certificates that sit beside them in parallel
 * arrays, and reads one RDN value from a certificate's subject name. The public methods never call
 * certificate, date, LDAP-name or builder methods directly; they go through private static
 * helpers. Each helper links its own call site on first use through the bootstrap method uh and
 * stores the result, or the linkage error, in one slot of the shared Linkage.cells array. The
 * bootstrap handle in slot 1 is itself looked up lazily, so every other slot depends on it. Once a
 * slot is filled, later calls from any thread reuse that same call site or rethrow that same
 * error.
 */
package es.zensavia.transport.util;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(CertificateUtils.class);

    /**
     * alias and certs are parallel arrays, with certs[i] belonging to alias[i]; certs is read for
     * its length, so it must be non-null whenever alias is non-empty.
     */
    public static String pickAlias(String[] alias, X509Certificate[] certs) {
        // Returns the alias of a currently valid certificate, chosen by comparing
        // the certificates' start dates.

        if (alias == null || alias.length == 0) {
            // A null or empty alias array is rejected before certs is touched.
            throw new IllegalStateException(d$e.M(""));
        } else if (alias.length != certs.length) {
            throw new IllegalStateException(d$e.M(""));
        }

        String chosenAlias = null;
        // One instant is taken up front so that every certificate is judged against the same time.
        Date currentDate = new Date();
        Date chosenNotBefore = null;
        for (int i = 0; i < alias.length; i++) {
            String a = alias[i];
            X509Certificate cert = certs[i];

            // A null certificate is logged with its alias and skipped rather than treated as an
            // error.
            if (cert == null) {
                LOGGER.warn(d$e.M(""), a);
                continue;
            }

            Date curNotBefore = notBefore(cert);
            Date curNotAfter = notAfter(cert);
            // An entry qualifies only when isBefore(now, its notBefore date) and isAfter(now, its
            // notAfter date) are both false.
            if (!isBefore(currentDate, curNotBefore) &&
                    !isAfter(currentDate, curNotAfter)) {

                if (chosenNotBefore == null) { // none selected so far
                    chosenNotBefore = curNotBefore;
                    chosenAlias = a;
                } else if (isLater(chosenNotBefore, curNotBefore)) {
                    chosenAlias = a;
                    chosenNotBefore = curNotBefore;
                }
            }
        }
        // Null when no entry qualified, which includes the case where every certificate was null.
        return chosenAlias;
    }

    /**
     * Returns the value of the RDN of the given type in the certificate's subject
     * DN, by converting the getName() output into a LdapName object.
     * <p>
     * It's a method heavily dependent on the getName() output.
     *
     * @param cert    A valid X509Certificate.
     * @param rdnType The RDN type to look for.
     * @return The RDNs string.
     */
    public static String getRdnValue(X509Certificate cert, String rdnType) {
        // The subject name string from getName is what LdapName parses below; a string it cannot
        // parse raises InvalidNameException, which is handled at the end.
        Principal principal = getSubjectDn(cert);
        String name = principal.getName();
        String dn = name;

        try {
            LdapName ldapName = new LdapName(dn);

            // The first RDN whose type matches returns at once, so any later RDN of the same type
            // is ignored.
            for (Rdn rdn : (List<Rdn>) getRdns(ldapName)) {

                if (sameAs(rdnType, getType(rdn))) {
                    Object rdntypeValue = getValue(rdn);

                    // A String value is returned as is; any other value must be a byte[], or the
                    // cast below throws ClassCastException.
                    if (rdntypeValue instanceof String) {
                        return (String) rdntypeValue;
                    }

                    byte[] value = (byte[]) rdntypeValue;

            /* byte layout:
                first byte: 19 -> both alphanumeric and printable
                            30 -> unicode language bytes encoded
                second byte: value.length() -> x bytes
                ...the string bytes
                In order to get the rdn String value we need to know in advance the
                value.length(), which may take more than 1 byte!,
                so don't be tempted to add 2 as a constant
            */
                    int skippedValueLength = 2; // pointer starts off value.length() byte
                    // A length byte above 128 uses the long form, where its low seven bits count
                    // the extra length bytes; for {19, 0x81, 0xC8, ...} the value is 129,
                    // bytesInLength is 1, and the text starts at index 3, while {19, 5,
                    // 'h','e','l','l','o'} skips only 2.
                    if ((value[1] & 0xff) > 128) {
                        int bytesInLength = value[1] & 0x7f;
                        skippedValueLength += bytesInLength; // add the extra length bytes
                    }
                    // The bytes from skippedValueLength to the end of value are passed to
                    // copyRange, and its result is cast back to byte[].
                    byte[] toString =
                            (byte[]) copyRange(value, skippedValueLength, value.length);

                    // Tag 30 is decoded as UTF-16, which Java reads as big-endian when no
                    // byte-order mark is present; every other tag, 19 included, is decoded as
                    // UTF-8.
                    if (value[0] == 30) { // unicode
                        return new String(toString, StandardCharsets.UTF_16);
                    } else {
                        return new String(toString, StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (InvalidNameException e) {
            // The parse failure is kept as the cause of the IllegalStateException, and the message
            // is built with the requested rdnType in it.
            throw new IllegalStateException(toMessage(appendLabel(appendRdnType(
                    new StringBuilder(d$e.M("")), rdnType),
                    d$e.M(""))), e);
        }

        // rdn not found
        throw new IllegalStateException(toText(appendTail(appendValue(new StringBuilder(
                        d$e.M("")),
                rdnType), d$e.M(""))));
    }

    /**
     * Applies the same argument checks as pickAlias, then keeps, in their original order, the
     * aliases whose certificate subject contains a fixed text, ignoring case.
     */
    public static String[] filterAliases(String[] alias, X509Certificate[] certs) {

        if (alias == null || alias.length == 0) {
            throw new IllegalStateException(a$f.O(""));
        } else if (alias.length != certs.length) {
            throw new IllegalStateException(a$f.O(""));
        }

        List<String> filtered = new ArrayList<>();

        for (int i = 0; i < alias.length; i++) {

            X509Certificate cert = certs[i];

            // Null certificates are dropped quietly, with no per-entry log as pickAlias writes.
            if (cert != null) {
                String certSubject = subjectName(cert);
                // Commons Lang containsIgnoreCase returns false for a null subject, so such
                // entries are dropped too.
                if (StringUtils.containsIgnoreCase(certSubject, a$f.O(""))) {
                    filtered.add(alias[i]);
                }
            }

        }
        // An empty result is only logged; the caller still receives an empty array, never null.
        if (filtered.isEmpty()) {
            LOGGER.warn(a$f.O(""));
        }
        return filtered.toArray(new String[filtered.size()]);
    }

    ////////////////////////////////////////////////////////////////
    // invokedynamic bootstrap and call-site linkage

    private static Object uh(Object lookup, Object metadata,
                             Object mt, Object ix) {
        // Bootstrap for every call site in this class: it turns the ix text into an owner class,
        // member name and descriptor using a key taken from metadata, looks up that member, and
        // adapts it to the call-site type mt.
        MethodHandle mh;
        try {
            // The four accumulators start at zero and carry their state from one 8-character block
            // to the next; they are not reset per block.
            int h0 = 0, h1 = 0, h2 = 0, h3 = 0;
            int[] key = new int[4];
            char[] cs;
            // arguments arrive either as char[] or as String
            try {
                // A String argument makes this cast throw ClassCastException, and the catch then
                // converts it to a char array.
                cs = (char[]) metadata;
            } catch (Exception ex) {
                cs = ((String) metadata).toCharArray();
            }
            // Each key word packs two characters, the higher index in the upper 16 bits, so
            // metadata needs at least 8 characters or the indexing fails and ends in
            // BootstrapMethodError.
            key[0] = (cs[1] << 16) | cs[0];
            key[1] = (cs[3] << 16) | cs[2];
            key[2] = (cs[5] << 16) | cs[4];
            key[3] = (cs[7] << 16) | cs[6];
            try {
                cs = (char[]) ix;
            } catch (Exception ex) {
                cs = ((String) ix).toCharArray();
            }
            for (int j = 0, l = cs.length; j < l; j++) {
                // At the start of every 8-character block, 48 mixing rounds advance h0 to h3
                // again, cycling through the four key words with k added in.
                if ((j % 8) == 0) {
                    for (int k=0; k  <= 47; k++) {
                        h1 += h0 + (h0 << 6 ^ h0 >> 8) + (key[k % 4] + k);
                        h0 += h1 + (h1 << 6 ^ h1 >> 8) + (key[k % 4] + k);
                        h3 += h2 + (h2 << 6 ^ h2 >> 8) + (key[k % 4] + k);
                        h2 += h3 + (h3 << 6 ^ h3 >> 8) + (key[k % 4] + k);
                    }
                }
                // Each character is XORed with one accumulator chosen by its position in the
                // block; the compound XOR on a char keeps only the low 16 bits.
                switch (j % 8) {
                    case 0:  cs[j] ^= h0 >>16;  break;
                    case 1:  cs[j] ^= h1;       break;
                    case 2:  cs[j] ^= h2 >>16;  break;
                    case 3:  cs[j] ^= h3;       break;
                    case 4:  cs[j] ^= h0 >>16;  break;
                    case 5:  cs[j] ^= h1;       break;
                    case 6:  cs[j] ^= h2 >>16;  break;
                    case 7:  cs[j] ^= h3;       break;
                }
            }
            // The resulting characters are laid out as: cs[0] selects the lookup kind; cs[1] is
            // the class-name length n, with the name at indexes 2 to n+1; cs[n+2] is the
            // member-name length m, with the name starting at n+3; the descriptor fills the rest,
            // starting at n+m+3.
            Class<?> hc = Class.forName(new String(cs, 2, cs[1]));
            // 184 is the JVM invokestatic opcode and leads to findStatic; any other value leads to
            // findVirtual, whose handle takes the receiver as its first parameter.
            switch (cs[0]) {
                case 184 /* invokestatic */:
                    // With n=5 and m=3, the class name is at indexes 2 to 6, cs[7] holds 3, the
                    // member name is at indexes 8 to 10, and the descriptor starts at 11; it is
                    // resolved with this class's class loader.
                    mh = ((MethodHandles.Lookup) lookup).findStatic(hc, new String(cs, cs[1] + 3, cs[cs[1] + 2]),
                            MethodType.fromMethodDescriptorString(
                                    new String(cs, cs[1] + cs[cs[1] + 2] + 3, cs.length - (cs[1] + cs[cs[1] + 2] + 3)),
                                    CertificateUtils.class.getClassLoader()));
                    break;
                default:
                    mh = ((MethodHandles.Lookup) lookup).findVirtual(hc, new String(cs, cs[1] + 3, cs[cs[1] + 2]),
                            MethodType.fromMethodDescriptorString(
                                    new String(cs, cs[1] + cs[cs[1] + 2] + 3, cs.length - (cs[1] + cs[cs[1] + 2] + 3)),
                                    CertificateUtils.class.getClassLoader()));
                    break;
            }
            // asType adapts the handle to the exact call-site type, such as an Object parameter in
            // place of the real receiver type, so the helpers' invokeExact calls match.
            mh = mh.asType((MethodType) mt);
        } catch (Exception ex) {
            // Every failure, from a bad cast to a missing member, becomes a BootstrapMethodError
            // that carries no cause.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite keeps this target for good, so each slot links only once.
        return new ConstantCallSite(mh);
    }

    /**
     * Slot 1 caches a handle to a static method of this class with the four-Object signature from
     * bootstrapType, the same shape as uh, and every other slot invokes it through Linkage.site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage x;
        if ((x = Linkage.cells.get(1)) == null) {
            try {
                x = Linkage.keep(1, MethodHandles.lookup().findStatic(
                        CertificateUtils.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException ls) {
                // Reflective lookup failures are turned into matching LinkageErrors and cached, so
                // each later call rethrows the same error instead of retrying.
                x = Linkage.keep(1, null, Linkage.failure(ls));
            } catch (LinkageError se) {
                x = Linkage.keep(1, null, se);
            }
        }
        // get throws the cached error when the slot holds one.
        return (MethodHandle) x.get();
    }

    /**
     * MethodType equality compares values, so building a fresh instance on each call does not
     * upset the type check in Linkage.site.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class,
                new Class[]{Object.class, Object.class, Object.class, Object.class});
    }

    /**
     * Links slot 0 on first use with type (Object)Date and then invokes it; if two threads link at
     * once, both may run the bootstrap, but keep stores only the first result and both threads use
     * it.
     */
    private static Date notBefore(Object sp0) {
        Linkage x;
        if ((x = Linkage.cells.get(0)) == null) {
            try {
                // site passes the lookup, a name, the requested type and one extra argument to the
                // bootstrap, and rejects any call site whose target type differs from
                // objectToDate().
                x = Linkage.keep(0,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectToDate(),
                        ""), null);
            } catch (LinkageError se) {
                // A linkage failure is stored in the slot, so every later call rethrows it.
                x = Linkage.keep(0, null, se);
            }
        }
        try {
            // invokeExact needs the exact symbolic type (Object)Date, which is why the parameter
            // is Object and the result carries an explicit Date cast.
            return (Date)((CallSite) x.get()).getTarget().invokeExact(sp0);
        } catch (Throwable ls) {
            // pass rethrows the throwable unchanged, checked exceptions included; the throw
            // keyword only satisfies the compiler, since pass never returns.
            throw Linkage.pass(ls);
        }
    }

    private static MethodType objectToDate() {
        return MethodType.methodType(Date.class,
                new Class[]{Object.class});
    }

    /**
     * Same lazy pattern as notBefore, using slot 2 and type (Object)Date.
     */
    private static Date notAfter(Object sp0) {
        Linkage x;
        if ((x = Linkage.cells.get(2)) == null) {
            try {
                x = Linkage.keep(2,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectToDate(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(2, null, se);
            }
        }
        try {
            return (Date)((CallSite) x.get()).getTarget().invokeExact(sp0);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    /**
     * Slot 3, typed (Object,Object)boolean; the boolean cast makes invokeExact return a primitive,
     * with no boxing.
     */
    private static boolean isBefore(Object o1, Object o2) {
        Linkage x;
        if ((x = Linkage.cells.get(3)) == null) {
            try {
                x = Linkage.keep(3,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectObjectToBoolean(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(3, null, se);
            }
        }
        try {
            return (boolean)((CallSite) x.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    /**
     * Shared by isBefore, isAfter, isLater and sameAs, which each link their own slot with it.
     */
    private static MethodType objectObjectToBoolean() {
        return MethodType.methodType(boolean.class,
                new Class[]{Object.class, Object.class});
    }

    /**
     * Slot 4, with the same (Object,Object)boolean shape as isBefore.
     */
    private static boolean isAfter(Object o1, Object o2) {
        Linkage x;
        if ((x = Linkage.cells.get(4)) == null) {
            try {
                x = Linkage.keep(4,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectObjectToBoolean(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(4, null, se);
            }
        }
        try {
            return (boolean)((CallSite) x.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    /**
     * Slot 5, typed (Object,Object)boolean.
     */
    private static boolean isLater(Object o1, Object o2) {
        Linkage x;
        if ((x = Linkage.cells.get(5)) == null) {
            try {
                x = Linkage.keep(5,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectObjectToBoolean(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(5, null, se);
            }
        }
        try {
            return (boolean)((CallSite) x.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    /**
     * Slot 6, typed (Object)Principal.
     */
    private static Principal getSubjectDn(Object sp0) {
        Linkage x;
        if ((x = Linkage.cells.get(6)) == null) {
            try {
                x = Linkage.keep(6,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectToPrincipal(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(6, null, se);
            }
        }
        try {
            return (Principal)((CallSite) x.get()).getTarget().invokeExact(sp0);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    private static MethodType objectToPrincipal() {
        return MethodType.methodType(Principal.class,
                new Class[]{Object.class});
    }

    /**
     * Slot 7, typed (Object)List; the raw List is cast to List<Rdn> by getRdnValue.
     */
    private static List getRdns(Object sp0) {
        Linkage x;
        if ((x = Linkage.cells.get(7)) == null) {
            try {
                x = Linkage.keep(7,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectToList(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(7, null, se);
            }
        }
        try {
            return (List)((CallSite) x.get()).getTarget().invokeExact(sp0);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    private static MethodType objectToList() {
        return MethodType.methodType(List.class,
                new Class[]{Object.class});
    }

    /**
     * Slot 8, typed (Object)String.
     */
    private static String toText(Object sp0) {
        Linkage x;
        if ((x = Linkage.cells.get(8)) == null) {
            try {
                x = Linkage.keep(8,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectToString(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(8, null, se);
            }
        }
        try {
            return (String)((CallSite) x.get()).getTarget().invokeExact(sp0);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    private static MethodType objectToString() {
        return MethodType.methodType(String.class,
                new Class[]{Object.class});
    }

    /**
     * Slot 9, typed (Object,Object)StringBuilder; it returns a builder, so these helpers can be
     * nested to build exception messages.
     */
    private static StringBuilder appendTail(Object o1, Object o2) {
        Linkage x;
        if ((x = Linkage.cells.get(9)) == null) {
            try {
                x = Linkage.keep(9,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectObjectToStringBuilder(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(9, null, se);
            }
        }
        try {
            return (StringBuilder)((CallSite) x.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    private static MethodType objectObjectToStringBuilder() {
        return MethodType.methodType(StringBuilder.class,
                new Class[]{Object.class, Object.class});
    }

    /**
     * Slot 10, with the same StringBuilder shape as appendTail.
     */
    private static StringBuilder appendValue(Object o1, Object o2) {
        Linkage x;
        if ((x = Linkage.cells.get(10)) == null) {
            try {
                x = Linkage.keep(10,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectObjectToStringBuilder(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(10, null, se);
            }
        }
        try {
            return (StringBuilder)((CallSite) x.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    /**
     * Slot 11, typed (Object,Object)boolean; getRdnValue uses it to compare the requested type
     * with each RDN's type.
     */
    private static boolean sameAs(Object o1, Object o2) {
        Linkage x;
        if ((x = Linkage.cells.get(11)) == null) {
            try {
                x = Linkage.keep(11,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectObjectToBoolean(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(11, null, se);
            }
        }
        try {
            return (boolean)((CallSite) x.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    /**
     * Slot 12, typed (Object)String.
     */
    private static String getType(Object sp0) {
        Linkage x;
        if ((x = Linkage.cells.get(12)) == null) {
            try {
                x = Linkage.keep(12,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectToString(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(12, null, se);
            }
        }
        try {
            return (String)((CallSite) x.get()).getTarget().invokeExact(sp0);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    /**
     * Slot 13, typed (Object)Object; the otherwise redundant Object cast fixes the return type
     * that invokeExact sees.
     */
    private static Object getValue(Object sp0) {
        Linkage x;
        if ((x = Linkage.cells.get(13)) == null) {
            try {
                x = Linkage.keep(13,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectToObject(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(13, null, se);
            }
        }
        try {
            return (Object)((CallSite) x.get()).getTarget().invokeExact(sp0);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    private static MethodType objectToObject() {
        return MethodType.methodType(Object.class,
                new Class[]{Object.class});
    }

    /**
     * Slot 14, typed (byte[],int,int)Object; the int arguments stay primitive, so the exact type
     * matches.
     */
    private static Object copyRange(byte[] sp0, int i1, int i2) {
        Linkage x;
        if ((x = Linkage.cells.get(14)) == null) {
            try {
                x = Linkage.keep(14,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        byteArrayIntIntToObject(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(14, null, se);
            }
        }
        try {
            return (Object)((CallSite) x.get()).getTarget().invokeExact(sp0, i1, i2);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    private static MethodType byteArrayIntIntToObject() {
        return MethodType.methodType(Object.class,
                new Class[]{byte[].class, int.class, int.class});
    }

    /**
     * Slot 15, typed (Object)String.
     */
    private static String toMessage(Object sp0) {
        Linkage x;
        if ((x = Linkage.cells.get(15)) == null) {
            try {
                x = Linkage.keep(15,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectToString(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(15, null, se);
            }
        }
        try {
            return (String)((CallSite) x.get()).getTarget().invokeExact(sp0);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    /**
     * Slot 16, typed (Object,Object)StringBuilder.
     */
    private static StringBuilder appendLabel(Object o1, Object o2) {
        Linkage x;
        if ((x = Linkage.cells.get(16)) == null) {
            try {
                x = Linkage.keep(16,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectObjectToStringBuilder(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(16, null, se);
            }
        }
        try {
            return (StringBuilder)((CallSite) x.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    /**
     * Slot 17, typed (Object,Object)StringBuilder.
     */
    private static StringBuilder appendRdnType(Object o1, Object o2) {
        Linkage x;
        if ((x = Linkage.cells.get(17)) == null) {
            try {
                x = Linkage.keep(17,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectObjectToStringBuilder(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(17, null, se);
            }
        }
        try {
            return (StringBuilder)((CallSite) x.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    /**
     * Slot 18, the last of the 19 slots, typed (Object)String.
     */
    private static String subjectName(Object sp0) {
        Linkage x;
        if ((x = Linkage.cells.get(18)) == null) {
            try {
                x = Linkage.keep(18,Linkage.site(CertificateUtils.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        objectToString(),
                        ""), null);
            } catch (LinkageError se) {
                x = Linkage.keep(18, null, se);
            }
        }
        try {
            return (String)((CallSite) x.get()).getTarget().invokeExact(sp0);
        } catch (Throwable ls) {
            throw Linkage.pass(ls);
        }
    }

    /**
     * Immutable cell contents holding either a linked value or the LinkageError from linking,
     * never both in the shown code.
     */
    private static final class Linkage {
        private final Object value;
        private final LinkageError error;
        /**
         * One slot per helper, indexes 0 to 18, shared by all threads; a slot never changes once
         * it is set.
         */
        private static final AtomicReferenceArray<Linkage> cells =
            new AtomicReferenceArray<>(19);
        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first writer win, and reading the slot back hands racing
            // threads that same winner.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown again on every access, so a failed link stays failed.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap and checks that it returned a CallSite whose target type equals
         * ss[2], the requested MethodType.
         */
        static Object site(MethodHandle g, Object... ss) {
            try {
                Object o = g.invokeWithArguments(ss);
                if (!(o instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!(((CallSite) o).getTarget().type().equals(ss[2]))) {
                    throw new WrongMethodTypeException();
                }
                return o;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle taking at least two parameters with a Lookup first, invokes it, and
         * passes the result through identity of class ss[2], which casts it to that class.
         */
        static Object constant(MethodHandle g, Object... ss) {
            try {
                if (g.type().parameterCount() < 2
                        || g.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) ss[2])
                        .invoke(g.invokeWithArguments(ss));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps reflective failures to LinkageErrors: an existing LinkageError cause is returned as
         * is; otherwise access, method and field failures get their matching error, and anything
         * else becomes an IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException ls) {
            LinkageError se;
            if (ls.getCause() instanceof LinkageError) {
                return (LinkageError) ls.getCause();
            }
            se = new IncompatibleClassChangeError(ls.getMessage());
            if (ls instanceof IllegalAccessException) {
                se = new IllegalAccessError(ls.getMessage());
            }
            if (ls instanceof NoSuchMethodException) {
                se = new NoSuchMethodError(ls.getMessage());
            }
            if (ls instanceof NoSuchFieldException) {
                se = new NoSuchFieldError(ls.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // exception itself.
            se.initCause(ls.getCause() == null ? ls : ls.getCause());
            return se;
        }

        /**
         * The unchecked cast to T is erased, so this throws any Throwable without declaring it;
         * the RuntimeException return type lets callers write throw pass(t).
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
    ////////////////////////////////////////////////////////////////
}
