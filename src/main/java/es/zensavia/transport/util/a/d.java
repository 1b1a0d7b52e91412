package es.zensavia.transport.util.a;

/**
 * Stand-in for the string decoder of this package. The text it decoded is hidden in these
 * sources (every call passes ""), so this stand-in decodes nothing and returns the text it is given.
 */
final class d {

	private d() {
	}

	static String T(final String text) {
		return text;
	}
}
