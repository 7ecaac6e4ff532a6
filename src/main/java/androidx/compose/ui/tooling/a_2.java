/*
 * Declares an empty marker interface; the tooling b_2 in this package implements it.
 */
package androidx.compose.ui.tooling;

public interface a_2 {}
