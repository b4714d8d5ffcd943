package com.brinovik.gasmatterstoday;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission for receiving cloud messages. The other Manifest class declares the same
         * value.
         */
        public static final String C2D_MESSAGE="com.brinovik.permission.C2D_MESSAGE";
    }
}
