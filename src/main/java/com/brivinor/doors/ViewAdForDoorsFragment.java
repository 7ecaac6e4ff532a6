/*
 * Shows two buttons that let the user either watch an ad for the doors or skip it, and forwards
 * each choice to the host activity. The host must implement ViewAdForDoorsFragmentListener, which
 * onAttach checks and stores. onDetach clears it, so clicks are forwarded only while the fragment
 * is attached.
 */
package com.brivinor.doors;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.brivinor.lightspeed.R;

/**
 * Lets the user choose between watching an ad for the doors or skipping it
 */
public class ViewAdForDoorsFragment extends Fragment {

    /**
     * Host activity cast to the callback interface; null before onAttach and after onDetach.
     */
    private ViewAdForDoorsFragmentListener mListener;

    public static ViewAdForDoorsFragment newInstance() {
        return new ViewAdForDoorsFragment();
    }



    public ViewAdForDoorsFragment() { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Failing here makes a host without the interface crash on attach rather than drop button
        // clicks later.
        if (context instanceof ViewAdForDoorsFragmentListener) {
            mListener = (ViewAdForDoorsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ViewAdForDoorsFragmentListener");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_view_ad_for_doors, container, false);

        Button nextButton = v.findViewById(R.id.doors_watch_ad_button);
        nextButton.setOnClickListener((View view) -> onWatchAdForDoorsClicked(view));

        Button skipButton = v.findViewById(R.id.doors_skip_ad_button);
        skipButton.setOnClickListener((View view) -> onSkipAdForDoorsClicked(view));

        return v;
    }

    /**
     * The null check covers a click that arrives after onDetach has cleared the listener.
     */
    private void onSkipAdForDoorsClicked(View view) {
        if (mListener != null) {
            mListener.onSkipAdForDoorsClicked();
        }
    }

    private void onWatchAdForDoorsClicked(View view) {
        if (mListener != null) {
            mListener.onWatchAdForDoorsClicked();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface ViewAdForDoorsFragmentListener {
        void onWatchAdForDoorsClicked();
        void onSkipAdForDoorsClicked();
    }
}
