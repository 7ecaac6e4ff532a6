/*
 * Returns, through a single shared instance, the result of B_2.t applied to a pair of
 * LoginMode.messageName and a y_2 that wraps the text "Deprecated in Java".
 */
package app.legacy;

import Eb.v_2;

import kc.e_2;

import nb.k_2;

import collections.view.B_2;

import pc.y_2;

import zb.a_2;

public final class DeprecatedWarningFactory implements a_2 {
    public static final DeprecatedWarningFactory INSTANCE = new DeprecatedWarningFactory();

    @Override
    public final Object c() {
        // Touches the descriptor's static state before building the map
        v_2[] properties = DeprecatedAnnotationDescriptor.properties;
        e_2 annotationContext = LoginMode.messageName;
        return B_2.t(new k_2(annotationContext, new y_2("Deprecated in Java")));
    }
}
