/*
 * Lets the user pick a PIN, a text password or no password. The choice is stored as an input type
 * through Settings, which SetPasswordFragment later reads to decide on PIN mode. The page then
 * steps to SetPasswordFragment, or to the upgrade progress page when no password is chosen.
 */
package com.brivinor.welcome.pages;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivinor.lightspeed.R;
import com.brivinor.settings.model.Settings;
import com.brivinor.welcome.WelcomeActivity;

public class SelectLoginTypeFragment extends PageFragment {


    public static final String TAG = "SelectLoginTypeFragment";


    /**
     * Always marks the page as part of setup.
     */
    public static SelectLoginTypeFragment newInstance(int totalPages, int currentPage) {

        SelectLoginTypeFragment fragment = new SelectLoginTypeFragment();
        Bundle arguments = buildBundle(R.string.login_type, totalPages, currentPage, true);
        fragment.setArguments(arguments);
        return fragment;
    }


    public static SelectLoginTypeFragment newInstance(int totalPages, int currentPage, boolean settingUp) {

        SelectLoginTypeFragment fragment = new SelectLoginTypeFragment();
        Bundle arguments = buildBundle(R.string.login_type, totalPages, currentPage, settingUp);
        fragment.setArguments(arguments);
        return fragment;
    }


    /**
     * Makes the toolbar visible by finding it in the container's parent view, so that view must
     * contain it, then wires the three choice buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((ViewGroup)container.getParent()).findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

        ViewGroup view =(ViewGroup)inflater.inflate(R.layout.fragment_welcome_login_type, container, false);

        view.findViewById(R.id.pinPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SetPasswordFragment compares against exactly this combination to enter PIN mode.
                Settings.setPasswordType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_NUMBER);
                // The password page is shown as page 1 of the same total.
                SetPasswordFragment fragment = SetPasswordFragment.newInstance(totalPages, 1, settingUp);
                ((WelcomeActivity) getActivity()).stepFragment(fragment, SetPasswordFragment.TAG);
            }
        });


        view.findViewById(R.id.textPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.setPasswordType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
                SetPasswordFragment fragment = SetPasswordFragment.newInstance(totalPages, 1, settingUp);
                ((WelcomeActivity) getActivity()).stepFragment(fragment, "SetPasswordRecoveryFragment");
            }
        });


        // Shrinks the wizard to STEPS_NO_PASSWORD pages, which is 1 after a backup subscription
        // removed a step, then shows upgrade progress.
        view.findViewById(R.id.noPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The stored password is cleared off the main thread, and the steps that follow do
                // not wait for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Settings.clearPassword();
                    }
                }).start();

                ((WelcomeActivity)getActivity()).setTotalPages(WelcomeActivity.STEPS_NO_PASSWORD);
                ((WelcomeActivity)getActivity()).displayUpgradeProgress(currentPage+1, true);
            }
        });


        return view;
    }
}
