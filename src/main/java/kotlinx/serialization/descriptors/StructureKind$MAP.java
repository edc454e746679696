/*
 * Defines a final StructureKind subclass with four separate static instances, each built from 21.
 */
package kotlinx.serialization.descriptors;

public final class StructureKind$MAP extends StructureKind {

    public static final StructureKind$MAP INSTANCE$1 = new StructureKind$MAP(21);
    public static final StructureKind$MAP INSTANCE$2 = new StructureKind$MAP(21);
    public static final StructureKind$MAP INSTANCE = new StructureKind$MAP(21);
    public static final StructureKind$MAP INSTANCE$3 = new StructureKind$MAP(21);

    /**
     * Hands the int to the StructureKind constructor unchanged.
     */
    public StructureKind$MAP(int i) {
        super(i);
    }

}
