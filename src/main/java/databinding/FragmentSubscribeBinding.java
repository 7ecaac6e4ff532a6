package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.brivinor.lightspeed.R;

/**
 * The views of layout/activity_manage_subscription, the subscribe screen. The trial offer
 * (labelOption, also reached as label) and the plain offer (textButtonOption, also reached as
 * textButton) are the included view_trial_offer_layout and view_subscribe_offer_layout.
 */
public final class FragmentSubscribeBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ImageButton closeButton;
    @NonNull
    public final TextView description;
    @NonNull
    public final TrialOffer labelOption;
    @NonNull
    public final TrialOffer label;
    @NonNull
    public final PlainOffer textButtonOption;
    @NonNull
    public final PlainOffer textButton;
    @NonNull
    public final LinearLayout linearLayout;
    @NonNull
    public final TextView textView;
    @NonNull
    public final Button button;

    /**
     * The included trial offer: its root row, title, subtitle and button.
     */
    public static final class TrialOffer {
        @NonNull
        public final LinearLayoutCompat label;
        @NonNull
        public final TextView title;
        @NonNull
        public final TextView subtitle;
        @NonNull
        public final Button button;

        TrialOffer(@NonNull LinearLayoutCompat label, @NonNull TextView title,
                @NonNull TextView subtitle, @NonNull Button button) {
            this.label = label;
            this.title = title;
            this.subtitle = subtitle;
            this.button = button;
        }
    }

    /**
     * The included plain offer: its root row, label and button.
     */
    public static final class PlainOffer {
        @NonNull
        public final LinearLayoutCompat buttonRow;
        @NonNull
        public final TextView label;
        @NonNull
        public final Button button;

        PlainOffer(@NonNull LinearLayoutCompat buttonRow, @NonNull TextView label,
                @NonNull Button button) {
            this.buttonRow = buttonRow;
            this.label = label;
            this.button = button;
        }
    }

    private FragmentSubscribeBinding(@NonNull FrameLayout rootView, @NonNull ImageButton closeButton,
            @NonNull TextView description, @NonNull TrialOffer trialOffer,
            @NonNull PlainOffer plainOffer, @NonNull LinearLayout linearLayout,
            @NonNull TextView textView, @NonNull Button button) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.description = description;
        this.labelOption = trialOffer;
        this.label = trialOffer;
        this.textButtonOption = plainOffer;
        this.textButton = plainOffer;
        this.linearLayout = linearLayout;
        this.textView = textView;
        this.button = button;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSubscribeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSubscribeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_manage_subscription, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSubscribeBinding bind(@NonNull View rootView) {
        int id = R.id.closeButton;
        ImageButton closeButton = rootView.findViewById(id);
        if (closeButton != null) {
            id = R.id.description;
            TextView description = rootView.findViewById(id);
            if (description != null) {
                id = R.id.labelOption;
                LinearLayoutCompat trialRoot = rootView.findViewById(id);
                if (trialRoot != null) {
                    id = R.id.label_title;
                    TextView trialTitle = trialRoot.findViewById(id);
                    id = R.id.label_subtitle;
                    TextView trialSubtitle = trialRoot.findViewById(id);
                    id = R.id.label_button;
                    Button trialButton = trialRoot.findViewById(id);
                    if (trialTitle != null && trialSubtitle != null && trialButton != null) {
                        id = R.id.textButtonOption;
                        LinearLayoutCompat plainRoot = rootView.findViewById(id);
                        if (plainRoot != null) {
                            id = R.id.offer_label;
                            TextView plainLabel = plainRoot.findViewById(id);
                            id = R.id.offer_button;
                            Button plainButton = plainRoot.findViewById(id);
                            if (plainLabel != null && plainButton != null) {
                                id = R.id.linearLayout;
                                LinearLayout linearLayout = rootView.findViewById(id);
                                if (linearLayout != null) {
                                    id = R.id.textView;
                                    TextView textView = rootView.findViewById(id);
                                    if (textView != null) {
                                        id = R.id.button;
                                        Button button = rootView.findViewById(id);
                                        if (button != null) {
                                            return new FragmentSubscribeBinding((FrameLayout) rootView,
                                                    closeButton, description,
                                                    new TrialOffer(trialRoot, trialTitle, trialSubtitle, trialButton),
                                                    new PlainOffer(plainRoot, plainLabel, plainButton),
                                                    linearLayout, textView, button);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
