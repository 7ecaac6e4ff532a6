package Ra;

/**
 * Injector of a view (AppScopedComponent implements it).
 */
public interface d_2 extends app.vaultlist.LoginMode {}
