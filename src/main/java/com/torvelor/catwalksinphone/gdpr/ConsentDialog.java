/*
 * Builds a title-less consent dialog from the dialog_consent layout, which the back button cannot
 * close, and lets the caller fill in its two texts and two buttons. Each button first dismisses
 * the dialog and then runs the caller's listener, so the dialog is already closed when the
 * listener runs. The setters look up views in the inflated layout, so they work only after the
 * constructor has set the content view.
 */
package com.torvelor.catwalksinphone.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torvelor.catwalksinphone.R;

/**
 * The GDPR consent dialog: the consent message, what declining means, and the two answers.
 */
public class ConsentDialog extends Dialog {

    public ConsentDialog(Activity activity) {
        super(activity);
        // Must come before setContentView: Android refuses a window feature request once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_consent);
        // an answer is needed to go on
        setCancelable(false);
    }

    public void setMessage(String message, String declineMessage) {
        ((TextView) findViewById(R.id.txt_consent_msg)).setText(message);
        ((TextView) findViewById(R.id.txt_consent_decline_msg)).setText(declineMessage);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(R.id.btn_consent_agree, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(R.id.btn_consent_disagree, text, listener);
    }

    private void setButton(int buttonId, String text, final View.OnClickListener listener) {
        Button button = (Button) findViewById(buttonId);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the clicked button as its view argument.
                dismiss();
                listener.onClick(v);
            }
        });
    }
}
