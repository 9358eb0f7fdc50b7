package android.support.v4.a;

public final class a<D> {
  public int a_2;
  public b<D> b;
  public boolean c;
  public boolean d;
  public boolean e;
  public boolean f;

  /**
   * The listener must be set and must be this exact instance; an equal but different object is
   * rejected.
   */
  public final void a(b<D> _listener) {
    if (b == null) {
      throw new IllegalStateException("No listener register");
    }
    if (b != _listener) {
      throw new IllegalArgumentException("Attempting to unregister the wrong listener");
    }
    this.b = null;
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder(64);
    android.support.v4.util.DebugUtils.buildShortClassTag(this, sb);
    sb.append(" id=").append(a_2).append("}");
    return sb.toString();
  }
}
