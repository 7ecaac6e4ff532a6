/*
 * Implements a keypad that edits an attached EditText. After inflating its layout, it gives every
 * button in every row the same click listener. That listener deletes the last character, clears
 * the field, or appends the button's label, depending on the button id. setEditText must be called
 * before any button is pressed.
 */
package com.brivinor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brivinor.lightspeed.R;

public class NumberPadView extends LinearLayout {

    EditText editText;

    /**
     * The delete and clear ids are checked first; every other view is treated as a digit key.
     */
    View.OnClickListener numberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.num_pad_delete) {
                delete();
            } else if (id == R.id.num_pad_clear) {
                clear();
            } else {
                Button b = (Button) view;
                // Appends the button's label, for example "7".
                editText.append(b.getText().toString());
            }
        }
    };

    public NumberPadView(Context context) {
        super(context);
        setup(context);
    }

    public NumberPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public NumberPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    private void clear() {
        editText.setText("");
    }

    private void delete() {
        // Removes only the last character: "123" becomes "12", and an empty field is left
        // unchanged.
        if (editText.getText().length() > 0) {
            editText.getText().delete(editText.getText().length() - 1, editText.getText().length());
        }
    }

    /**
     * This is a private no-argument overload, not View.setOnClickListener. It expects every direct
     * child to be a ViewGroup row and wires each child of each row.
     */
    private void setOnClickListener() {
        int rows = getChildCount();
        for (int i = 0; i < rows; i++) {
            ViewGroup row = (ViewGroup) getChildAt(i);
            int buttons = row.getChildCount();
            for (int j = 0; j < buttons; j++) {
                View button = row.getChildAt(j);
                button.setOnClickListener(numberClickListener);
            }
        }
    }

    private void setup(Context context) {
        // Inflating into this view makes the layout's rows its direct children, which the wiring
        // step then walks.
        LayoutInflater.from(context).inflate(R.layout.number_pad, this);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // end boilerplate

        setOnClickListener();
    }
}
