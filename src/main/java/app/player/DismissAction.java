/*
 * Dismiss action that hides the view and reports it. c sets expandedState to false, marks
 * visibleState hidden through VideoViewerContent.setVisible, sends SimpleCommand.DISMISS to
 * onCommand and then calls onDismiss. Every kind value runs these same steps in the same order.
 */
package app.player;

import androidx.compose.runtime.h0_2;

import nb.A_2;

import app.mediapager.SimpleCommand;

import zb.a_2;
import zb.k_2;

public final class DismissAction implements a_2 {

    public final int kind;

    public final k_2 onCommand;

    public final a_2 onDismiss;
    public final h0_2 expandedState;

    public final h0_2 visibleState;

    public DismissAction(k_2 onCommand, a_2 onDismiss, h0_2 expandedState, h0_2 visibleState, int kind) {
        this.kind = kind;
        this.onCommand = onCommand;
        this.onDismiss = onDismiss;
        this.expandedState = expandedState;
        this.visibleState = visibleState;
    }

    @Override
    public final Object c() {
        switch (this.kind) {
            case 0:
                this.expandedState.setValue(Boolean.FALSE);
                VideoViewerContent.setVisible(this.visibleState, false);
                this.onCommand.invoke(SimpleCommand.DISMISS);
                a_2 actionCallback = this.onDismiss;
                // onDismiss may be null. The state changes and the DISMISS command have already
                // run before this check, so they happen either way.
                if (actionCallback != null) {
                    actionCallback.c();
                }
                return A_2.a;
            default:
                this.expandedState.setValue(Boolean.FALSE);
                VideoViewerContent.setVisible(this.visibleState, false);
                this.onCommand.invoke(SimpleCommand.DISMISS);
                a_2 dismissCallback = this.onDismiss;
                if (dismissCallback != null) {
                    dismissCallback.c();
                }
                return A_2.a;
        }
    }
}
