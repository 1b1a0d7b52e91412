/*
 * A Properties table that keeps every key and value only in encrypted, Base64-encoded form, so the
 * plain text exists only in callers' hands. The constructor builds one secret key from the
 * caller's bytes and two ciphers sharing it, one for each direction; each public override encrypts
 * the caller's key before touching the inherited table and decrypts what comes back. Every library
 * step runs through a private static helper that links a call site once through the bootstrap
 * method On, caches it in a Linkage cell, and then invokes its target. The ciphers are shared
 * instance state, so encrypt and decrypt are synchronized around them.
 */
package es.zensavia.transport.util.a;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * A Properties variant whose keys and values are stored encrypted and Base64-encoded.
 * Keys are encrypted before every lookup, values are decrypted on the way out.
 */
public final class EncryptedProperties extends Properties{

	/**
	 * Filled during class initialization through cell 0, so the call site is linked once and the
	 * same encoder serves every instance.
	 */
	private static Base64.Encoder encoder = encoder();
	/**
	 * Same scheme as the encoder, through cell 2.
	 */
	private static Base64.Decoder decoder = decoder();
	
	/**
	 * Separate ciphers per direction, so encrypting never re-initializes the cipher used for
	 * decrypting; both are guarded by the synchronized encrypt and decrypt methods.
	 */
	private Cipher encryptingCipher;
	private Cipher decryptingCipher;

	/**
	 * The bytes go into a DESKeySpec, which rejects arrays shorter than eight bytes with
	 * InvalidKeyException before any cipher is built.
	 */
	public EncryptedProperties(final byte[] k) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
		SecretKeyFactory skf = EncryptedProperties.keyFactory(d.T(""));

		SecretKey key = EncryptedProperties.secretKey(skf,new DESKeySpec(k));

		encryptingCipher = EncryptedProperties
				.encryptCipher(d.T(""));
		decryptingCipher = EncryptedProperties
				.decryptCipher(d.T(""));
		
