/*
 * Callback shape that combines two typed inputs into one result.
 */
package app.callback;

public interface BinaryMapper<P1, P2, R> {
    R combine(P1 value1, P2 value2);
}
