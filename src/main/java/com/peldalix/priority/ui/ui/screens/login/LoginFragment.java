/*
 * Shows the login form and keeps its enter button disabled, with an animated waiting label, until
 * the pre-login labels arrive. It then hands the typed credentials to the host activity and shows
 * the outcome. The activity must implement LoginFragmentListener and drives the flow.
 * onPreLoginInitCallback sets the hints and the real label and unlocks the button; a click shows a
 * spinner and calls onLoginParamsInserted; OnLoginStatusCallback dismisses the spinner and either
 * finishes or shows the error. The waitingForValue flag is shared by the UI thread and the
 * animation thread.
 */
package com.peldalix.priority.ui.ui.screens.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldalix.priority.PriorityPreference;
import com.peldalix.priority.R;
import com.peldalix.priority.network.data.PreLoginInitCallbackObject;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private LoginFragmentListener mListener;
    private EditText userNameEditText;
    private EditText passwordEditText;
    private Button enterButton;
    private LinearLayout errorLayout;
    private TextView errorText;
    /**
     * Static, so every instance of this fragment shares it; it is reassigned from the current
     * activity each time a view is created.
     */
    private static PriorityPreference priorityPreference;
    private ProgressDialog progressDialog;
    /**
     * Together with both fields being non-empty, this gates the enter button; it becomes true only
     * inside the UI-thread runnable of onPreLoginInitCallback and is never reset.
     */
    private boolean isInitCallbackCalled = false;
    private PreLoginInitCallbackObject preLoginInitCallbackObject;
/**
 * Keeps the background label animation running; onPreLoginInitCallback and onDestroyView clear it
 * to stop the loop.
 */
