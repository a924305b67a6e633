package app.layout.mixed;

/**
 * Represents a group configuration
 */
public class GroupConfig {
    /**
     * MixedGroupLayouter reads the source and target group providers under these keys.
     */
    public static final Object SOURCE_GROUP_KEY = "yext.layout.orthogonal.mixed.Group.SOURCE_GROUP_KEY";
    public static final Object TARGET_GROUP_KEY = "yext.layout.orthogonal.mixed.Group.TARGET_GROUP_KEY";

    public static final boolean DEFAULT_TRUE = true;

    public static final boolean DEFAULT_FALSE = false;

    public static final short KIND_ZERO = 0;
    public static final short KIND_ONE = 1;

    public static final short SIDE_ONE = 1;
    public static final short SIDE_TWO = 2;

    public static final short PORT_ONE = 1;
    public static final short PORT_TWO = 2;

    public static final short MODE_ZERO = 0;
    public static final short MODE_ONE = 1;

    private short kind;
    private short side;
    private short port;
    private boolean reversed;
    private short mode;

    /**
     * Constructor
     *
     * @param kind
     *            the kind value to assign
     * @param side
     *            the side value to assign
     * @param port
     *            the port value to assign
     * @param sorted
     *            the order flag to assign
     * @param mode
     *            the mode value to assign
     */
    public GroupConfig(short kind, short side, short port, boolean sorted,
            short mode) {
        this.kind = kind;
        this.side = side;
        this.port = port;
        // The sorted argument is what getReversed returns. No value is range checked.
        this.reversed = sorted;
        this.mode = mode;
    }

    public short getKind() {
        return kind;
    }

    public short getSide() {
        return side;
    }

    public short getPort() {
        return port;
    }

    public boolean getReversed() {
        return reversed;
    }

    public short getMode() {
        return mode;
    }

    /**
     * True for every side except 2, including values not declared here.
     */
    public boolean isSideEnabled() {
        return side != 2;
    }

    /**
     * True only for kind 1.
     */
    public boolean isKindPrimary() {
        return kind == 1;
    }

    /**
     * True only for port 2.
     */
    public boolean isPortSecondary() {
        return port == 2;
    }
}
