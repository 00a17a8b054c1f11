package icepick;

/**
 * What an injector does with the helper it found: save or restore.
 */
enum Action {
  SAVE {
    @Override <T> T a(StateHelper<T> helper, Object target, T state) {
      return helper.saveInstanceState(target, state);
    }
  },
  RESTORE {
    @Override <T> T a(StateHelper<T> helper, Object target, T state) {
      return helper.restoreInstanceState(target, state);
    }
  };

  abstract <T> T a(StateHelper<T> helper, Object target, T state);
}