volatile boolean waitingForValue=true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_layout, container, false);
        userNameEditText = (EditText) view.findViewById(R.id.user_name_edit_text);
        passwordEditText = (EditText)view.findViewById(R.id.password_edit_text);
        // The watchers are registered before the saved user name is filled in, so setting that
        // text fires UserNameTextWatcher while enterButton is still null; the null check in
        // enableButtonIfReady keeps this from failing.
        userNameEditText.addTextChangedListener(new UserNameTextWatcher());
        passwordEditText.addTextChangedListener(new PasswordTextWatcher());
        priorityPreference = PriorityPreference.getInstance(getActivity());
        userNameEditText.setText( priorityPreference.getUserName());
        enterButton = (Button)view.findViewById(R.id.enter_button);
        enterButton.setOnClickListener(this);
        // Starts disabled; it is enabled only once the pre-login callback has run and both fields
        // hold text, checked in onPreLoginInitCallback and in each watcher.
        enterButton.setEnabled(false);
        // The waiting label is left-aligned while it animates; onPreLoginInitCallback centers the
        // real label.
        enterButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        errorText = (TextView) view.findViewById(R.id.error_text);
        Button ngsoftTestButton = (Button) view.findViewById(R.id.ngsoft_test_button);
        ngsoftTestButton.setOnClickListener(this);
        ngsoftTestButton.setVisibility(View.INVISIBLE);

        // Animates the enter button label until the pre-login labels arrive
        Thread waitingAnimation = new Thread(){
            @Override
            public void run() {
                try {
                    // Each frame rechecks the flag, so once it is cleared no further frame is
                    // posted and the loop ends within one 200 ms pause; a full three-frame cycle
                    // takes about 600 ms.
                    while (waitingForValue) {
                        if(waitingForValue)
                        {setText("      Waiting.");
                        sleep(200);}
                        if(waitingForValue)
                        {setText("      Waiting..");
                        sleep(200);
                        }
                        if(waitingForValue)
                        {
                            setText("      Waiting...");
                            sleep(200);
                        }
                    }
                } catch (InterruptedException ie){
                    ie.printStackTrace();

                }

            }
        };
        waitingAnimation.start();



        return  view;
    }

    @Override
    public void onDestroyView() {
        // The animation's frames need the activity: stop it with the view it was started for.
        waitingForValue = false;
        super.onDestroyView();
    }

    /**
     * Called from the animation thread, so the button update is posted to the UI thread. A frame
     * that runs after the flag was cleared is dropped, so it can't cover the real label.
     */
    private void setText(final CharSequence text)
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitingForValue)
                    enterButton.setText(text);
            }
        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.enter_button:
                hideKeyboard();
                // The spinner stays up until OnLoginStatusCallback dismisses it.
                progressDialog = ProgressDialog.show(getActivity(),null, null);
                progressDialog.setContentView(R.layout.spinner_layout);
                progressDialog.show();
                // Any error from an earlier attempt is cleared before the new one starts.
                errorLayout.setVisibility(View.INVISIBLE);
                errorText.setText("");
                // The activity performs the login; its result comes back through
                // OnLoginStatusCallback.
                mListener.onLoginParamsInserted(userNameEditText.getText().toString(),
                        passwordEditText.getText().toString());
                break;
            // The test button is made invisible in onCreateView, but its handler still fills both
            // fields with fixed test credentials.
            case R.id.ngsoft_test_button:
                userNameEditText.setText("tabula");
                passwordEditText.setText("PASSWORD_PLACEHOLDER");
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement the listener fails here, with a message that
            // names the activity.
            mListener = (LoginFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement LoginFragmentListener");
        }
    }

    /**
     * Implemented by the host activity: it receives the typed credentials, is told when login
     * succeeded, and gets the pre-login data after this fragment has applied it.
     */
    public  interface LoginFragmentListener{
        public void onLoginParamsInserted(String userName, String password);
        public void onLoginFragmentFinish();
        public void onPreLoginInitCallback(PreLoginInitCallbackObject preLoginInitCallbackObject);
    }
    private void showError(String errorString) {
        errorText.setText(errorString);
        errorLayout.setVisibility(View.VISIBLE);

    }
    /**
     * Can be called from any thread: it logs the enter label and posts all view work to the UI
     * thread.
     */
    public void onPreLoginInitCallback(final PreLoginInitCallbackObject preLoginInitCallbackObject){
        Log.i(getClass().getSimpleName(),"onPreLoginInitCallback - getEnterLabel = " + preLoginInitCallbackObject.getEnterLabel());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before the enable check below so that check can pass.
                isInitCallbackCalled = true;
                userNameEditText.setHint(preLoginInitCallbackObject.getLoginUserNameLabel());
                passwordEditText.setHint(preLoginInitCallbackObject.getLoginPasswordLabel());
                // Clearing the flag stops the animation thread, and frames it already posted
                // are dropped, so the real label stays. The pause blocks the UI thread.
                waitingForValue=false;





                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                enterButton.setGravity(Gravity.CENTER);
                enterButton.setText(preLoginInitCallbackObject.getEnterLabel());
                // The watchers react only to edits, so if both fields were filled before the
                // labels arrived, this is what enables the button; e.g. user name "a" and password
                // "b" give true here.
                enterButton.setEnabled(isInitCallbackCalled &&
                        userNameEditText.getText().length() > 0 &&
                        passwordEditText.getText().length() > 0);
                mListener.onPreLoginInitCallback(preLoginInitCallbackObject);
            }
        });

    }
    public void OnLoginStatusCallback(final int status, final String message){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The dialog is null if the enter button was never clicked.
                if(progressDialog!=null) {
                    progressDialog.dismiss();
                }
                // Status 1 finishes the fragment through the activity; any other value shows
                // message in the error area.
                if(status == 1){
                    mListener.onLoginFragmentFinish();
                }else{
                    showError(message);
                }
            }
        });

    }
    private void hideKeyboard() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard when any view of the app is active for input.
                if (imm != null && imm.isActive())
                {
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Only afterTextChanged does work: it passes the new user name length and reads the password
     * field directly, so both fields are checked on every user name edit.
     */
    private class UserNameTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            enableButtonIfReady(s.length());
        }

        private void enableButtonIfReady(int length) {
            if(enterButton != null) {
                // Example: callback done, user name length 1 and an empty password give false, so
                // the button stays disabled.
                enterButton.setEnabled(isInitCallbackCalled && length > 0 && passwordEditText.getText().length() > 0);
            }
        }
    }

    /**
     * Mirrors UserNameTextWatcher with the two fields swapped.
     */
    private class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            enableButtonIfReady(s.length());
        }

        private void enableButtonIfReady(int length) {
            if(enterButton != null) {
                enterButton.setEnabled(isInitCallbackCalled && length > 0 && userNameEditText.getText().length() > 0);
            }
        }
    }

}
