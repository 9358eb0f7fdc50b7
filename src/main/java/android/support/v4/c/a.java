package android.support.v4.c;

public final class a {
  /** Appends the object's simple class name, "{" and its identity hash in hex. */
  public static void a(Object object, StringBuilder sb) {
    sb.append(object.getClass().getSimpleName()).append('{')
        .append(Integer.toHexString(System.identityHashCode(object)));
  }
}
