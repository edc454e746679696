package kotlinx.serialization.descriptors;

/**
 * Abstract base holding an int classId that the constructor sets once.
 */
public abstract class PrimitiveKind {
    public final int classId;

    public PrimitiveKind(int classId) {
        this.classId = classId;
    }
}
