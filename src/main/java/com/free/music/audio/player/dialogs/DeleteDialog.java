/*
 * Builds a centred confirmation dialog, 80% of the screen width, that a touch outside it does not
 * close. After construction a caller chains setDeleteListener and setDescription. The delete
 * button calls the listener's onConfirm and then dismisses; cancel only dismisses.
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

public class DeleteDialog extends Dialog {

    DeleteDialog.OnDeleteListener deleteListener;
    private TextView titleView;
    private TextView descriptionView;

    public DeleteDialog(Activity activity) {
        super(activity, R.style.dialog);
        setContentView(R.layout.dialog_delete);
        // Outside touches are ignored, so only the two buttons or the back key close the dialog.
        setCanceledOnTouchOutside(false);

        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width set by setLayout is overwritten here with 80% of the display width, truncated
        // by the cast; for example, a 1080-pixel display gives 864.
        lp.width = (int) (display.getWidth() * 0.8);
        window.setAttributes(lp);

        TextView cancelView = (TextView) findViewById(R.id.tv_cancel);
        TextView deleteView = (TextView) findViewById(R.id.tv_delete);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        titleView = (TextView) findViewById(R.id.tv_title);

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a delete tap does nothing and the dialog stays open. When
                // a listener is set, it runs before dismiss.
                if (deleteListener != null) {
                    deleteListener.onConfirm();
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

    /**
     * Returns this so calls can chain, as in new
     * DeleteDialog(a).setDeleteListener(l).setDescription(s).show().
     */
    public DeleteDialog setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
        return this;
    }


    /**
     * The views are found in the constructor, so this works before show() is called.
     */
    public DeleteDialog setDescription(String description) {
        descriptionView.setText(description);
        return this;
    }

    /**
     * Invoked once per accepted delete tap, just before the dialog dismisses.
     */
    public interface OnDeleteListener {
        void onConfirm();
    }
}
