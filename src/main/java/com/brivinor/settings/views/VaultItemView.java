/*
 * A list row that shows a vault's password title and item count, and flags an invalid password
 * with a tappable error icon. Every constructor ends in setup, which inflates the row layout,
 * looks up the three child views, then pushes the current title and count into them, so the title
 * check already runs during construction. setTitle checks the new text through showErrorIfAny,
 * which either shows the icon via setError or hides it. Tapping the icon shows the stored message
 * as a long toast.
 */
package com.brivinor.settings.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivinor.lightspeed.R;
import com.brivinor.settings.model.Settings;

public class VaultItemView extends RelativeLayout {

    private TextView passwordTextView;
    private TextView itemsTextView;
    private ImageView errorIcon;
    /**
     * Empty by default, so a view built without a title shows the empty-password error straight
     * after setup.
     */
    private String title = "";
    private int itemsInVault;

    public VaultItemView(Context context) {
        super(context);
        setup();
    }

    public VaultItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public VaultItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public VaultItemView(Context context, String title, int items) {
        super(context);
        this.title = title;
        this.itemsInVault = items;
        setup();
    }

    /**
     * Each call replaces the click listener, so only the latest message is shown when the icon is
     * tapped.
     */
    public void setError(final int messageId) {
        errorIcon.setVisibility(VISIBLE);
        errorIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(VaultItemView.this.getContext(), messageId, Toast.LENGTH_LONG).show();
            }
        });

    }

    public void setItemsInVault(int items) {
        itemsTextView.setText(String.valueOf(items));
    }

    public void setTitle(String title) {
        this.title = title;
        passwordTextView.setText(title);
        showErrorIfAny(title);
    }

    public void showErrorIfAny(String password) {
        if (password.equals("")) {
            setError(R.string.vaults_toast_cannot_empty_pass);

        } else {
            final int pswType = Settings.getPasswordType(getContext());
            // PIN type: numeric input without suggestions
            if (pswType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)) {

                boolean valid = true;
                try {
                    // Accepts an optional sign followed by digits within int range, so "1234"
                    // passes while "12a" or an eleven-digit number throws and marks the password
                    // invalid.
                    Integer.parseInt(password);
                } catch (NumberFormatException e) {
                    valid = false;
                }

                if (!valid) {
                    setError(R.string.vaults_toast_must_be_pin_type);
                } else {
                    errorIcon.setVisibility(View.GONE);
                }
            } else {
                errorIcon.setVisibility(View.GONE);
            }
        }
    }


    private void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.vaults_list_item, this);
        passwordTextView = (TextView) findViewById(androidx.work.R.id.title);
        itemsTextView = (TextView) findViewById(R.id.item_count);
        errorIcon = (ImageView) findViewById(R.id.error);
        setTitle(title);
        setItemsInVault(itemsInVault);
    }
}
