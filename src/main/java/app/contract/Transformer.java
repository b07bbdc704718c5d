/*
 * Declares a single untyped conversion from one object to another.
 */
package app.contract;

public interface Transformer {

    Object transform(Object input);

}
