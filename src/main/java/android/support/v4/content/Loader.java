/*
 * Holds a loader's id and at most one completion listener. unregisterListener clears that listener
 * only when it is given the same instance, and toString builds a short debug tag from DebugUtils
 * followed by the id.
 */
package android.support.v4.content;

public final class Loader<D> {
  public int mId;
  public OnLoadCompleteListener<D> mListener;
  public boolean c;
  public boolean d;
  public boolean e;
  public boolean f;

  /**
   * The listener must be set and must be this exact instance; an equal but different object is
   * rejected.
   */
  public final void unregisterListener(OnLoadCompleteListener<D> listener) {
    if (mListener == null) {
      throw new IllegalStateException("No listener register");
    }
    if (mListener != listener) {
      throw new IllegalArgumentException("Attempting to unregister the wrong listener");
    }
    this.mListener = null;
  }

  @Override
  public final String toString() {
    // The result looks like Loader{1f id=3}; buildShortClassTag opens the brace and this line
    // closes it.
    StringBuilder sb = new StringBuilder(64);
    android.support.v4.util.DebugUtils.buildShortClassTag(this, sb);
    sb.append(" id=").append(mId).append("}");
    return sb.toString();
  }

  public interface OnLoadCompleteListener<D> {
  }
}
