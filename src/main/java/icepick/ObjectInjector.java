package icepick;

import android.os.Bundle;

import java.util.Map;

class ObjectInjector extends AbsInjector<Bundle> {

  ObjectInjector(Object target, Bundle state, Map<Class<?>, StateHelper<?>> helpers) {
    super(target, state, helpers);
  }
  
  /**
   * Does nothing when no helper is found. Runtime exceptions pass through unchanged, and checked
   * ones are wrapped with the target named.
   */
  void b(Action op) {
    try {
      StateHelper <Bundle>helper = findHelper(target.getClass());
      if (helper != null) {
        op.a(helper, target, state);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new UnableToInjectException(target, e);
    }
  }

}
