/*
 * Throws NullPointerException with the given message on null, otherwise returns the argument.
 */
package com.syvorix.util;

public final class NonNull {

    public static <T> T requireNonNull(T t, String msg){
        if(t == null){
            throw new NullPointerException(msg);
        }
        return t;
    }
}
