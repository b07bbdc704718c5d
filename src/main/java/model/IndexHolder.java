/*
 * Wraps one public mutable int that everyone sharing the instance can read and change.
 */
package model;

public final class IndexHolder {
    public int value;

    public IndexHolder(int value) {
        this.value = value;
    }
}
