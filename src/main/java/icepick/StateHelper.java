package icepick;

/**
 * Saves and restores the state of one target class. The "$$Icicle" class of a target implements
 * it; a is the helper that does nothing, for classes without one.
 */
public interface StateHelper<T> {
  StateHelper<Object> a = new StateHelper<Object>() {
    @Override public Object restoreInstanceState(Object target, Object state) {
      return state;
    }

    @Override public Object saveInstanceState(Object target, Object state) {
      return state;
    }
  };

  T restoreInstanceState(Object target, T state);

  T saveInstanceState(Object target, T state);
}
