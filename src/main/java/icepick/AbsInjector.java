package icepick;

import java.util.Map;

/**
 * Holds the target, its state and a helper cache keyed by class that is shared across injectors.
 */
abstract class AbsInjector<T> {
  
  public static class UnableToInjectException extends RuntimeException {
    UnableToInjectException(Object subject, Throwable cause) {
      super("Unable to inject class " + subject, cause);
    }
  }
  
  protected final Object target;
  protected final T state;
  protected final Map<Class<?>, StateHelper<?>> helpers;

  protected AbsInjector(Object target, T state, Map<Class<?>, StateHelper<?>> helpers) {
    this.target = target;
    this.state = state;
    this.helpers = helpers;
  }
  
  @SuppressWarnings("unchecked")
  protected StateHelper<T>findHelper(Class<?> cls) {
    StateHelper helper = helpers.get(cls);
    if (helper != null) {
      return helper;
    }
    String targetClassName = cls.getName();
    
    // Classes under android. and java. end the lookup. This also stops the superclass recursion at
    // Object.
    if (targetClassName.startsWith("android.") || targetClassName.startsWith("java.")) {
      return (StateHelper<T>) StateHelper.a;
    }
    
    try {
      // Looks for a class with the "$$Icicle" suffix. When it is absent, the superclass helper is
      // used and cached under this class as well.
      Class<?> targetClass = Class.forName(targetClassName + "$$Icicle");
      helper = (StateHelper<T>) targetClass.newInstance();
    } catch (ClassNotFoundException e) {
      helper = findHelper(cls.getSuperclass());
    } catch (InstantiationException e) {
      return (StateHelper<T>) StateHelper.a;
    } catch (IllegalAccessException e) {
      return (StateHelper<T>) StateHelper.a;
    }
    helpers.put(cls, helper);
    return helper;
  }
  
}
