/*
 * Deferred step of the action menu animation, posted with a delay on the menu view. Each instance
 * carries a code that decides which sub button it shows or hides when it runs.
 */
package app.actionbutton;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brivinor.albums.actionbutton.VaultyActionButton;

public final class ActionButtonReveal implements Runnable {
    public final int action;
    public final VaultyActionButton button;

    public ActionButtonReveal(VaultyActionButton vaultyActionButton, int action) {
        this.action = action;
        this.button = vaultyActionButton;
    }

    @Override
    public final void run() {
        // 0 and 1 hide a sub button, 2 and 3 show a sub button with its label
        switch (action) {
            case 0:
                ((FloatingActionButton) this.button.binding.contactButton).hide();
                return;
            case 1:
                ((FloatingActionButton) this.button.binding.albumButton).hide();
                return;
            // Visibility 0 is View.VISIBLE; the hide branches above change only the buttons and
            // leave the labels as they are.
            case 2:
                {
                    VaultyActionButton button = this.button;
                    ((FloatingActionButton) button.binding.contactButton).show();
                    ((AppCompatTextView) button.binding.contactButtonText).setVisibility(0);
                    return;
                }
            // Any code other than 0, 1 or 2 reaches this branch, so the code 3 posted by
            // ActionButtonClickListener shows the FAQ button and its label here.
            default:
                {
                    VaultyActionButton button = this.button;
                    ((FloatingActionButton) button.binding.faqButton).show();
                    ((AppCompatTextView) button.binding.faqButtonText).setVisibility(0);
                    return;
                }
        }
    }
}
