/*
 * On any item click, opens the clicked row's context menu; position and id are ignored.
 */
package app.hilt.fragments;

import android.view.View;
import android.widget.AdapterView;

public final class ContextMenuItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.showContextMenu();
    }
}
