/*
 * Shows the current text rendered as HTML and lets the user type replacement text. The caller
 * supplies the "text", "updateLabel" and "cancelLabel" extras. Update returns RESULT_OK with the
 * typed text, URL-encoded as UTF-8, in the "newText" extra. Cancel and Back finish without setting
 * a result, so the caller gets RESULT_CANCELED.
 */
package com.peldalix.priority.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.peldalix.priority.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EditTextMobileActivity extends Activity {

    WebView mWebView;
    Button cancelButton;
    EditText newText;
    Button updateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_text_mobile);

        String text = getIntent().getStringExtra("text");

        // A missing extra shows an empty page instead of loading null.
        if (text == null) {
            text = "";
        }


        mWebView = findViewById(R.id.editTextMobileWebView);
        mWebView.loadDataWithBaseURL(null, text, "text/html", "utf-8", "about:blank");

        updateButton = findViewById(R.id.editTextMobileUpdateButton);
        updateButton.setText(getIntent().getStringExtra("updateLabel"));
        cancelButton = findViewById(R.id.editTextMobileCancelButton);
        cancelButton.setText(getIntent().getStringExtra("cancelLabel"));
        newText = findViewById(R.id.editTextMobileNewText);

        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                try {
                    // Encodes the text for a URL, so "a b&c" becomes "a+b%26c" and the receiver
                    // must decode it.
                    resultIntent.putExtra("newText", URLEncoder.encode(newText.getText().toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so Cancel and Back share one exit path.
                onBackPressed();
            }
        });

	}

    /**
     * Only finishes, so no result is ever set on this path.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
