package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry points: a and c restore and save a view's state, b and d an object's state in a Bundle.
 */
public class Icepick {
  private static final Map<Class<?>, StateHelper<?>> HELPERS = new LinkedHashMap<Class<?>, StateHelper<?>>();

  public static Parcelable a(Object view, Parcelable state) {
    return new ViewInjector(view, state, HELPERS).b(Action.RESTORE);
  }

  public static void b(Object target, Bundle state) {
    if (state != null) {
      new ObjectInjector(target, state, HELPERS).b(Action.RESTORE);
    }
  }

  public static Parcelable c(Object view, Parcelable state) {
    return new ViewInjector(view, state, HELPERS).b(Action.SAVE);
  }

  public static void d(Object target, Bundle state) {
    new ObjectInjector(target, state, HELPERS).b(Action.SAVE);
  }
}
