package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.brivinor.lightspeed.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The views of layout/vaults_list.
 */
public final class VaultsListBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;
    @NonNull
    public final LinearLayout empty;
    @NonNull
    public final FloatingActionButton fab;
    @NonNull
    public final Button helpAddVaultButton;
    @NonNull
    public final ListView listView;
    @NonNull
    public final CoordinatorLayout vaultsList;

    public VaultsListBinding(@NonNull CoordinatorLayout rootView, @NonNull LinearLayout empty,
            @NonNull FloatingActionButton fab, @NonNull Button helpAddVaultButton,
            @NonNull ListView listView, @NonNull CoordinatorLayout vaultsList) {
        this.rootView = rootView;
        this.empty = empty;
        this.fab = fab;
        this.helpAddVaultButton = helpAddVaultButton;
        this.listView = listView;
        this.vaultsList = vaultsList;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VaultsListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VaultsListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.vaults_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VaultsListBinding bind(@NonNull View rootView) {
        int id = R.id.empty;
        LinearLayout empty = rootView.findViewById(id);
        if (empty != null) {
            id = R.id.fab;
            FloatingActionButton fab = rootView.findViewById(id);
            if (fab != null) {
                id = R.id.help_add_vault_button;
                Button helpAddVaultButton = rootView.findViewById(id);
                if (helpAddVaultButton != null) {
                    id = R.id.list_view;
                    ListView listView = rootView.findViewById(id);
                    if (listView != null) {
                        CoordinatorLayout root = (CoordinatorLayout) rootView;
                        return new VaultsListBinding(root, empty, fab, helpAddVaultButton, listView, root);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
