package android.support.v4.a;

/** The listener that a loader ({@link a}) is registered with. */
public interface b<D> {
}
