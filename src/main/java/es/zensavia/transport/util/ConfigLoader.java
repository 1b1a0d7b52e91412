/*
 * Loads two sets of settings. load() builds a base directory from values returned by d$e.M and
 * fills a Properties object from a UTF-8 reader opened on the file named by propertiesName. While
 * decryptEnabled is true, it then reads a key and fills an EncryptedProperties from a second file
 * named by keyName. Nearly every library call goes through a private static wrapper that links a
 * CallSite on first use via a bootstrap, caches the result or its LinkageError in one of twenty
 * Link cells, and invokes the target with invokeExact. The constructor sets decoder,
 * propertiesName and keyName, so it must run before load(), and the accessors return null until
 * load() has set the matching field.
 */
package es.zensavia.transport.util;

import es.zensavia.transport.util.a.EncryptedProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.NoSuchPaddingException;

public final class ConfigLoader {
	
	/**
	 * Set by load() from the expanded path string and later turned back into a string to locate
	 * the encrypted file, so it stays null if load() has not run or failed before that point.
	 */
	private File file;

	/**
	 * Static, so it switches the encrypted second stage of load() for every instance at once; when
	 * false, secureConfig is not assigned and stays null.
	 */
	private static boolean decryptEnabled = true;

	/**
	 * Assigned only after the plain file has been read and its reader released, so a failure in
	 * the encrypted stage still leaves this set while secureConfig remains null.
	 */
	private Properties config;

	/**
	 * Holds the EncryptedProperties instance once loadEncrypted has returned and its stream has
	 * been released; null before that.
	 */
	private Properties secureConfig;
	
	/**
	 * Obtained through the call site in cell 2 and later passed to openStream together with the
	 * FileInputStream for the encrypted file.
	 */
	private Base64.Decoder decoder;
	
	/**
	 * File name resolved against the base directory to locate the plain properties file.
	 */
	private String propertiesName;
	
	/**
	 * Last path element passed to resolvePath when locating the file read into
	 * EncryptedProperties.
	 */
	private String keyName;

	/**
	 * encoder() runs so that cell 0 gets linked, and its return value is discarded; decoder()
	 * links cell 2 and its result is kept. A LinkageError while linking either is cached, so every
	 * later construction fails with the same error.
	 */
	public ConfigLoader() {
		encoder();
		this.decoder = decoder();
		this.propertiesName = a$f.O("");
		this.keyName = a$f.O("");
	}

