package bindings;

import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivinor.views.ScalableRecyclerView;
import com.brivinor.views.menu.DescriptionToastingImageButton;

/**
 * Views of fragment_trash: the delete-all button, the empty text, the list, the warning image,
 * the restore and select-all buttons, and the timeout spinner.
 */
public final class TrashBinding {
    public DescriptionToastingImageButton button;
    public TextView emptyView;
    public ScalableRecyclerView recyclerView;
    public ImageView imageView;
    public DescriptionToastingImageButton firstButton;
    public DescriptionToastingImageButton secondButton;
    public Spinner spinner;
}