		// Both ciphers must be initialized here, before any get or set call reaches encrypt or
		// decrypt.
		EncryptedProperties.initEncrypt(encryptingCipher,Cipher.ENCRYPT_MODE,key);
		EncryptedProperties.initDecrypt(decryptingCipher,Cipher.DECRYPT_MODE,key);
	}

	@Override
	public final String getProperty(final String key) {
		try {
			// The lookup only matches if encrypting the same key again yields the exact string
			// that setProperty stored, since the table is keyed by ciphertext.
			String v = super.getProperty(encrypt(key));
			
			// A missing entry returns null without decrypting anything.
			if(v==null)
				return null;
			
			return decrypt(v);
		} catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
			// Crypto failures are wrapped in an unchecked exception because the overridden
			// signature cannot declare checked ones.
			throw new IllegalStateException(d.T(""),e);
		} 
	}

	@Override
	public final String getProperty(final String key,final String defaultValue) {
		try {
			String v = super.getProperty(encrypt(key));
			
			// The default is returned as given; it was never encrypted.
			if(v==null)
				return defaultValue;
			
			return decrypt(v);
		} catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
			throw new IllegalStateException(d.T(""),e);
		} 
	}

	@Override
	public final synchronized Object setProperty(final String key,final String value) {
		try {
			// Key and value are both encrypted; the returned previous value is the stored
			// encrypted string, not plain text.
			return super.setProperty(encrypt(key),encrypt(value));
		} catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
			throw new IllegalStateException(d.T(""),e);
		}
	}

	@Override
	public final Set stringPropertyNames() {
		// Every stored key is expected to be ciphertext made by encrypt; any other key makes
		// decrypt fail and the whole call throw IllegalStateException.
		Set<String> keys = super.stringPropertyNames();
		// A fresh set is returned, so changes by the caller do not reach the table.
		Set decrypted = new HashSet<String>();

		for (String t : keys) {
			try {
				decrypted.add(decrypt(t));
			} catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
				throw new IllegalStateException(zv.E(""),e);
			}
		}

		return decrypted;

	}

	@Override
	public final synchronized boolean containsKey(final Object key) {
		try {
			// A non-String key fails the cast with ClassCastException; the check runs against the
			// encrypted form.
			return super.containsKey(encrypt(((String) key)));
		} catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e) {
			throw new IllegalStateException(zv.E(""),e);
		}
	}

	@Override
	public final synchronized Object remove(final Object key) {
		try {
			// Removes the entry under the encrypted key and returns the stored encrypted value, or
			// null if there was none.
			return super.remove(encrypt(((String) key)));
		} catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e) {
			throw new IllegalStateException(zv.E(""),e);
		}
	}
	
	private synchronized String decrypt(final String str) throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException{
		// Reverses encrypt in the opposite order: Base64-decode, decrypt the bytes, then build a
		// String using the charset name from the last argument, which is where
		// UnsupportedEncodingException can come from.
		return new String(EncryptedProperties.decryptBytes(decryptingCipher,EncryptedProperties.decode(decoder, str)),zv.E(""));
	}
	
	private synchronized String encrypt(final String key) throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException{
		// Turns the string into bytes, encrypts them, then Base64-encodes the cipher output so it
		// can be stored as a property string.
		return EncryptedProperties.encodeToString(encoder,EncryptedProperties.encryptBytes(encryptingCipher,EncryptedProperties.getBytes(key,zv.E(""))));
	}

	/**
	 * Bootstrap method for the call sites below. The call-site name is the key that
	 * decodes the extra argument, which holds the lookup kind, owner class, method
	 * name and method descriptor of the target.
	 */
	private static java.lang.Object On(java.lang.Object lookup, java.lang.Object name, java.lang.Object type, java.lang.Object arg) {
		// Runs as a small state machine: state 0 decodes the argument and resolves the target
		// method, state 1 adapts it to the call-site type, and state 2 wraps it in a constant call
		// site.
		java.lang.invoke.CallSite cs = null;
		java.lang.invoke.MethodHandle on = null, m9 = null;
		java.lang.Class<?> c;
		int state = 0;
		int a0 = 0, a2 = 0;
		// Four 32-bit words from the first eight chars of the name, each pairing two chars as high
		// char shifted left 16 bits OR low char.
		final int[] k = new int[4];
		char[] kval = null, argval = null;
		Exception error = null;
		for (;;) {
		  try {
		    switch(state) {
		      case 0: k[0] = (kval = (name instanceof char[] ? (char[]) name : ((java.lang.String)name).toCharArray()))[1] << 16 | (kval[0]); k[1] = (kval[3]) << 16 | (kval[2]); k[2] = (kval[5]) << 16 | (kval[4]); k[3] = (kval[7]) << 16 | (kval[6]);
		        argval = arg instanceof char[] ? (char[]) arg : ((java.lang.String)arg).toCharArray();
		        // Decodes argval in place with a keystream; a0, a2, z and l carry over from block
		        // to block, so each char depends on every earlier block.
		        for (int i = 0, l = 0, s = argval.length, z = 0; i < s; i++) {
		          // Every eighth char, 48 mixing rounds refresh the four keystream words, cycling
		          // through k by j % 4.
		          if (i % 8 == 0) for (int j = 0; j <= 47; j++) {
		           z += a0 + (a0 << 6 ^ a0 >> 8) + (k[j % 4] + j); a0 += z + (z << 6 ^ z >> 8) + (k[j % 4] + j);
		           l += a2 + (a2 << 6 ^ a2 >> 8) + (k[j % 4] + j); a2 += l + (l << 6 ^ l >> 8) + (k[j % 4] + j);
		          }
		          // Each char is XORed with one of the four words chosen by i % 8 and keeps only
		          // the low 16 bits, e.g. i = 0 and 4 take a0 >> 16, i = 1 and 5 take z.
		          switch (i % 8) {
		            case 0: case 4: argval[i] ^= a0 >> 16;
		             break;
		            case 1: case 5: argval[i] ^= z;
		             break;
		            case 2: case 6: argval[i] ^= a2 >> 16;
		             break;
		            case 3: case 7: argval[i] ^= l;
		          }
		        }
		        // Decoded layout: argval[0] is the lookup kind, argval[1] the class-name length n,
		        // the name fills chars 2 to n+1, argval[n+2] holds the method-name length m, the
		        // name starts at n+3 and the descriptor fills the rest; with n = 5 and m = 4 the
		        // descriptor starts at char 12.
		        c = java.lang.Class.forName(new java.lang.String(argval, 2, argval[1]));
		        // the first decoded char selects a static or a virtual lookup
		        if (argval[0] == '\u00b8') m9 = ((java.lang.invoke.MethodHandles.Lookup) lookup).findStatic(c, new java.lang.String(argval, argval[1] + 3, argval[argval[1] + 2]), java.lang.invoke.MethodType.fromMethodDescriptorString(new java.lang.String(argval, argval[1] + argval[argval[1] + 2] + 3, argval.length - (argval[1] + argval[argval[1] + 2] + 3)), EncryptedProperties.class.getClassLoader()));
		        else m9 = ((java.lang.invoke.MethodHandles.Lookup) lookup).findVirtual(c, new java.lang.String(argval, argval[1] + 3, argval[argval[1] + 2]), java.lang.invoke.MethodType.fromMethodDescriptorString(new java.lang.String(argval, argval[1] + argval[argval[1] + 2] + 3, argval.length - (argval[1] + argval[argval[1] + 2] + 3)), EncryptedProperties.class.getClassLoader()));
		        state = 1;
		        continue;
		      // asType lets the resolved method be called with the exact types of the requesting
		      // call site.
		      case 1: on = m9.asType((java.lang.invoke.MethodType) type);
		        state = 2;
		        continue;
		      // A constant call site fixes the target, so linkage happens once per site.
		      case 2: cs = new java.lang.invoke.ConstantCallSite(on); break;
		    }
		    break;
		  } catch (final Exception ex) {
		    // Any failure in any state leaves the loop and is reported below.
		    error = ex;
		    break;
		  }
		}
		if (error == null) {
		  return cs;
		}
		// The original exception is not attached as a cause.
		throw new java.lang.BootstrapMethodError();
	}

	/** Per-call-site cache of the linked call site or the linkage failure. */
	private static final class Linkage {
		/**
		 * The linked call site or method handle; null when linking failed.
		 */
		final java.lang.Object value;

		final java.lang.LinkageError error;

		Linkage(java.lang.Object cs, java.lang.LinkageError err) { value = cs; error = err; }

		/**
		 * A failed link rethrows the same cached error on every later call instead of retrying.
		 */
		java.lang.Object get() { if (error != null) throw error; else return value; }

		/**
		 * Fourteen slots, one per helper below (0 to 13); slots 5 and 6 share cipherType but link
		 * separately.
		 */
		final static java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(14);

		static Linkage keep(int cell, java.lang.Object cs, java.lang.LinkageError err) {
			// Only the first stored linkage wins, so threads racing to link a slot all end up
			// using the same result.
			cells.compareAndSet(cell, null, new Linkage(cs, err));
			return cells.get(cell);
		}

		static <T extends java.lang.Throwable> java.lang.RuntimeException pass(java.lang.Throwable e) throws T {
			// The unchecked cast to a type variable lets any Throwable, checked ones included, be
			// rethrown unwrapped; the return type lets callers write throw pass(...).
			throw (T)e;
		}

		static java.lang.LinkageError failure(java.lang.ReflectiveOperationException e) {
			java.lang.LinkageError le;
			// A cause that is already a LinkageError is returned as it is.
			if (e.getCause() instanceof java.lang.LinkageError) return (java.lang.LinkageError) e.getCause();
			else if (e instanceof java.lang.IllegalAccessException) le = new java.lang.IllegalAccessError(e.getMessage());
			else if (e instanceof java.lang.NoSuchMethodException) le = new java.lang.NoSuchMethodError(e.getMessage());
			else if (e instanceof java.lang.NoSuchFieldException) le = new java.lang.NoSuchFieldError(e.getMessage());
			else le = new java.lang.IncompatibleClassChangeError(e.getMessage());
			// Keeps the deepest available cause for diagnosis.
			le.initCause(e.getCause() == null ? e : e.getCause());
			return le;
		}

		static java.lang.Object bootstrap(java.lang.invoke.MethodHandle bs, java.lang.Object... args) {
			try {
				// Calls the bootstrap handle with the lookup, name, type and extra argument.
				final java.lang.Object cs = bs.invokeWithArguments(args);
				if (!(cs instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
				// Rejects a call site whose target type differs from the requested type at
				// args[2].
				if (!((java.lang.invoke.CallSite) cs).getTarget().type().equals(args[2])) throw new java.lang.invoke.WrongMethodTypeException();
				return cs;
			} catch (java.lang.Error e) {
				// Errors propagate unchanged; other throwables become a BootstrapMethodError.
				throw e;
			} catch (java.lang.Throwable t) {
				throw new java.lang.BootstrapMethodError(t);
			}
		}

		static java.lang.Object insert(java.lang.invoke.MethodHandle bs, java.lang.Object... args) {
			try {
				if (bs.type().parameterCount() < 2 || bs.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) throw new java.lang.BootstrapMethodError();
				return java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) args[2]).invoke(bs.invokeWithArguments(args));
			} catch (java.lang.Error e) {
				throw e;
			} catch (java.lang.Throwable t) {
				throw new java.lang.BootstrapMethodError(t);
			}
		}
	}

	private static java.lang.invoke.MethodType encoderType() {
		java.lang.Class<?>[] parameters = {};
		return java.lang.invoke.MethodType.methodType(java.util.Base64.Encoder.class, parameters);
	}

	/**
	 * Each helper below follows this pattern: read its cell, link and cache on first use (caching
	 * failures too), then invoke the cached target.
	 */
	private static java.util.Base64.Encoder encoder() {
		Linkage link = Linkage.cells.get(0);
		if (link == null) try {
			link = Linkage.keep(0, Linkage.bootstrap(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", encoderType(), ""), null);
		} catch (java.lang.LinkageError e) {
			link = Linkage.keep(0, null, e);
		}
		try {
			// invokeExact needs the call's shape, including this cast on the result, to match
			// encoderType exactly.
			return (java.util.Base64.Encoder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
		} catch (java.lang.Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Four Object parameters and an Object result, the same shape as On.
	 */
	private static final java.lang.invoke.MethodType bootstrapType() {
		java.lang.Class<?>[] parameters = { java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class };
		return java.lang.invoke.MethodType.methodType(java.lang.Object.class, parameters);
	}

	/**
	 * Resolves, once, a static method of this class with bootstrapType's shape; reflective
	 * failures are cached as the matching LinkageError.
	 */
	private static final java.lang.invoke.MethodHandle bootstrapHandle() {
		Linkage link = Linkage.cells.get(1);
		if (link == null) try {
			link = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(EncryptedProperties.class, "", bootstrapType()), null);
		} catch (final java.lang.ReflectiveOperationException e) {
			link = Linkage.keep(1, null, Linkage.failure(e));
		} catch (final java.lang.LinkageError e) {
			link = Linkage.keep(1, null, e);
		}
		return (java.lang.invoke.MethodHandle) link.get();
	}

	private static java.lang.invoke.MethodType decoderType() {
		java.lang.Class<?>[] parameters = {};
		return java.lang.invoke.MethodType.methodType(java.util.Base64.Decoder.class, parameters);
	}

	private static java.util.Base64.Decoder decoder() {
		Linkage link = Linkage.cells.get(2);
		if (link == null) try {
			link = Linkage.keep(2, Linkage.bootstrap(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", decoderType(), ""), null);
		} catch (java.lang.LinkageError e) {
			link = Linkage.keep(2, null, e);
		}
		try {
			// Through cell 2, shaped by decoderType.
			return (java.util.Base64.Decoder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
		} catch (java.lang.Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static java.lang.invoke.MethodType secretKeyType() {
		java.lang.Class<?>[] parameters = { java.lang.Object.class, java.lang.Object.class };
		return java.lang.invoke.MethodType.methodType(javax.crypto.SecretKey.class, parameters);
	}

	/**
	 * Cell 3; both arguments are typed Object to match secretKeyType exactly.
	 */
	private static javax.crypto.SecretKey secretKey(java.lang.Object q, java.lang.Object x) {
		Linkage link = Linkage.cells.get(3);
		if (link == null) try {
			link = Linkage.keep(3, Linkage.bootstrap(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", secretKeyType(), ""), null);
		} catch (java.lang.LinkageError e) {
			link = Linkage.keep(3, null, e);
		}
		try {
			return (javax.crypto.SecretKey) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(q, x);
		} catch (java.lang.Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static java.lang.invoke.MethodType keyFactoryType() {
		java.lang.Class<?>[] parameters = { java.lang.Object.class };
		return java.lang.invoke.MethodType.methodType(javax.crypto.SecretKeyFactory.class, parameters);
	}

	/**
	 * Cell 4, shaped by keyFactoryType.
	 */
	private static javax.crypto.SecretKeyFactory keyFactory(final java.lang.Object x) {
		Linkage link = Linkage.cells.get(4);
		if (link == null) try {
			link = Linkage.keep(4, Linkage.bootstrap(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", keyFactoryType(), ""), null);
		} catch (java.lang.LinkageError e) {
			link = Linkage.keep(4, null, e);
		}
		try {
			return (javax.crypto.SecretKeyFactory) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(x);
		} catch (java.lang.Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static java.lang.invoke.MethodType cipherType() {
		java.lang.Class<?>[] parameters = { java.lang.Object.class };
		return java.lang.invoke.MethodType.methodType(javax.crypto.Cipher.class, parameters);
	}

	/**
	 * Cell 5; the returned cipher still needs initializing before use.
	 */
	private static javax.crypto.Cipher encryptCipher(final java.lang.Object c) {
		Linkage link = Linkage.cells.get(5);
		if (link == null) try {
			link = Linkage.keep(5, Linkage.bootstrap(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", cipherType(), ""), null);
		} catch (final java.lang.LinkageError e) {
			link = Linkage.keep(5, null, e);
		}
		try {
			return (javax.crypto.Cipher) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(c);
		} catch (final java.lang.Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 6, a separate link from encryptCipher though the type is the same.
	 */
	private static javax.crypto.Cipher decryptCipher(final java.lang.Object c) {
		Linkage link = Linkage.cells.get(6);
		if (link == null) try {
			link = Linkage.keep(6, Linkage.bootstrap(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", cipherType(), ""), null);
		} catch (final java.lang.LinkageError e) {
			link = Linkage.keep(6, null, e);
		}
		try {
			return (javax.crypto.Cipher) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(c);
		} catch (final java.lang.Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * The mode parameter stays a primitive int, so the Cipher mode constants pass without boxing.
	 */
	private static java.lang.invoke.MethodType initType() {
		java.lang.Class<?>[] parameters = {java.lang.Object.class,int.class,java.lang.Object.class};
		return java.lang.invoke.MethodType.methodType(void.class,parameters);
	}

	/**
	 * Cell 7, shaped by initType; nothing is returned.
	 */
	private static void initEncrypt(final java.lang.Object c,final int x,final java.lang.Object y) {
		Linkage link = Linkage.cells.get(7);
		if (link == null) try {
			link = Linkage.keep(7, Linkage.bootstrap(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", initType(), ""), null);
		} catch (final java.lang.LinkageError e) {
			link = Linkage.keep(7, null, e);
		}
		try {
			 ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(c,x,y);
		} catch (final java.lang.Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 8, linked separately from initEncrypt though the type is the same.
	 */
	private static void initDecrypt(final java.lang.Object c,final int x,final java.lang.Object y) {
		Linkage link = Linkage.cells.get(8);
		if (link == null) try {
			link = Linkage.keep(8, Linkage.bootstrap(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", initType(), ""), null);
		} catch (final java.lang.LinkageError e) {
			link = Linkage.keep(8, null, e);
		}
		try {
			 ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(c,x,y);
		} catch (final java.lang.Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static java.lang.invoke.MethodType decodeType() {
		java.lang.Class<?>[] parameters = { java.lang.Object.class, java.lang.Object.class };
		// Returns Object so the call site matches; callers cast the result to byte[].
		return java.lang.invoke.MethodType.methodType(java.lang.Object.class, parameters);
	}

	private static byte[] decode(final java.lang.Object o,final java.lang.Object va) {
		Linkage link = Linkage.cells.get(9);
		if (link == null) try {
			link = Linkage.keep(9, Linkage.bootstrap(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", decodeType(), ""), null);
		} catch (final java.lang.LinkageError e) {
			link = Linkage.keep(9, null, e);
		}
		try {
			// The inner cast to Object makes invokeExact's return type match decodeType; the outer
			// cast then gives byte[].
			return (byte[]) (java.lang.Object) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(o, va); 
		} catch (final java.lang.Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static java.lang.invoke.MethodType decryptBytesType() {
		java.lang.Class<?>[] parameters = { java.lang.Object.class, byte[].class };
		return java.lang.invoke.MethodType.methodType(java.lang.Object.class, parameters);
	}

	/**
	 * Cell 10, shaped by decryptBytesType.
	 */
	private static byte[] decryptBytes(final java.lang.Object a,final byte[] b) {
		Linkage link = Linkage.cells.get(10);
		if (link == null) try {
			link = Linkage.keep(10, Linkage.bootstrap(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", decryptBytesType(), ""), null);
		} catch (final java.lang.LinkageError e) {
			link = Linkage.keep(10, null, e);
		}
		try {
			return (byte[]) (java.lang.Object) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(a, b); 
		} catch (final java.lang.Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 11, reusing decodeType's shape.
	 */
	private static byte[] getBytes(final java.lang.Object s,final java.lang.Object c2) {
		Linkage link = Linkage.cells.get(11);
		if (link == null) try {
			link = Linkage.keep(11, Linkage.bootstrap(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", decodeType(), ""), null);
		} catch (final java.lang.LinkageError e) {
			link = Linkage.keep(11, null, e);
		}
		try {
			return (byte[]) (java.lang.Object) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(s, c2); 
		} catch (final java.lang.Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 12, reusing decryptBytesType's shape.
	 */
	private static byte[] encryptBytes(final java.lang.Object a,final byte[] b) {
		Linkage link = Linkage.cells.get(12);
		if (link == null) try {
			link = Linkage.keep(12, Linkage.bootstrap(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", decryptBytesType(), ""), null);
		} catch (final java.lang.LinkageError e) {
			link = Linkage.keep(12, null, e);
		}
		try {
			return (byte[]) (java.lang.Object) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(a, b); 
		} catch (final java.lang.Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static java.lang.invoke.MethodType encodeToStringType() {
		java.lang.Class<?>[] parameters = { java.lang.Object.class, byte[].class };
		return java.lang.invoke.MethodType.methodType(java.lang.String.class, parameters);
	}

	/**
	 * Cell 13; the String cast matches encodeToStringType's return type exactly.
	 */
	private static String encodeToString(final java.lang.Object a,final byte[] b) {
		Linkage link = Linkage.cells.get(13);
		if (link == null) try {
			link = Linkage.keep(13, Linkage.bootstrap(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", encodeToStringType(), ""), null);
		} catch (final java.lang.LinkageError e) {
			link = Linkage.keep(13, null, e);
		}
		try {
			return (String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(a,b); 
		} catch (final java.lang.Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	} 
}
