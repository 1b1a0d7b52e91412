/*
 * Sends one text request to a host and port and returns the text reply, either over TLS built from
 * a keystore carried inline as Base64 or over a plain socket, depending on useSsl. Every library
 * step goes through a small static helper bound to its own slot in CallSiteLink.cells. On first
 * use the helper links a ConstantCallSite through the bootstrap Do, which decodes a class, member
 * and descriptor from its argument, and from then on it invokes that target with invokeExact.
 * request prepares the connection, and both paths then pass the socket to exchange, which writes
 * the request, reads lines until the stream ends and joins them. The first link stored in a slot,
 * or the first linking error, is reused by every later call of that helper.
 */
package es.zensavia.transport.util;

import static es.zensavia.transport.util.a$f.O;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-instance state: the useSsl switch, the logger and the per-slot link cache are all
 * static.
 */
public class TransportClient {
	
	private final static Logger log = LoggerFactory.getLogger(TransportClient.class);

	/**
	 * Read once at the start of each request call to pick the TLS path or plainRequest; being
	 * public, mutable and static, a change affects every later call in the process.
	 */
	public static boolean useSsl = true;

	/**
	 * The reply is every line the peer sends, joined by the line separator. Checked TLS setup
	 * exceptions are logged and wrapped in IOException. An IOException raised while connecting or
	 * exchanging is not caught here and reaches the caller unchanged, including from helpers that
	 * declare no checked exceptions, because CallSiteLink.unchecked rethrows whatever the target
	 * throws.
	 */
	public static String request(final String host, final int port, final String req) throws IOException {

		final String out;
		
		if (useSsl) {
			
			try {

				// Create the SSL context
				SSLContext sslContext = null;
				{

					// The same char array is used to load the keystore at 69 and to unlock its
					// keys at 76, so both steps depend on this one value.
					final char[] password = (char[]) secret(O(""));

					final KeyStore keyStore;
					{

						// The keystore content is decoded from inline text and read from memory,
						// so no file is opened.
						final byte[] caBytes = Base64.decodeBase64(O(""));
						final InputStream caStream = new ByteArrayInputStream(caBytes);
						
						// The store type comes from the O(...) argument; the store is created here
						// and loaded on the next line before the factories below read it.
						keyStore = getKeyStore(O(""));
						// loadStore's call type is (Object, Object, char[]) void, so the store and
						// stream pass as Object and only the password keeps its array type.
						loadStore(keyStore, caStream, password);
					}

					final KeyManagerFactory keyManagerFactory;
					{

						// The key-manager factory algorithm is also chosen by an O(...) argument.
						keyManagerFactory = getKeyManagerFactory(O(""));
						// initKeyManager reuses storeLoadType, the same call shape as loadStore,
						// but links its own slot, so the two targets stay separate.
						initKeyManager(keyManagerFactory, keyStore, password);
					}

					final TrustManagerFactory trustManagerFactory;
					{

						// The trust side is built from the same keystore as the key side, so one
						// store supplies both the client's keys and the certificates it accepts.
						trustManagerFactory = getTrustManagerFactory(O(""));
						initTrustManager(trustManagerFactory, keyStore);
					}

					// The SSL context is created from an O(...) protocol argument and initialized
					// before a socket factory is taken from it at 93.
					sslContext = getSslContext(O(""));
					// keyManagers and trustManagers return Object, so the casts to KeyManager[]
					// and TrustManager[] are needed to match initContextType exactly; the trailing
					// null is passed as an Object argument.
					initSslContext(sslContext, (KeyManager[]) keyManagers(keyManagerFactory), (TrustManager[]) trustManagers(trustManagerFactory), null);
				}

				final SSLSocket socket;
				{

					// The factory comes from the context initialized just above, so it carries the
					// keys and trust set loaded from the inline store.
					final SSLSocketFactory socketFactory = getSocketFactory(sslContext);
					// The socket is created unconnected and connected in the next step with an
					// explicit timeout.
					socket = (SSLSocket) createSocket(socketFactory);
					// 30000 is passed as the connect timeout, so an unreachable host fails after
					// that wait rather than hanging indefinitely.
					connectSsl(socket, new InetSocketAddress(host, port), 30000);
					// The second 30000 is applied before any data is exchanged, so it is in force
					// for every read in exchange.
					setSslSoTimeout(socket, 30000);
				}

				// From here the TLS and plain paths share the same write-then-read logic.
				out = exchange(socket, req);

			} catch (final KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException | KeyManagementException ex) {

				// The format comes from O(...); host, the boxed port and the request are its three
				// arguments, and the exception is logged on its own line next.
				log.error(O(""), host, boxInt(port), req);
				log.error(O(""), ex);

				// Wrapping keeps the method signature to IOException alone, with the original
				// security exception kept as the cause.
				throw new IOException(ex);
			}
			
		} else {
			
			// Plain path: same host, port, request and timeouts, without the keystore setup.
			out = plainRequest(host, port, req);
		}

		return out;

	}
	
