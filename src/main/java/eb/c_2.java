package eb;

/**
 * A provider of a binding of the app graph (javax.inject.Provider).
 */
public interface c_2 extends javax.inject.Provider<Object> {}
