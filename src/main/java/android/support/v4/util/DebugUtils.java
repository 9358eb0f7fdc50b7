/*
 * Builds short debug tags that name an object by its class and identity hash.
 */
package android.support.v4.util;

public final class DebugUtils {
  /** Appends the object's simple class name, "{" and its identity hash in hex. */
  public static void buildShortClassTag(Object object, StringBuilder sb) {
    sb.append(object.getClass().getSimpleName()).append('{')
        .append(Integer.toHexString(System.identityHashCode(object)));
  }
}
