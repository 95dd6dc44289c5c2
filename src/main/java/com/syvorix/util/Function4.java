/*
 * Functional interface for a function of three inputs returning one result.
 */
package com.syvorix.util;

@FunctionalInterface
public interface Function4<I1, I2, I3, O> {
    O apply(I1 input1, I2 input2, I3 input3);
}
