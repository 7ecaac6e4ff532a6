/*
 * Shares one navigation Log companion, created with a null argument.
 */
package app.navigation;

import androidx.navigation.internal.Log;

public abstract class NavigationLogs {
    public static final Log.Companion log = new Log.Companion(null);
}
