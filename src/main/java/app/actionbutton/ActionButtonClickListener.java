/*
 * Routes clicks for a floating action menu, with one listener class serving several roles chosen
 * by the action code given at construction. Codes 0 to 2 forward the click to the album, contact
 * or FAQ sub button by calling its own click handler. Code 3 toggles the menu, and any other code
 * collapses it. Expanding shows the album button at once and posts ActionButtonReveal tasks for
 * the other two, then puts a code 4 listener on the container so a tap on it collapses the menu.
 */
package app.actionbutton;

import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brivinor.albums.actionbutton.VaultyActionButton;

import bindings.ActionButtonState;

public final class ActionButtonClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; only 0 to 3 have their own case, and every other value
     * collapses the menu.
     */
    public final int action;
    public final VaultyActionButton button;

    public ActionButtonClickListener(VaultyActionButton vaultyActionButton, int action) {
        this.action = action;
        this.button = vaultyActionButton;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        VaultyActionButton button = this.button;

        switch (action) {
            case 0:
                ((FloatingActionButton) button.binding.albumButton).callOnClick();
                return;
            case 1:
                ((FloatingActionButton) button.binding.contactButton).callOnClick();
                return;
            case 2:
                ((FloatingActionButton) button.binding.faqButton).callOnClick();
                return;
            case 3:
                // Toggles the menu: collapse when open, otherwise expand the sub buttons one after another
                if (button.expanded) {
                    button.collapse();
                } else {
                    ActionButtonState state = button.binding;
                    ((FloatingActionButton) state.mainButton)
                            .startAnimation(AnimationUtils.loadAnimation(button.getContext(), com.brivinor.lightspeed.R.anim.fab_rotate));
                    ((FloatingActionButton) state.albumButton).show();
                    ((AppCompatTextView) state.albumButtonText).setVisibility(0);
                    // Staggered reveal: ActionButtonReveal code 2 shows the contact button after
                    // 50 ms, and code 3 (its default branch) shows the FAQ button after 100 ms.
                    button.postDelayed(new ActionButtonReveal(button, 2), 50L);
                    button.postDelayed(new ActionButtonReveal(button, 3), 100L);
                    // The next code 3 click reads this flag, so it must be set here for that click
                    // to collapse instead of expanding again.
                    button.expanded = true;
                    button.setClickable(true);
                    // Code 4 falls into the default branch, so any tap on the now clickable
                    // container collapses the menu.
                    button.setOnClickListener(new ActionButtonClickListener(button, 4));
                }
                return;
            default:
                int defaultValue = VaultyActionButton.defaultValue;
                button.collapse();
                return;
        }
    }
}
