package bindings;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Views of the expandable action button (action_button_layout): the main button and three sub
 * buttons, each with its label: gallery (actionBtn1), photo (actionBtn2) and video (actionBtn3). fab and fab1 are the main button; fab4 is the sub button that
 * collapse hides first; label2 to label4 are the three labels.
 */
public final class ActionButtonState {
    public final View root;
    public final FloatingActionButton mainButton;
    public final FloatingActionButton contactButton;
    public final AppCompatTextView contactButtonText;
    public final FloatingActionButton faqButton;
    public final AppCompatTextView faqButtonText;
    public final FloatingActionButton albumButton;
    public final AppCompatTextView albumButtonText;
    public final FloatingActionButton galleryButton;
    public final FloatingActionButton photoButton;
    public final FloatingActionButton videoButton;
    public final FloatingActionButton fab;
    public final FloatingActionButton fab1;
    public final FloatingActionButton fab4;
    public final AppCompatTextView label2;
    public final AppCompatTextView label3;
    public final AppCompatTextView label4;

    public ActionButtonState(View root, FloatingActionButton mainButton,
            FloatingActionButton contactButton, AppCompatTextView contactButtonText,
            FloatingActionButton faqButton, AppCompatTextView faqButtonText,
            FloatingActionButton albumButton, AppCompatTextView albumButtonText) {
        this.root = root;
        this.mainButton = mainButton;
        this.contactButton = contactButton;
        this.contactButtonText = contactButtonText;
        this.faqButton = faqButton;
        this.faqButtonText = faqButtonText;
        this.albumButton = albumButton;
        this.albumButtonText = albumButtonText;
        this.galleryButton = contactButton;
        this.photoButton = faqButton;
        this.videoButton = albumButton;
        this.fab = mainButton;
        this.fab1 = mainButton;
        this.fab4 = faqButton;
        this.label2 = contactButtonText;
        this.label3 = faqButtonText;
        this.label4 = albumButtonText;
    }
}
