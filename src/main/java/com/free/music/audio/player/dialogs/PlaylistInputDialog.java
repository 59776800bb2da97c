/*
 * Shows a centred text-entry dialog, 80% of the screen width, that a touch outside it does not
 * close. The submit button reads the field. If the text holds anything besides whitespace, the
 * button passes the text as typed to the listener and dismisses. A blank entry shows a short toast
 * and leaves the dialog open. setTitle and setSubmitText relabel the dialog and, like
 * setSubmitListener, return this for chaining.
 */
package com.free.music.audio.player.dialogs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.free.music.audio.player.R;

public class PlaylistInputDialog extends Dialog {

    OnSubmitListener submitListener;
    private TextView submitView;
    private TextView titleView;

    /**
     * activity is final because the submit click handler uses it to show the toast.
     */
    public PlaylistInputDialog(final Activity activity) {
        super(activity, R.style.dialog);
        setContentView(R.layout.dialog_playlist);
        setCanceledOnTouchOutside(false);

        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 80% of the display width, truncated; for example, a 720-pixel display gives a 576-pixel
        // dialog.
        lp.width = (int) (display.getWidth() * 0.8);
        window.setAttributes(lp);

        final EditText contentEdit = (EditText) findViewById(R.id.et_content);
        TextView cancelView = (TextView) findViewById(R.id.tv_cancel);
        submitView = (TextView) findViewById(R.id.tv_submit);
        titleView = (TextView) findViewById(R.id.tv_title);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the submit tap is ignored entirely, including the blank-input
                // check, and the dialog stays open.
                if (submitListener != null) {
                    String content = contentEdit.getText().toString();

                    // Only a trimmed copy is tested; the listener receives the untrimmed text, so
                    // "  Rock " is passed with its spaces.
                    if (!content.trim().equals("")) {
                        submitListener.onSubmit(content);
                        dismiss();
                    } else {
                        // Blank or empty input keeps the dialog open so the user can type again.
                        Toast.makeText(activity, "\u8bf7\u8f93\u5165\u6807\u9898", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    public PlaylistInputDialog setSubmitListener(OnSubmitListener listener) {
        this.submitListener = listener;
        return this;
    }

    public PlaylistInputDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Replaces the submit button's label; the view is found in the constructor, so this can run
     * before show().
     */
    public PlaylistInputDialog setSubmitText(String text) {
        submitView.setText(text);
        return this;
    }

    /**
     * Receives the raw entered text, which is never empty or all whitespace.
     */
    public interface OnSubmitListener {
        void onSubmit(String content);
    }
}
