package kotlinx.serialization.descriptors;

/**
 * Abstract base holding an int classId that the constructor sets once.
 */
public abstract class StructureKind {
    public final int classId;

    public StructureKind(int classId) {
        this.classId = classId;
    }
}
