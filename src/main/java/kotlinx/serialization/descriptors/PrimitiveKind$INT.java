/*
 * Defines a final subclass of PrimitiveKind and builds nine static instances of it, each created
 * with the same argument, 21, which goes straight to the superclass constructor.
 */
package kotlinx.serialization.descriptors;

public final class PrimitiveKind$INT extends PrimitiveKind {

    /**
     * Each field holds its own object, so two of these fields compared with == are unequal even
     * though they were built alike.
     */
    public static final PrimitiveKind$INT INSTANCE$1 = new PrimitiveKind$INT(21);
    public static final PrimitiveKind$INT INSTANCE$2 = new PrimitiveKind$INT(21);
    public static final PrimitiveKind$INT INSTANCE$3 = new PrimitiveKind$INT(21);
    public static final PrimitiveKind$INT INSTANCE$4 = new PrimitiveKind$INT(21);
    public static final PrimitiveKind$INT INSTANCE$5 = new PrimitiveKind$INT(21);
    public static final PrimitiveKind$INT INSTANCE = new PrimitiveKind$INT(21);
    public static final PrimitiveKind$INT INSTANCE$6 = new PrimitiveKind$INT(21);
    public static final PrimitiveKind$INT INSTANCE$7 = new PrimitiveKind$INT(21);
    public static final PrimitiveKind$INT INSTANCE$8 = new PrimitiveKind$INT(21);

    /**
     * Keeps no state of its own and hands the int to PrimitiveKind unchanged.
     */
    public PrimitiveKind$INT(int i) {
        super(i);
    }

}
