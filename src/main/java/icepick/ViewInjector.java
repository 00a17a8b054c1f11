package icepick;

import android.os.Parcelable;

import java.util.Map;

class ViewInjector extends AbsInjector<Parcelable> {

  ViewInjector(Object view, Parcelable state, Map<Class<?>, StateHelper<?>> helpers) {
    super(view, state, helpers);
  }

  /**
   * Returns the incoming state unchanged when no helper is found.
   */
  Parcelable b(Action op) {
    try {
      StateHelper<Parcelable> helper = findHelper(target.getClass());
      if (helper != null) {
        return op.a(helper, target, state);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new UnableToInjectException(target, e);
    }
    return state;
  }
  
}
