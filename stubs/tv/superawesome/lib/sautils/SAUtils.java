/* Stand-in for the SuperAwesome SDK (only the members the CAS adapter calls). */
package tv.superawesome.lib.sautils;

import java.util.concurrent.ThreadLocalRandom;

public final class SAUtils {
    private SAUtils() {
    }

    public static int randomNumberBetween(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }
}
