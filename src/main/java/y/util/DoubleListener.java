/*
 * Callback interface that receives a double on change and on reset.
 */
package y.util;

public interface DoubleListener {
    void onChange(double value);

    void onReset(double value);
}
