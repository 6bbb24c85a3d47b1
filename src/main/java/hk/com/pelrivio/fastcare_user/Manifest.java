/*
 * Holds the name of the app's C2D_MESSAGE permission as a string constant.
 */
package hk.com.pelrivio.fastcare_user;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "hk.com.pelrivio.fastcare_user.permission.C2D_MESSAGE";
    }
}
