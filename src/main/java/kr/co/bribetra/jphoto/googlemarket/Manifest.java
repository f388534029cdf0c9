/*
 * Holds this package's C2D_MESSAGE permission name as a constant.
 */
package kr.co.bribetra.jphoto.googlemarket;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="kr.co.bribetra.jphoto.googlemarket.permission.C2D_MESSAGE";
    }
}
