/*
 * Holds one shared restartable lambda, built once when the class loads from a SharedLambdas
 * instance.
 */
package brarara.ui;

import composition.RestartableLambda;
import lambdas.SharedLambdas;

public abstract class ComposableConstants {
    public static final RestartableLambda defaultContent;

    static {
        SharedLambdas lambda = new SharedLambdas(9);

        defaultContent = new RestartableLambda(-888777443, lambda, false);
    }
}
