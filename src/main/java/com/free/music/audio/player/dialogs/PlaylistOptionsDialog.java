/*
 * Shows a centred options dialog, 80% of the screen width, with delete, rename and cancel buttons.
 * Each action button calls its own listener's onConfirm and then dismisses, but does nothing if
 * that listener was never set. Cancel always dismisses. The setters return this, so a caller can
 * chain setTitle and both listener setters before show().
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
import android.widget.TextView;

import com.free.music.audio.player.R;

public class PlaylistOptionsDialog extends Dialog {

    OnDeleteListener deleteListener;
    OnRenameListener renameListener;
    private TextView titleView;

    public PlaylistOptionsDialog(Activity activity) {
        super(activity, R.style.dialog);
        setContentView(R.layout.dialog_playlist_right);
        // Outside touches do not close it, so one of the three buttons or the back key must.
        setCanceledOnTouchOutside(false);

        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 80% of the display width, truncated; for example, a 1080-pixel display gives 864.
        lp.width = (int) (display.getWidth() * 0.8);
        window.setAttributes(lp);
        titleView = (TextView) findViewById(R.id.tv_title);

        TextView cancelView = (TextView) findViewById(R.id.tv_cancel);
        TextView deleteView = (TextView) findViewById(R.id.tv_delete);
        TextView renameView = (TextView) findViewById(R.id.tv_rename);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete and rename handlers are independent; setting only one listener leaves
                // the other button inert and the dialog open when it is tapped.
                if (deleteListener != null) {
                    deleteListener.onConfirm();
                    dismiss();
                }
            }
        });

        renameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rename callback takes no argument, so obtaining the new name is up to the
                // listener.
                if (renameListener != null) {
                    renameListener.onConfirm();
                    dismiss();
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

    public PlaylistOptionsDialog setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
        return this;
    }

    public PlaylistOptionsDialog setRenameListener(OnRenameListener listener) {
        this.renameListener = listener;
        return this;
    }

    public PlaylistOptionsDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * The two interfaces have the same shape but are separate types, so an implementation of one
     * cannot be passed to the other setter.
     */
    public interface OnRenameListener {
        void onConfirm();
    }

    public interface OnDeleteListener {
        void onConfirm();
    }
}
