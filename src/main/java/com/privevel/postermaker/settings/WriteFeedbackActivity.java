/*
 * Collects a feedback message and hands it to a mail app through AppUtils.sendFeedbackEmail, with
 * the app's name in the subject.
 */
package com.privevel.postermaker.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.privevel.postermaker.R;
import com.privevel.postermaker.style.extensions.AppUtils;

import app.common.BaseActivity;

/** A message box whose text goes to the developer as an e-mail; an empty message is refused. */
public class WriteFeedbackActivity extends BaseActivity {
    private EditText messageInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_feedback);
        messageInput = findViewById(R.id.feedback_message);
        findViewById(R.id.feedback_send).setOnClickListener(this::onSendClick);
    }

    private void onSendClick(View view) {
        // Trimming first makes a message of only spaces count as empty, and the trimmed text is
        // what gets sent.
        String message = messageInput.getText().toString().trim();
        if (message.isEmpty()) {
            messageInput.setError(getString(R.string.feedback_empty));
            return;
        }
        AppUtils.sendFeedbackEmail(this, getString(R.string.app_name) + " - Android: Feedback", message);
        // Closes right after the chooser opens, so leaving the mail app returns to the screen
        // below this one.
        finish();
    }
}
