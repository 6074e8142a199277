/*
 * Holds a single custom permission name as a string constant under a nested permission class.
 */
package org.rensanor.netlab.liquidhourglass;

public final class  Manifest {
    public  Manifest() {}
    public static final class permission {
        public permission() {}
        public static final java.lang.String C2D_MESSAGE="org.rensanor.netlab.liquidhourglass.permission.C2D_MESSAGE";
    }
}
