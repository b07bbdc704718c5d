package provider;

/**
 * Supplies one dependency of the tester-update component's graph on each get(); the generated
 * factories and the component hold their parts through it. It is the injection library's
 * provider type, so the library's scoping (DoubleCheck) can wrap it.
 */
public interface DependencyProvider<T> extends javax.inject.Provider<T> {
    @Override
    T get();
}
