/*
 * Shows one storage mount as a list row with its name, free and total space in gigabytes, and a
 * radio button. The button is checked when the mount's Documents/Vaulty folder matches the
 * adapter's vaultLocation. setFile stores the mount as the view's tag and skips all work when the
 * same mount is bound again. The checked state is kept both in a field and on the radio button.
 */
package com.brivinor.storage.unvaultmountselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivinor.lightspeed.R;
import com.brivinor.storage.Storage;

import java.io.File;
import java.text.DecimalFormat;

class MountListItemView extends RelativeLayout implements Checkable {

    private boolean checked;
    private VaultMountLocationAdapter vaultMountLocationAdapter;

    public MountListItemView(VaultMountLocationAdapter vaultMountLocationAdapter,
                             Context context) {
        super(context);
        this.vaultMountLocationAdapter = vaultMountLocationAdapter;
    }

    public MountListItemView(VaultMountLocationAdapter vaultMountLocationAdapter,
                             Context context, File mountPoint) {
        super(context);
        this.vaultMountLocationAdapter = vaultMountLocationAdapter;
        LayoutInflater.from(context).inflate(R.layout.mount_location_list_item, this);
        setFile(mountPoint);
    }

    public void setFile(File mountPoint) {
        // On the first bind getTag() is null, so the row is filled; File.equals compares paths, so
        // binding the same mount again changes nothing.
        if (!mountPoint.equals(getTag())) {
            File vaultLocationFile = new File(mountPoint, "Documents/Vaulty");
            // Paths are compared with any "/mnt" part removed
            setChecked(vaultMountLocationAdapter.vaultLocation.replace("/mnt", "")
                    .equals(vaultLocationFile.toString().replace("/mnt", "")));
            setTag(mountPoint);

            String mountName = Storage.getMountName(mountPoint, getContext());
            ((TextView) findViewById(R.id.name)).setText(mountName);

            // Shifting right by 20 divides by 1,048,576, turning bytes into whole megabytes and
            // dropping any remainder.
            long freeMegs = Storage.getFreeBytes(mountPoint) >> 20;
            long totalMegs = Storage.getTotalBytes(mountPoint) >> 20;

            // Dividing megabytes by 1024f gives gigabytes with one decimal, e.g. 1536 MB shows as
            // "1.5 " and 15360 MB as "15.0 ".
            DecimalFormat df = new DecimalFormat("######.0");
            ((TextView) findViewById(R.id.free_space)).setText(
                    String.format("%s ", df.format(freeMegs / 1024f))
            );
            ((TextView) findViewById(R.id.total_space)).setText(
                    String.format("%s ", df.format(totalMegs / 1024f))
            );

        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * findViewById needs the inflated row layout, which only the three-argument constructor loads.
     */
    @Override
    public void setChecked(boolean checked) {
        ((RadioButton) findViewById(R.id.radioButton)).setChecked(checked);
        this.checked = checked;
    }

    @Override
    public void toggle() {
        this.checked = !this.checked;
    }
}