	/**
	 * Has no guard against repeat calls, so each call rereads both files and replaces the fields.
	 * Every Throwable, checked ones included, leaves through rethrowUnchecked, so callers see the
	 * original exception type even though the method declares none.
	 */
	public final void load() {

		try {
            // expandPath takes the d$e.M value as Object and returns a String, which becomes the
            // File used for both stages.
            String path = expandPath(d$e.M(""));
            this.file = new File(path);
            Path filePath = toPath(this.file);
            // base is resolved under the file's path, and the plain properties file sits directly
            // beneath it.
            Path base = filePath.resolve(d$e.M(""));
            Path propertiesPath = base.resolve(this.propertiesName);

            Properties pr = new Properties();
            BufferedReader reader = openReader(propertiesPath, StandardCharsets.UTF_8);
            // primary records the exception from loadProperties so that a second exception raised
            // while releasing the reader is attached to it through addSuppressed rather than
            // replacing it.
            Throwable primary = null;

            try {
                try {
                    loadProperties(pr, reader);
                } catch (Throwable thrown) {
                    // The failure is remembered before rethrowing so the outer handler takes the
                    // suppressing branch.
                    primary = thrown;
                    throw thrown;
                }
            } catch (Throwable failure) {
                // The reader is handed to closeReaderQuietly before the failure propagates, so a
                // failed load does not skip releasing it; any exception from that call is added to
                // primary.
                if (reader != null) {
                    if (primary != null) {
                        try {
                            closeReaderQuietly(reader);
                        } catch (Throwable suppressed) {
                            addSuppressed(primary, suppressed);
                        }
                    } else {
                        closeReader(reader);
                    }
                }
                // The original loadProperties failure is rethrown and reaches the outermost catch
                // unchanged.
                throw failure;
            }

            // On success the reader goes to closeReaderAfterLoad before config is assigned, so an
            // exception here leaves config as it was.
            if (reader != null) {
                closeReaderAfterLoad(reader);
            }
            this.config = pr;
            if (decryptEnabled) {
                // readBytes returns Object, as its linked type requires, and the result is cast
                // here; any other runtime type gives a ClassCastException that the outer catch
                // rethrows.
                byte[] key = (byte[]) readBytes(d$e.M(""), StandardCharsets.UTF_8);

                try {
                    // Construction sits inside the try whose catch turns the four listed crypto
                    // exceptions into IllegalStateException, keeping the original as its cause.
                    EncryptedProperties decryptedProps = new EncryptedProperties(key);
                    // The second file is found by resolving two elements, the d$e.M value and then
                    // keyName, under the string form of file.
                    Path encryptedPropertiesPath = resolvePath(toPathString(this.file), new String[]{d$e.M(""), this.keyName});
                    // The FileInputStream is opened here and passed after decoder to openStream;
                    // the returned stream is the one the cleanup below releases.
                    InputStream istr = openStream(this.decoder, new FileInputStream(encryptedPropertiesPath.toFile()));
                    // Plays the same role as primary above, for the encrypted stream.
                    Throwable streamPrimary = null;

                    try {
                        try {
                            loadEncrypted(decryptedProps, istr);
                        } catch (Throwable thrown) {
                            streamPrimary = thrown;
                            throw thrown;
                        }
                    } catch (Throwable failure) {
                        // Mirrors the reader cleanup: closeStreamQuietly runs on failure, and its
                        // own exception is recorded through addStreamSuppressed.
                        if (istr != null) {
                            if (streamPrimary != null) {
                                try {
                                    closeStreamQuietly(istr);
                                } catch (Throwable suppressed) {
                                    addStreamSuppressed(streamPrimary, suppressed);
                                }
                            } else {
                                closeStream(istr);
                            }
                        }
                        throw failure;
                    }

                    if (istr != null) {
                        // Released before secureConfig is assigned, so a failure here leaves
                        // secureConfig untouched.
                        closeStreamAfterLoad(istr);
                    }
                    this.secureConfig = decryptedProps;
                } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidKeySpecException | NoSuchPaddingException e) {
                    throw new IllegalStateException(d$e.M(""), e);
                }
            }
        } catch (Throwable thrown) {
            // Catches everything, including the IllegalStateException above, and rethrows the same
            // object unchecked, with no wrapping at this level.
            throw rethrowUnchecked(thrown);
        }

	}

	public final File file() {
		return file;
	}

	/**
	 * Returns the live Properties object itself, so changes made by a caller are seen by every
	 * later caller.
	 */
	public final Properties config() {
		return config;
	}

	public final Properties secureConfig() {
		return secureConfig;
	}

	// Decodes the call-site descriptor (owner class, method name, descriptor) and links it as a constant call site.
	private static Object hq(Object A, Object B, Object C, Object D) {

		// throwingSome turns true at the start of the first attempt, so the do-while never
		// repeats: any exception leaves the loop and ends in a BootstrapMethodError without a
		// cause.
		boolean throwingSome = false;
		char[] cArr = null;
		do {
			try {
				throwingSome = true;
				int a = 0;
				int b = 0;
				int c = 0;
				int d = 0;
				int[] keyInt = new int[4];
				boolean exc_key = false;
				// B may be a char[] or a String: the first pass tries the char[] cast, and if it
				// throws, continue reenters with exc_key set and takes the String path.
				while (true) {
					if (exc_key) {
						cArr = ((String) B).toCharArray();
						break;
					}
					try {
						exc_key = true;
						cArr = (char[]) B;
					} catch (Exception e) {
						continue;
					}
					break;
				}
				// The first eight key chars form four 32-bit words, the odd char in the high half
				// and the even char in the low half. Example: chars 0x0001 and 0x0002 at positions
				// 0 and 1 give keyInt[0] = 0x00020001. A key shorter than eight chars throws and
				// ends in BootstrapMethodError.
				keyInt[0] = cArr[1] << 16 | cArr[0];
				keyInt[1] = cArr[3] << 16 | cArr[2];
				keyInt[2] = cArr[5] << 16 | cArr[4];
				keyInt[3] = cArr[7] << 16 | cArr[6];
				exc_key = false;
				// D is read the same way; a char[] argument is decoded in place, while a String
				// yields a fresh array.
				while (true) {
					if (exc_key) {
						cArr = ((String) D).toCharArray();
						break;
					}
					try {
						exc_key = true;
						cArr = (char[]) D;
					} catch (Exception e) {
						continue;
					}
					break;
				}
				for (int i = 0, len = cArr.length; i < len; i++) {

					// the keystream state is remixed before every block of eight chars
					if (i % 8 == 0) {
						// Forty-eight rounds, each adding keyInt[round % 4] + round, so each key
						// word is used twelve times per remix. a, b, c and d carry over between
						// blocks, so each block depends on all earlier ones. Example: a 20-char D
						// is remixed at i = 0, 8 and 16.
						for (int round = 0; round <= 47; round++) {
							b += a + (a << 6 ^ a >> 8) + (keyInt[round % 4] + round);
							a += b + (b << 6 ^ b >> 8) + (keyInt[round % 4] + round);
							d += c + (c << 6 ^ c >> 8) + (keyInt[round % 4] + round);
							c += d + (d << 6 ^ d >> 8) + (keyInt[round % 4] + round);
						}
					}
					// Positions 0 and 4 use the high half of a, positions 2 and 6 the high half of
					// c, and positions 1, 5 and 3, 7 the low halves of b and d, because the char
					// cast keeps only the low 16 bits.
					switch (i % 8) {
						case 0:
							cArr[i] = (char) (a >> 16 ^ cArr[i]);
							break;
						case 1:
							cArr[i] = (char) (b ^ cArr[i]);
							break;
						case 2:
							cArr[i] = (char) (c >> 16 ^ cArr[i]);
							break;
						case 3:
							cArr[i] = (char) (d ^ cArr[i]);
							break;
						case 4:
							cArr[i] = (char) (a >> 16 ^ cArr[i]);
							break;
						case 5:
							cArr[i] = (char) (b ^ cArr[i]);
							break;
						case 6:
							cArr[i] = (char) (c >> 16 ^ cArr[i]);
							break;
						case 7:
							cArr[i] = (char) (d ^ cArr[i]);
							break;
					}
                }
                String methodName;
                String descriptionMethod;
                int methodNamePos;
                int descriptionMethodStartPos;
                // Decoded layout: char 0 is a tag, char 1 is the owner class-name length n, and
                // the class name fills chars 2 to n+1.
                Class<?> clazz = Class.forName(new String(cArr, 2, cArr[1]));
                switch (cArr[0])
                {
                // Tag 184 selects a static lookup; every other tag selects a virtual one, whose
                // handle takes the receiver as its first parameter.
                case 184:
                    // Char n+2 holds the method-name length m, the name starts at n+3, and
                    // everything after it is the method descriptor. Example: n = 3 puts the class
                    // name at 2..4, m at 5 and the name from 6.
                    methodNamePos = cArr[1] + 3;
                    methodName = new String(cArr, methodNamePos, cArr[methodNamePos - 1]);
                    descriptionMethodStartPos = methodNamePos + cArr[methodNamePos - 1];
                    descriptionMethod = new String(cArr, descriptionMethodStartPos, cArr.length - descriptionMethodStartPos);
                    // asType adapts the found handle to the call-site type C, so wrappers can pass
                    // Object arguments yet reach typed methods; the descriptor is resolved with
                    // this class's loader.
                    return new ConstantCallSite(((MethodHandles.Lookup) A).findStatic(clazz, methodName, MethodType.fromMethodDescriptorString(descriptionMethod, ConfigLoader.class.getClassLoader())).asType((MethodType) C));
                default:
                    methodNamePos = cArr[1] + 3;
                    methodName = new String(cArr, methodNamePos, cArr[methodNamePos - 1]);
                    descriptionMethodStartPos = methodNamePos + cArr[methodNamePos - 1];
                    descriptionMethod = new String(cArr, descriptionMethodStartPos, cArr.length - descriptionMethodStartPos);
                    return new ConstantCallSite(((MethodHandles.Lookup) A).findVirtual(clazz, methodName, MethodType.fromMethodDescriptorString(descriptionMethod, ConfigLoader.class.getClassLoader())).asType((MethodType) C));
                }

			} catch (Exception e) {
				continue;
			}
		} while (!throwingSome);

		// Reached only after an exception in the body, and the caught exception is not attached.
		throw new BootstrapMethodError();

	}

	/**
	 * T is inferred as RuntimeException at each call, so the compiler accepts rethrowing a checked
	 * Throwable without a throws clause; the return type lets callers write throw
	 * rethrowUnchecked(x) so the path is seen as ending.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable v) throws T {
        throw (T) v;
    }

    /**
     * Pattern shared by every wrapper below: read the cell, link on first use, then invoke. If two
     * threads link at once, store keeps only the first result and both use it.
     */
    private static Base64.Encoder encoder() {
            Link linked = Link.cells.get(0);
            if (linked == null) {
                try {
                    // The arguments after the handle follow the order of hq's parameters A, B, C
                    // and D: lookup, name, expected MethodType, descriptor.
                    linked = Link.store(0, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", encoderType(), ""), null);
                }
                catch (LinkageError error) {
                    // A failed link is stored as well, so every later call rethrows the same
                    // LinkageError instead of retrying.
                    linked = Link.store(0, null, error);
                }
            }
            try {
                // invokeExact needs the call's symbolic type to equal the target type; the cast
                // and the empty argument list give ()Base64.Encoder, matching encoderType, so
                // changing the cast raises WrongMethodTypeException.
                return (Base64.Encoder)((CallSite)linked.get()).getTarget().invokeExact();
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        /**
         * Looks up a static method of this class with type bootstrapType, the same shape as hq's
         * signature, and caches the handle in cell 1; a reflective failure is turned into a
         * LinkageError by toLinkageError before caching.
         */
        private static MethodHandle bootstrapHandle() {
            Link linked = Link.cells.get(1);
            if (linked == null) {
                try {
                    linked = Link.store(1, MethodHandles.lookup().findStatic(ConfigLoader.class, "", bootstrapType()), null);
                }
                catch (ReflectiveOperationException v) {
                    linked = Link.store(1, null, Link.toLinkageError(v));
                }
                catch (LinkageError error) {
                    linked = Link.store(1, null, error);
                }
            }
            return (MethodHandle)linked.get();
        }

        /**
         * Four Object parameters and an Object result; must stay in step with the signature of the
         * bootstrap it locates.
         */
        private static MethodType bootstrapType() {
            Class[] params = { Object.class, Object.class, Object.class, Object.class };
            return MethodType.methodType(Object.class, params);
        }

        private static MethodType encoderType() {
            Class[] params = new Class[0];
            return MethodType.methodType(Base64.Encoder.class, params);
        }

        /**
         * Same linking as encoder but in cell 2; the constructor keeps this result.
         */
        private static Base64.Decoder decoder() {
            Link linked = Link.cells.get(2);
            if (linked == null) {
                try {
                    linked = Link.store(2, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decoderType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(2, null, error);
                }
            }
            try {
                return (Base64.Decoder)((CallSite)linked.get()).getTarget().invokeExact();
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        private static MethodType decoderType() {
            Class[] params = new Class[0];
            return MethodType.methodType(Base64.Decoder.class, params);
        }

        /**
         * Cell 3; the String cast and the Object argument give (Object)String, the type stringType
         * declares.
         */
        private static String expandPath(Object A) {
            Link linked = Link.cells.get(3);
            if (linked == null) {
                try {
                    linked = Link.store(3, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(3, null, error);
                }
            }
            try {
                return (String)((CallSite)linked.get()).getTarget().invokeExact(A);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        /**
         * Shared by expandPath and toPathString, so changing it alters both call types.
         */
        private static MethodType stringType() {
            Class[] params = { Object.class };
            return MethodType.methodType(String.class, params);
        }

        private static Path toPath(Object A) {
            Link linked = Link.cells.get(4);
            if (linked == null) {
                try {
                    linked = Link.store(4, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(4, null, error);
                }
            }
            try {
                return (Path)((CallSite)linked.get()).getTarget().invokeExact(A);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        private static MethodType pathType() {
            Class[] params = { Object.class };
            return MethodType.methodType(Path.class, params);
        }

        /**
         * Cell 5; both arguments travel as Object, and the bootstrap's asType converts them to the
         * target's parameter types.
         */
        private static BufferedReader openReader(Object A, Object B) {
            Link linked = Link.cells.get(5);
            if (linked == null) {
                try {
                    linked = Link.store(5, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", openReaderType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(5, null, error);
                }
            }
            try {
                return (BufferedReader)((CallSite)linked.get()).getTarget().invokeExact(A, B);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        private static MethodType openReaderType() {
            Class[] params = { Object.class, Object.class };
            return MethodType.methodType(BufferedReader.class, params);
        }

        /**
         * Cell 6; no cast and no result keep the call at (Object,Object)void, as voidPairType
         * requires.
         */
        private static void loadProperties(Object A, Object B) {
            Link linked = Link.cells.get(6);
            if (linked == null) {
                try {
                    linked = Link.store(6, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(6, null, error);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(A, B);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        /**
         * Shared by the two-argument void wrappers in cells 6, 8, 15 and 17.
         */
        private static MethodType voidPairType() {
            Class[] params = { Object.class, Object.class };
            return MethodType.methodType(Void.TYPE, params);
        }

        /**
         * Called by load() only when loadProperties has thrown; its own failure goes to
         * addSuppressed rather than escaping.
         */
        private static void closeReaderQuietly(Object A) {
            Link linked = Link.cells.get(7);
            if (linked == null) {
                try {
                    linked = Link.store(7, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(7, null, error);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(A);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        /**
         * Shared by the one-argument void wrappers in cells 7, 9, 10, 16, 18 and 19.
         */
        private static MethodType voidType() {
            Class[] params = { Object.class };
            return MethodType.methodType(Void.TYPE, params);
        }

        /**
         * Receives the first failure as A and the later one as B.
         */
        private static void addSuppressed(Object A, Object B) {
            Link linked = Link.cells.get(8);
            if (linked == null) {
                try {
                    linked = Link.store(8, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(8, null, error);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(A, B);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        private static void closeReader(Object A) {
            Link linked = Link.cells.get(9);
            if (linked == null) {
                try {
                    linked = Link.store(9, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(9, null, error);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(A);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        /**
         * Called on the success path only, after loadProperties has returned normally.
         */
        private static void closeReaderAfterLoad(Object A) {
            Link linked = Link.cells.get(10);
            if (linked == null) {
                try {
                    linked = Link.store(10, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(10, null, error);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(A);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        /**
         * Cell 11; returns Object so the call type matches objectPairType, leaving load() to cast
         * to byte[].
         */
        private static Object readBytes(Object A, Object B) {
            Link linked = Link.cells.get(11);
            if (linked == null) {
                try {
                    linked = Link.store(11, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectPairType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(11, null, error);
                }
            }
            try {
                return (Object)((CallSite)linked.get()).getTarget().invokeExact(A, B);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        private static MethodType objectPairType() {
            Class[] params = { Object.class, Object.class };
            return MethodType.methodType(Object.class, params);
        }

        /**
         * Cell 12; resolveType keeps the second parameter as String[], so the array built in
         * load() passes through without conversion.
         */
        private static Path resolvePath(Object A, String[] B) {
            Link linked = Link.cells.get(12);
            if (linked == null) {
                try {
                    linked = Link.store(12, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", resolveType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(12, null, error);
                }
            }
            try {
                return (Path)((CallSite)linked.get()).getTarget().invokeExact(A, B);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        private static MethodType resolveType() {
            Class[] params = { Object.class, String[].class };
            return MethodType.methodType(Path.class, params);
        }

        /**
         * Cell 13, with the same stringType as expandPath but its own cell, so each links
         * independently.
         */
        private static String toPathString(Object A) {
            Link linked = Link.cells.get(13);
            if (linked == null) {
                try {
                    linked = Link.store(13, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(13, null, error);
                }
            }
            try {
                return (String)((CallSite)linked.get()).getTarget().invokeExact(A);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        /**
         * Cell 14; load() passes decoder first and the FileInputStream second.
         */
        private static InputStream openStream(Object A, Object B) {
            Link linked = Link.cells.get(14);
            if (linked == null) {
                try {
                    linked = Link.store(14, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", streamType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(14, null, error);
                }
            }
            try {
                return (InputStream)((CallSite)linked.get()).getTarget().invokeExact(A, B);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        private static MethodType streamType() {
            Class[] params = { Object.class, Object.class };
            return MethodType.methodType(InputStream.class, params);
        }

        /**
         * Cell 15; called with the EncryptedProperties first and the opened stream second.
         */
        private static void loadEncrypted(Object A, Object B) {
            Link linked = Link.cells.get(15);
            if (linked == null) {
                try {
                    linked = Link.store(15, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(15, null, error);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(A, B);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        /**
         * Called only when loadEncrypted has thrown; its own failure goes to addStreamSuppressed.
         */
        private static void closeStreamQuietly(Object A) {
            Link linked = Link.cells.get(16);
            if (linked == null) {
                try {
                    linked = Link.store(16, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(16, null, error);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(A);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        private static void addStreamSuppressed(Object A, Object B) {
            Link linked = Link.cells.get(17);
            if (linked == null) {
                try {
                    linked = Link.store(17, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(17, null, error);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(A, B);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        private static void closeStream(Object A) {
            Link linked = Link.cells.get(18);
            if (linked == null) {
                try {
                    linked = Link.store(18, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(18, null, error);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(A);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        /**
         * Called on the success path only, after loadEncrypted has returned normally.
         */
        private static void closeStreamAfterLoad(Object A) {
            Link linked = Link.cells.get(19);
            if (linked == null) {
                try {
                    linked = Link.store(19, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
                }
                catch (LinkageError error) {
                    linked = Link.store(19, null, error);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(A);
            }
            catch (Throwable v) {
                throw Link.rethrowUnchecked(v);
            }
        }

        // Per-cell cache of linked call sites or the linkage error that occurred while linking them.
        private static final class Link
        {
            /**
             * Twenty slots, one per wrapper, indexed 0 to 19; a new wrapper needs a new index and
             * a larger array.
             */
            static final AtomicReferenceArray<Link> cells;
            final Object value;
            final LinkageError error;

            /**
             * Every Link stored by the shown wrappers holds exactly one non-null member: the
             * linked value or the error.
             */
            Link(final Object value, final LinkageError error) {
                this.value = value;
                this.error = error;
            }

            /**
             * compareAndSet writes only into an empty slot, and the slot is then read back, so a
             * racing thread gets whichever Link was stored first, not necessarily its own.
             */
            static Link store(final int v, final Object value, final LinkageError linkageError) {
                Link.cells.compareAndSet(v, null, new Link(value, linkageError));
                return Link.cells.get(v);
            }

            /**
             * Rethrows the cached error on every call.
             */
            Object get() {
                if (this.error != null) {
                    throw this.error;
                }
                return this.value;
            }

            /**
             * Invokes the bootstrap and checks that the result is a CallSite whose target type
             * equals array[2], the expected MethodType. Errors pass through, and other Throwables
             * become BootstrapMethodError, a LinkageError the wrappers then cache.
             */
            static Object callSite(final MethodHandle methodHandle, final Object... array) {
                try {
                    final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                    if (!(invokeWithArguments instanceof CallSite)) {
                        throw new ClassCastException();
                    }
                    if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return invokeWithArguments;
                }
                catch (Error error) {
                    throw error;
                }
                catch (Throwable t) {
                    throw new BootstrapMethodError(t);
                }
            }

            static Object constantValue(final MethodHandle methodHandle, final Object... array) {
                try {
                    // Requires at least two parameters with a Lookup first; the result then passes
                    // through an identity handle for the class in array[2], which casts it to that
                    // class.
                    if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                        throw new BootstrapMethodError();
                    }
                    return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
                }
                catch (Error error) {
                    throw error;
                }
                catch (Throwable t) {
                    throw new BootstrapMethodError(t);
                }
            }

            static LinkageError toLinkageError(final ReflectiveOperationException ex) {
                // A LinkageError cause is returned as is; otherwise the exception type picks the
                // error, defaulting to IncompatibleClassChangeError. Example: a
                // NoSuchMethodException without a cause becomes a NoSuchMethodError whose cause is
                // that exception.
                if (ex.getCause() instanceof LinkageError) {
                    return (LinkageError)ex.getCause();
                }
                LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
                if (ex instanceof IllegalAccessException) {
                    linkageError = new IllegalAccessError(ex.getMessage());
                }
                if (ex instanceof NoSuchMethodException) {
                    linkageError = new NoSuchMethodError(ex.getMessage());
                }
                if (ex instanceof NoSuchFieldException) {
                    linkageError = new NoSuchFieldError(ex.getMessage());
                }
                linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
                return linkageError;
            }

            /**
             * Same unchecked rethrow as the outer helper, used by the wrappers' catch blocks.
             */
            static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                throw (T) thrown;
            }

            static {
                // Runs when Link is first touched, which is the first wrapper call.
                cells = new AtomicReferenceArray<Link>(20);
            }
        }
}