	/**
	 * Writes req once, then collects the peer's reply line by line until end of stream. Callers
	 * must pass a connected socket; the 30000 values they set before this call apply to its reads.
	 */
	private static String exchange(final Socket socket, final String req) throws IOException {

		final String out;
		// The output stream is opened first; try-with-resources closes the input stream first,
		// then the output stream.
		try (OutputStream output = outputStream(socket)) {

			try (InputStream input = inputStream(socket)) {

				// Autoflush is on; the encoding name comes from O(...), and an unknown name makes
				// this constructor throw UnsupportedEncodingException, an IOException.
				final PrintStream printStream = new PrintStream(output, true, O(""));
				printText(printStream, req);
				// The request is flushed before any read, so the peer has the whole request before
				// this side blocks in readLine.
				flush(printStream);

				// The reply is always decoded as UTF-8, whatever encoding was used for writing at
				// 125.
				final InputStreamReader streamReader = new InputStreamReader(input, StandardCharsets.UTF_8);
				final BufferedReader br = new BufferedReader(streamReader);

				final StringBuilder outBuilder = new StringBuilder();

				String line = null;
				// The loop ends only when readLine returns null, that is when the peer ends its
				// stream; a reply with no lines leaves the builder empty.
				while ((line = readLine(br)) != null) {

					// A separator is added only between lines: lines "a" and "b" give "a",
					// separator, "b", with no trailing separator. Because the test is on length, a
					// leading empty line adds nothing, so lines "" and "x" give just "x".
					if (length(outBuilder) > 0) {
						appendSeparator(outBuilder, lineSeparator());
					}

					appendText(outBuilder, line);
				}

				// An empty reply yields an empty string, never null.
				out = builderToString(outBuilder);

			}

			// The input stream is already closed here; the output stream closes as this return
			// leaves the outer try.
			return out;

		}

	}
	
	/**
	 * Opens an unencrypted socket with the same 30000 connect and read timeouts as the TLS path
	 * and runs exchange on it.
	 */
	private static String plainRequest(final String host, final int port, final String req) throws IOException {
		
		final String out;
		
		// try-with-resources closes the socket on every exit, including when connect or exchange
		// throws.
		try (Socket socket = new Socket()) {
			
			// The socket starts unconnected so that connect can be given the 30000 timeout.
			connect(socket, new InetSocketAddress(host, port), 30000);
			setSoTimeout(socket, 30000);

			out = exchange(socket, req);
		}
		
		return out;
	}

