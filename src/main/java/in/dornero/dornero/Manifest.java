/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package in.dornero.dornero;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "in.dornero.dornero.permission.C2D_MESSAGE";
    }
}
