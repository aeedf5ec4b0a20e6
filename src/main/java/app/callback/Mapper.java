/*
 * Callback shape that turns one typed input into a result.
 */
package app.callback;

public interface Mapper<P1, R> {
    R apply(P1 value);
}