	// Caches each linked call site, or the error raised while linking it
	private static final class CallSiteLink { static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>(41); final Object value; final LinkageError error; CallSiteLink(Object value, LinkageError error) { this.value = value; this.error = error; } static CallSiteLink store(int cell, Object value, LinkageError error) { cells.compareAndSet(cell, null, new CallSiteLink(value, error)); return cells.get(cell); } Object get() { if (error != null) { throw error; } return value; } static Object callSite(MethodHandle bootstrap, Object... args) { try { Object callSite = bootstrap.invokeWithArguments(args); if (!(callSite instanceof CallSite)) { throw new ClassCastException(); } if (!((CallSite) callSite).getTarget().type().equals(args[2])) { throw new WrongMethodTypeException(); } return callSite; } catch (Error error) { throw error; } catch (Throwable t) { throw new BootstrapMethodError(t); } } static Object constantValue(MethodHandle bootstrap, Object... args) { try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) { throw new BootstrapMethodError(); } return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args)); } catch (Error error) { throw error; } catch (Throwable t) { throw new BootstrapMethodError(t); } } static LinkageError toError(ReflectiveOperationException cause) { if (cause.getCause() instanceof LinkageError) { return (LinkageError) cause.getCause(); } LinkageError error = new IncompatibleClassChangeError(cause.getMessage()); if (cause instanceof IllegalAccessException) { error = new IllegalAccessError(cause.getMessage()); } if (cause instanceof NoSuchMethodException) { error = new NoSuchMethodError(cause.getMessage()); } if (cause instanceof NoSuchFieldException) { error = new NoSuchFieldError(cause.getMessage()); } error.initCause(cause.getCause() == null ? cause : cause.getCause()); return error; } static <T extends Throwable> RuntimeException unchecked(Throwable th) throws T { throw (T) th; } }

	// Bootstrap for the call sites: the call site name holds the key, the extra argument the encrypted member reference
	private static Object Do(Object lookup, Object name, Object type, Object info) {
		// Any Exception in decoding or lookup becomes a BootstrapMethodError with no cause, so a
		// bad name, key or descriptor shows up only as that error on a helper's first call, after
		// which the helper's slot keeps rethrowing it.
		try {
			// The name must supply at least eight chars; fewer makes the key loop below index out
			// of bounds.
			final char[] keySequence = name instanceof char[] ? (char[]) name : ((String) name).toCharArray();
			int[] key = new int[4];
			for (int i = 0; i < key.length; i++) {
				// Two chars make one key word, with the odd-index char in the high half: chars
				// 0x0001 then 0x0002 give key[0] = 0x00020001.
				key[i] = keySequence[2 * i + 1] << 16 | keySequence[2 * i];
			}
			// The info chars are XORed in place; a String is copied by toCharArray, but a char[]
			// argument is itself modified.
			final char[] data = info instanceof char[] ? (char[]) info : ((String) info).toCharArray();
			// The four state words start at zero and are never reset, so each block of eight chars
			// depends on every earlier round.
			int s0 = 0, s1 = 0, s2 = 0, s3 = 0;
			for (int i = 0; i < data.length; i++) {
				if (i % 8 == 0) {
					// Every eighth char runs 48 mixing rounds, each adding key[j % 4] + j, so the
					// four key words are used in turn with a rising offset; int sums wrap on
					// overflow, and >> keeps the sign.
					for (int j = 0; j <= 47; j++) {
						s1 += s0 + ((s0 << 6) ^ (s0 >> 8)) + (key[j % 4] + j);
						s0 += s1 + ((s1 << 6) ^ (s1 >> 8)) + (key[j % 4] + j);
						s3 += s2 + ((s2 << 6) ^ (s2 >> 8)) + (key[j % 4] + j);
						s2 += s3 + ((s3 << 6) ^ (s3 >> 8)) + (key[j % 4] + j);
					}
				}
				// The position within the eight-char block picks the state word and half;
				// positions 4 to 7 repeat the choices for 0 to 3.
				switch (i % 8) {
					case 0:
						// (char)(s0 >> 16) keeps bits 16 to 31 and (char) s1 keeps bits 0 to 15:
						// for a word 0x12345678 these are 0x1234 and 0x5678.
						data[i] ^= (char) (s0 >> 16);
						break;
					case 1:
						data[i] ^= (char) s1;
						break;
					case 2:
						data[i] ^= (char) (s2 >> 16);
						break;
					case 3:
						data[i] ^= (char) s3;
						break;
					case 4:
						data[i] ^= (char) (s0 >> 16);
						break;
					case 5:
						data[i] ^= (char) s1;
						break;
					case 6:
						data[i] ^= (char) (s2 >> 16);
						break;
					case 7:
						data[i] ^= (char) s3;
						break;
				}
			}
			// Decoded layout: data[0] is a tag, data[1] is the class-name length n, and the class
			// name fills data[2] to data[n+1].
			Class cls = Class.forName(new String(data, 2, data[1]));
			MethodHandle methodHandle = null;
			// Only the tag in the case below selects a static lookup; every other tag value takes
			// the findVirtual branch.
			switch (data[0]) {
				case '\u00b8':
					// The member-name length m sits at data[n+2], the name at n+3, and the
					// descriptor runs from n+m+3 to the end: with n = 16 and m = 4, the length is
					// at 18, the name at 19 to 22, and the descriptor starts at 23.
					methodHandle = ((MethodHandles.Lookup) lookup).findStatic(cls, new String(data, (data[1]) + 3, data[(data[1]) + 2]),
							MethodType.fromMethodDescriptorString(new String(data, (data[1] + data[(data[1]) + 2] + 3), data.length - (data[1] + data[(data[1]) + 2] + 3)), TransportClient.class.getClassLoader())
					);
					break;
				default:
					// A findVirtual handle takes the receiver as its first parameter, which is why
					// the helpers pass the target object as their first argument.
					methodHandle = ((MethodHandles.Lookup) lookup).findVirtual(cls, new String(data, (data[1]) + 3, data[(data[1]) + 2]),
							MethodType.fromMethodDescriptorString(new String(data, (data[1] + data[(data[1]) + 2] + 3), data.length - (data[1] + data[(data[1]) + 2] + 3)), TransportClient.class.getClassLoader()));
					break;
			}
			// asType adapts the handle to the requested call-site type, for example casting Object
			// arguments to the receiver's class, so callSite's type check then passes.
			methodHandle = methodHandle.asType((MethodType) type);
			// A ConstantCallSite never changes its target, so one link serves every later call of
			// the helper.
			return new ConstantCallSite(methodHandle);
		} catch (Exception exception) {
			throw new BootstrapMethodError();
		}
	}

	/**
	 * Slot 0, call type (Object) Object; request casts the result to char[] for use as the
	 * keystore password.
	 */
	private static Object secret(Object text)
	{
		// Every helper follows this pattern: a null slot means not yet linked; store keeps only
		// the first value if threads race; a LinkageError from linking is stored so later calls
		// rethrow it without relinking.
		CallSiteLink link = CallSiteLink.cells.get(0);
		if (link == null) {
			try {
				// The arguments follow Do's parameter order: lookup, name, type, info; callSite
				// checks the linked target's type against args[2], the type built here.
				link = CallSiteLink.store(0, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(0, null, exception);
			}
		}
		try {
			// invokeExact needs the call's static type to equal (Object) Object exactly; the
			// (Object) cast on the result is part of that, and dropping it causes a
			// WrongMethodTypeException.
			return (Object)((CallSite)link.get()).getTarget().invokeExact(text);
		}
		catch (Throwable throwable) {
			// unchecked never returns; it rethrows the target's exception unchanged, checked or
			// not, and the throw here only satisfies the compiler.
			throw CallSiteLink.unchecked(throwable);
		}
	}

	/**
	 * Slot 1 caches the handle for a static method of this class with bootstrapType; every other
	 * helper calls this first, and a reflective failure is mapped to the matching LinkageError by
	 * toError.
	 */
	private static MethodHandle bootstrapHandle()
	{
		CallSiteLink link = CallSiteLink.cells.get(1);
		if (link == null) {
			try {
				link = CallSiteLink.store(1, MethodHandles.lookup().findStatic(TransportClient.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException exception) {
				link = CallSiteLink.store(1, null, CallSiteLink.toError(exception));
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(1, null, exception);
			}
		}
		return (MethodHandle)link.get();
	}

	/**
	 * Four Object parameters and an Object result, the same shape as Do; the two must be changed
	 * together.
	 */
	private static MethodType bootstrapType()
	{
		Class<?>[] parameters = new Class[4];
		parameters[0] = Object.class;
		parameters[1] = Object.class;
		parameters[2] = Object.class;
		parameters[3] = Object.class;
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Shared call type for secret, keyManagers and trustManagers.
	 */
	private static MethodType objectToObjectType()
	{
		Class<?>[] parameters = new Class[1];
		parameters[0] = Object.class;
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * The declared checked exceptions let request catch them; at run time they reach the caller
	 * through unchecked.
	 */
	private static void loadStore(Object store, Object input, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException
	{
		CallSiteLink link = CallSiteLink.cells.get(2);
		if (link == null) {
			try {
				link = CallSiteLink.store(2, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", storeLoadType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(2, null, exception);
			}
		}
		try {
			((CallSite)link.get()).getTarget().invokeExact(store, input, password);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	/**
	 * Shared by loadStore and initKeyManager; it must match the (Object, Object, char[]) argument
	 * types each passes to invokeExact.
	 */
	private static MethodType storeLoadType()
	{
		Class<?>[] parameters = new Class[3];
		parameters[0] = Object.class;
		parameters[1] = Object.class;
		parameters[2] = char[].class;
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Slot 3; the (KeyStore) cast on the result is needed for the exact type (Object) KeyStore.
	 */
	private static KeyStore getKeyStore(Object storeType) throws KeyStoreException
	{
		CallSiteLink link = CallSiteLink.cells.get(3);
		if (link == null) {
			try {
				link = CallSiteLink.store(3, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToKeyStoreType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(3, null, exception);
			}
		}
		try {
			return (KeyStore)((CallSite)link.get()).getTarget().invokeExact(storeType);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	private static MethodType objectToKeyStoreType()
	{
		Class<?>[] parameters = new Class[1];
		parameters[0] = Object.class;
		return MethodType.methodType(KeyStore.class, parameters);
	}

	/**
	 * Slot 4; same argument shape as loadStore but its own link.
	 */
	private static void initKeyManager(Object factory, Object store, char[] password) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
	{
		CallSiteLink link = CallSiteLink.cells.get(4);
		if (link == null) {
			try {
				link = CallSiteLink.store(4, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", storeLoadType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(4, null, exception);
			}
		}
		try {
			((CallSite)link.get()).getTarget().invokeExact(factory, store, password);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	/**
	 * Slot 5; result typed KeyManagerFactory by objectToKeyManagerFactoryType.
	 */
	private static KeyManagerFactory getKeyManagerFactory(Object algorithm) throws NoSuchAlgorithmException
	{
		CallSiteLink link = CallSiteLink.cells.get(5);
		if (link == null) {
			try {
				link = CallSiteLink.store(5, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToKeyManagerFactoryType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(5, null, exception);
			}
		}
		try {
			return (KeyManagerFactory)((CallSite)link.get()).getTarget().invokeExact(algorithm);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	private static MethodType objectToKeyManagerFactoryType()
	{
		Class<?>[] parameters = new Class[1];
		parameters[0] = Object.class;
		return MethodType.methodType(KeyManagerFactory.class, parameters);
	}

	/**
	 * Slot 6; two Object arguments and no result.
	 */
	private static void initTrustManager(Object factory, Object store) throws KeyStoreException
	{
		CallSiteLink link = CallSiteLink.cells.get(6);
		if (link == null) {
			try {
				link = CallSiteLink.store(6, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectPairToVoidType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(6, null, exception);
			}
		}
		try {
			((CallSite)link.get()).getTarget().invokeExact(factory, store);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	/**
	 * Shared by initTrustManager and printText.
	 */
	private static MethodType objectPairToVoidType()
	{
		Class<?>[] parameters = new Class[2];
		parameters[0] = Object.class;
		parameters[1] = Object.class;
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Slot 7; result typed TrustManagerFactory.
	 */
	private static TrustManagerFactory getTrustManagerFactory(Object algorithm) throws NoSuchAlgorithmException
	{
		CallSiteLink link = CallSiteLink.cells.get(7);
		if (link == null) {
			try {
				link = CallSiteLink.store(7, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToTrustManagerFactoryType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(7, null, exception);
			}
		}
		try {
			return (TrustManagerFactory)((CallSite)link.get()).getTarget().invokeExact(algorithm);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	private static MethodType objectToTrustManagerFactoryType()
	{
		Class<?>[] parameters = new Class[1];
		parameters[0] = Object.class;
		return MethodType.methodType(TrustManagerFactory.class, parameters);
	}

	/**
	 * Slot 8; the array parameters keep their exact types in initContextType, so callers must pass
	 * KeyManager[] and TrustManager[] values.
	 */
	private static void initSslContext(Object context, KeyManager[] keyManagerArray, TrustManager[] trustManagerArray, Object random) throws KeyManagementException
	{
		CallSiteLink link = CallSiteLink.cells.get(8);
		if (link == null) {
			try {
				link = CallSiteLink.store(8, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", initContextType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(8, null, exception);
			}
		}
		try {
			((CallSite)link.get()).getTarget().invokeExact(context, keyManagerArray, trustManagerArray, random);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	private static MethodType initContextType()
	{
		Class<?>[] parameters = new Class[4];
		parameters[0] = Object.class;
		parameters[1] = KeyManager[].class;
		parameters[2] = TrustManager[].class;
		parameters[3] = Object.class;
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Slot 9; result typed SSLContext.
	 */
	private static SSLContext getSslContext(Object protocol) throws NoSuchAlgorithmException
	{
		CallSiteLink link = CallSiteLink.cells.get(9);
		if (link == null) {
			try {
				link = CallSiteLink.store(9, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToSslContextType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(9, null, exception);
			}
		}
		try {
			return (SSLContext)((CallSite)link.get()).getTarget().invokeExact(protocol);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	private static MethodType objectToSslContextType()
	{
		Class<?>[] parameters = new Class[1];
		parameters[0] = Object.class;
		return MethodType.methodType(SSLContext.class, parameters);
	}

	/**
	 * Slot 10; returns Object, which request casts to KeyManager[].
	 */
	private static Object keyManagers(Object factory)
	{
		CallSiteLink link = CallSiteLink.cells.get(10);
		if (link == null) {
			try {
				link = CallSiteLink.store(10, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(10, null, exception);
			}
		}
		try {
			return (Object)((CallSite)link.get()).getTarget().invokeExact(factory);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	/**
	 * Slot 11; returns Object, which request casts to TrustManager[].
	 */
	private static Object trustManagers(Object factory)
	{
		CallSiteLink link = CallSiteLink.cells.get(11);
		if (link == null) {
			try {
				link = CallSiteLink.store(11, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(11, null, exception);
			}
		}
		try {
			return (Object)((CallSite)link.get()).getTarget().invokeExact(factory);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	/**
	 * Slot 12; declares no checked exceptions, yet a connect failure still reaches request through
	 * unchecked.
	 */
	private static void connectSsl(Object socket, Object address, int timeout)
	{
		CallSiteLink link = CallSiteLink.cells.get(12);
		if (link == null) {
			try {
				link = CallSiteLink.store(12, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectObjectIntToVoidType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(12, null, exception);
			}
		}
		try {
			((CallSite)link.get()).getTarget().invokeExact(socket, address, timeout);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	/**
	 * Shared by connectSsl and connect; the int stays primitive so the timeout passes without
	 * boxing.
	 */
	private static MethodType objectObjectIntToVoidType()
	{
		Class<?>[] parameters = new Class[3];
		parameters[0] = Object.class;
		parameters[1] = Object.class;
		parameters[2] = Integer.TYPE;
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Slot 13; result typed Socket, which request casts to SSLSocket.
	 */
	private static Socket createSocket(Object factory)
	{
		CallSiteLink link = CallSiteLink.cells.get(13);
		if (link == null) {
			try {
				link = CallSiteLink.store(13, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToSocketType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(13, null, exception);
			}
		}
		try {
			return (Socket)((CallSite)link.get()).getTarget().invokeExact(factory);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	private static MethodType objectToSocketType()
	{
		Class<?>[] parameters = new Class[1];
		parameters[0] = Object.class;
		return MethodType.methodType(Socket.class, parameters);
	}

	/**
	 * Slot 14; takes the context as Object and returns SSLSocketFactory.
	 */
	private static SSLSocketFactory getSocketFactory(Object context)
	{
		CallSiteLink link = CallSiteLink.cells.get(14);
		if (link == null) {
			try {
				link = CallSiteLink.store(14, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToSslSocketFactoryType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(14, null, exception);
			}
		}
		try {
			return (SSLSocketFactory)((CallSite)link.get()).getTarget().invokeExact(context);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	private static MethodType objectToSslSocketFactoryType()
	{
		Class<?>[] parameters = new Class[1];
		parameters[0] = Object.class;
		return MethodType.methodType(SSLSocketFactory.class, parameters);
	}

	/**
	 * Slot 15; the TLS-path counterpart of setSoTimeout.
	 */
	private static void setSslSoTimeout(Object socket, int timeout)
	{
		CallSiteLink link = CallSiteLink.cells.get(15);
		if (link == null) {
			try {
				link = CallSiteLink.store(15, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectIntToVoidType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(15, null, exception);
			}
		}
		try {
			((CallSite)link.get()).getTarget().invokeExact(socket, timeout);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	/**
	 * Shared by setSslSoTimeout and setSoTimeout.
	 */
	private static MethodType objectIntToVoidType()
	{
		Class<?>[] parameters = new Class[2];
		parameters[0] = Object.class;
		parameters[1] = Integer.TYPE;
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Slot 16; turns the port into an Integer for the log call, with the int parameter kept
	 * primitive in intToIntegerType.
	 */
	private static Integer boxInt(int value)
	{
		CallSiteLink link = CallSiteLink.cells.get(16);
		if (link == null) {
			try {
				link = CallSiteLink.store(16, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(16, null, exception);
			}
		}
		try {
			return (Integer)((CallSite)link.get()).getTarget().invokeExact(value);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	private static MethodType intToIntegerType()
	{
		Class<?>[] parameters = new Class[1];
		parameters[0] = Integer.TYPE;
		return MethodType.methodType(Integer.class, parameters);
	}

	/**
	 * Slot 17; exchange opens this stream before the input stream.
	 */
	private static OutputStream outputStream(Object socket)
	{
		CallSiteLink link = CallSiteLink.cells.get(17);
		if (link == null) {
			try {
				link = CallSiteLink.store(17, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToOutputStreamType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(17, null, exception);
			}
		}
		try {
			return (OutputStream)((CallSite)link.get()).getTarget().invokeExact(socket);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	private static MethodType objectToOutputStreamType()
	{
		Class<?>[] parameters = new Class[1];
		parameters[0] = Object.class;
		return MethodType.methodType(OutputStream.class, parameters);
	}

	/**
	 * Slot 18; result typed InputStream.
	 */
	private static InputStream inputStream(Object socket)
	{
		CallSiteLink link = CallSiteLink.cells.get(18);
		if (link == null) {
			try {
				link = CallSiteLink.store(18, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToInputStreamType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(18, null, exception);
			}
		}
		try {
			return (InputStream)((CallSite)link.get()).getTarget().invokeExact(socket);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	private static MethodType objectToInputStreamType()
	{
		Class<?>[] parameters = new Class[1];
		parameters[0] = Object.class;
		return MethodType.methodType(InputStream.class, parameters);
	}

	/**
	 * Slot 19; the request text passes as Object.
	 */
	private static void printText(Object stream, Object text)
	{
		CallSiteLink link = CallSiteLink.cells.get(19);
		if (link == null) {
			try {
				link = CallSiteLink.store(19, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectPairToVoidType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(19, null, exception);
			}
		}
		try {
			((CallSite)link.get()).getTarget().invokeExact(stream, text);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	/**
	 * Slot 20; called after printText so the request is sent before reading begins.
	 */
	private static void flush(Object stream)
	{
		CallSiteLink link = CallSiteLink.cells.get(20);
		if (link == null) {
			try {
				link = CallSiteLink.store(20, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoidType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(20, null, exception);
			}
		}
		try {
			((CallSite)link.get()).getTarget().invokeExact(stream);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	private static MethodType objectToVoidType()
	{
		Class<?>[] parameters = new Class[1];
		parameters[0] = Object.class;
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Slot 21; a null result is what ends exchange's read loop.
	 */
	private static String readLine(Object reader)
	{
		CallSiteLink link = CallSiteLink.cells.get(21);
		if (link == null) {
			try {
				link = CallSiteLink.store(21, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(21, null, exception);
			}
		}
		try {
			return (String)((CallSite)link.get()).getTarget().invokeExact(reader);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	private static MethodType objectToStringType()
	{
		Class<?>[] parameters = new Class[1];
		parameters[0] = Object.class;
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Slot 22; the (int) cast keeps the primitive return type that invokeExact requires.
	 */
	private static int length(Object builder)
	{
		CallSiteLink link = CallSiteLink.cells.get(22);
		if (link == null) {
			try {
				link = CallSiteLink.store(22, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(22, null, exception);
			}
		}
		try {
			return (int)((CallSite)link.get()).getTarget().invokeExact(builder);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	private static MethodType objectToIntType()
	{
		Class<?>[] parameters = new Class[1];
		parameters[0] = Object.class;
		return MethodType.methodType(Integer.TYPE, parameters);
	}

	/**
	 * Slot 23; shares its call type with appendText but links separately, so each keeps its own
	 * target.
	 */
	private static StringBuilder appendSeparator(Object builder, Object separator)
	{
		CallSiteLink link = CallSiteLink.cells.get(23);
		if (link == null) {
			try {
				link = CallSiteLink.store(23, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectPairToStringBuilderType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(23, null, exception);
			}
		}
		try {
			return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(builder, separator);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	private static MethodType objectPairToStringBuilderType()
	{
		Class<?>[] parameters = new Class[2];
		parameters[0] = Object.class;
		parameters[1] = Object.class;
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Slot 24; the zero-parameter call type means the linked target takes no receiver.
	 */
	private static String lineSeparator()
	{
		CallSiteLink link = CallSiteLink.cells.get(24);
		if (link == null) {
			try {
				link = CallSiteLink.store(24, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToStringType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(24, null, exception);
			}
		}
		try {
			return (String)((CallSite)link.get()).getTarget().invokeExact();
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	private static MethodType noArgsToStringType()
	{
		Class<?>[] parameters = new Class[0];
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Slot 25; called once per line read in exchange.
	 */
	private static StringBuilder appendText(Object builder, Object text)
	{
		CallSiteLink link = CallSiteLink.cells.get(25);
		if (link == null) {
			try {
				link = CallSiteLink.store(25, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectPairToStringBuilderType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(25, null, exception);
			}
		}
		try {
			return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(builder, text);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	/**
	 * Slot 26; produces exchange's final string.
	 */
	private static String builderToString(Object builder)
	{
		CallSiteLink link = CallSiteLink.cells.get(26);
		if (link == null) {
			try {
				link = CallSiteLink.store(26, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(26, null, exception);
			}
		}
		try {
			return (String)((CallSite)link.get()).getTarget().invokeExact(builder);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	/**
	 * Uses slot 35 rather than the next free one; each helper's slot index must stay unique, or
	 * two helpers would share one cached target.
	 */
	private static void connect(Object socket, Object address, int timeout)
	{
		CallSiteLink link = CallSiteLink.cells.get(35);
		if (link == null) {
			try {
				link = CallSiteLink.store(35, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectObjectIntToVoidType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(35, null, exception);
			}
		}
		try {
			((CallSite)link.get()).getTarget().invokeExact(socket, address, timeout);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}

	/**
	 * Slot 36; applies the plain path's 30000 timeout before exchange reads.
	 */
	private static void setSoTimeout(Object socket, int timeout)
	{
		CallSiteLink link = CallSiteLink.cells.get(36);
		if (link == null) {
			try {
				link = CallSiteLink.store(36, CallSiteLink.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectIntToVoidType(), ""), null);
			}
			catch (LinkageError exception) {
				link = CallSiteLink.store(36, null, exception);
			}
		}
		try {
			((CallSite)link.get()).getTarget().invokeExact(socket, timeout);
		}
		catch (Throwable throwable) {
			throw CallSiteLink.unchecked(throwable);
		}
	}
}
