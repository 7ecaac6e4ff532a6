package Ia;

/**
 * Injector of a view (AppScopedComponent implements it).
 */
public interface c_2 extends app.zoom.ComponentEntryPoint {}
