/*
 * Collects a server address, rewrites it to an HTTPS URL and passes it to the host activity, which
 * must implement ServerPathFragmentListener. A click on enter also shows a spinner. The activity
 * later reports back through onUrlLoadSuccess, which dismisses the spinner and finishes the
 * fragment, or through onUrlLoadFailed, which dismisses it and shows the error. The enter button
 * is enabled only while the address field holds text.
 */
package com.peldalix.priority.ui.ui.screens.serverPath;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldalix.priority.R;

public class ServerPathFragment extends Fragment implements View.OnClickListener {

    private ServerPathFragmentListener mListener;
    private EditText serverPathEditText;
    private Button enterButton;
    private LinearLayout errorLayout;
    private TextView errorText;
    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.server_path_layout, container, false);
        serverPathEditText = (EditText) view.findViewById(R.id.server_address_edit_text);
        // The watcher is added before enterButton is assigned, which is why it checks for null.
        serverPathEditText.addTextChangedListener(new ServerPathTextWatcher());
        enterButton = (Button)view.findViewById(R.id.enter_button);
        enterButton.setOnClickListener(this);
        errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        errorText = (TextView) view.findViewById(R.id.error_text);
        Button ngsoftTestButton = (Button) view.findViewById(R.id.ngsoft_test_button);
        ngsoftTestButton.setOnClickListener(this);
        ngsoftTestButton.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.enter_button:
                hideKeyboard();
                String serverPathString = serverPathEditText.getText().toString();
                // An empty field skips the listener and the spinner and shows the error text
                // instead.
                if(serverPathString.length() > 0) {
                    // Always connect over HTTPS
                    serverPathString = serverPathString.replace("http://","https://");
                    if (!serverPathString.startsWith("https://")) {
                        serverPathString = "https://" + serverPathString;
                    }
                    // The listener is called before the spinner is shown; the load result arrives
                    // later through onUrlLoadSuccess or onUrlLoadFailed.
                    mListener.onServerUrlInserted(serverPathString);
                    progressDialog = ProgressDialog.show(getActivity(), null, null);
                    progressDialog.setContentView(R.layout.spinner_layout);
                    progressDialog.show();
                    errorLayout.setVisibility(View.INVISIBLE);
                    errorText.setText("");
                }else{
                    showError("URL contains disallowed characters");
                }
                break;
            // The test button is hidden in onCreateView; its handler fills the field with a fixed
            // demo address.
            case R.id.ngsoft_test_button:
                serverPathEditText.setText("https://app.example/ui/demo/head/h5/priority.asp?_tabulaini=tabMOB.ini&_basiclang=1#");
                break;
        }
    }

    public void onUrlLoadSuccess() {
        // Null when no load was started from this fragment's enter button.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        mListener.onServerPathFragmentFinish();
    }

    public void onUrlLoadFailed(String error) {
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        // An empty message is replaced by the default error text, so the error area is not left
        // blank.
        if(error.length() == 0){
            error = "URL contains disallowed characters";
        }
        showError(error);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails with a message naming the activity if it does not implement the listener.
            mListener = (ServerPathFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ServerPathFragmentListener");
        }
    }

    /**
     * Implemented by the host activity: it receives the normalized URL and is told when the
     * fragment is finished.
     */
    public interface ServerPathFragmentListener {
        void onServerUrlInserted(String path);
        void onServerPathFragmentFinish();

    }

    private void showError(String errorString) {
        errorText.setText(errorString);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard when any view is active for input, using the window
                // token of this fragment's root view.
                if (imm != null && imm.isActive())
                {
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
        });
    }

    private class ServerPathTextWatcher implements TextWatcher {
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
                // Only emptiness is checked here; the scheme rewrite happens at click time.
                enterButton.setEnabled(length > 0);
            }
        }
    }
}
