/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package ua.lannotix.admin.throwdown;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ua.lannotix.admin.throwdown.permission.C2D_MESSAGE";
    }
}
