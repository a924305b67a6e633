/*
 * Groups short constants into five families of numbered values, KIND, MODE, FLAG, SIDE and TYPE,
 * each counting up from zero; MixedGroupLayouter implements the interface, so these names are in
 * scope there unqualified.
 */
package app.layout.mixed;

public interface PartitionConstants {
    public static final short KIND_A = 0;
    public static final short KIND_B = 1;
    public static final short KIND_C = 2;
    public static final short KIND_D = 3;
    public static final short KIND_E = 4;

    public static final short MODE_A = 0;
    public static final short MODE_B = 1;

    public static final short FLAG_A = 0;
    public static final short FLAG_B = 1;
    public static final short FLAG_C = 2;

    public static final short SIDE_A = 0;
    public static final short SIDE_B = 1;

    public static final short TYPE_A = 0;
    public static final short TYPE_B = 1;
    public static final short TYPE_C = 2;
    public static final short TYPE_D = 3;
}
