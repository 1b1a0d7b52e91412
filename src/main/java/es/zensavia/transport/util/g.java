package es.zensavia.transport.util;

/**
 * Holds the flag that {@link SiteBootstrap#resolve(String, String)} reads. Nothing in these sources sets it,
 * so it keeps its default, false.
 */
final class g {

    static boolean a_3;

    private g() {
    }
}
