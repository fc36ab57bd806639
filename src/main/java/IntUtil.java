/**
 * Returns its int argument unchanged through one static helper.
 */
public final class IntUtil {

    public static int identity(int value) {
        return value;
    }
}
