package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brivinor.lightspeed.R;
import com.brivinor.zoom.ZoomPagerLowerToolbar;
import com.brivinor.zoom.ZoomViewPager;

/**
 * The views of layout/fragment_zoom_pager.
 */
public final class FragmentZoomPagerBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final ZoomPagerLowerToolbar customSplitActionBar;
    @NonNull
    public final ImageButton edit;
    @NonNull
    public final LinearLayout itemNotBackedUp;
    @NonNull
    public final ImageButton move;
    @NonNull
    public final ZoomViewPager pager;
    @NonNull
    public final ImageButton rotate;
    @NonNull
    public final ImageButton share;
    @NonNull
    public final ImageButton slideshow;
    @NonNull
    public final ImageView syncIcon;

    public FragmentZoomPagerBinding(@NonNull RelativeLayout rootView,
            @NonNull ZoomPagerLowerToolbar customSplitActionBar, @NonNull ImageButton edit,
            @NonNull LinearLayout itemNotBackedUp, @NonNull ImageButton move,
            @NonNull ZoomViewPager pager, @NonNull ImageButton rotate, @NonNull ImageButton share,
            @NonNull ImageButton slideshow, @NonNull ImageView syncIcon) {
        this.rootView = rootView;
        this.customSplitActionBar = customSplitActionBar;
        this.edit = edit;
        this.itemNotBackedUp = itemNotBackedUp;
        this.move = move;
        this.pager = pager;
        this.rotate = rotate;
        this.share = share;
        this.slideshow = slideshow;
        this.syncIcon = syncIcon;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentZoomPagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentZoomPagerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_zoom_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentZoomPagerBinding bind(@NonNull View rootView) {
        int id = R.id.customSplitActionBar;
        ZoomPagerLowerToolbar customSplitActionBar = rootView.findViewById(id);
        if (customSplitActionBar != null) {
            id = R.id.edit;
            ImageButton edit = rootView.findViewById(id);
            if (edit != null) {
                id = R.id.item_not_backed_up;
                LinearLayout itemNotBackedUp = rootView.findViewById(id);
                if (itemNotBackedUp != null) {
                    id = R.id.move;
                    ImageButton move = rootView.findViewById(id);
                    if (move != null) {
                        id = R.id.pager;
                        ZoomViewPager pager = rootView.findViewById(id);
                        if (pager != null) {
                            id = R.id.rotate;
                            ImageButton rotate = rootView.findViewById(id);
                            if (rotate != null) {
                                id = R.id.share;
                                ImageButton share = rootView.findViewById(id);
                                if (share != null) {
                                    id = R.id.slideshow;
                                    ImageButton slideshow = rootView.findViewById(id);
                                    if (slideshow != null) {
                                        id = R.id.syncIcon;
                                        ImageView syncIcon = rootView.findViewById(id);
                                        if (syncIcon != null) {
                                            return new FragmentZoomPagerBinding((RelativeLayout) rootView,
                                                    customSplitActionBar, edit, itemNotBackedUp, move, pager,
                                                    rotate, share, slideshow, syncIcon);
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
