/*
 * A progress dialog that swaps Android's default look for a custom layout with two states: a
 * spinner while loading, or a "done" icon with a message. The five-argument constructor builds and
 * shows the dialog at once, picking the state from whether a message was given. Later, setMessage
 * switches it to the done state with an animation. showDoneStatus then closes the dialog after one
 * second and notifies DoneListener.
 */
package vn.cyretro.task.gso.customview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import vn.cyretro.task.R;

/**
 * Custom lại giao diện mặc định của android
 *
 */
public class CustomProgressDialog extends ProgressDialog {

    /**
     * Set only by the five-argument constructor; setMessage loads its animation with it, so it is
     * null after the other constructors.
     */
    private Context mContext;
    /**
     * Notified by showDoneStatus after the delayed cancel, and only if the dialog was still
     * showing then.
     */
    private DoneListener doneListener;

    public DoneListener getDoneListener() {
        return doneListener;
    }

    public void setDoneListener(DoneListener doneListener) {
        this.doneListener = doneListener;
    }

    /**
     * Any exception during setup is logged and swallowed, so the caller gets an object even if the
     * window or layout was only partly configured.
     */
    public CustomProgressDialog(final Context context, CharSequence msg, boolean animated, boolean cancel,
                                DialogInterface.OnCancelListener cancelLitener) {

        super(context);
        try {
            mContext = context;
            getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            // Window features must be requested before content is added, so this has to run before
            // show and setContentView.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);// Loại bỏ title
            this.setCancelable(cancel);
            this.setOnCancelListener(cancelLitener);
            getWindow().getAttributes().gravity = Gravity.CENTER;
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.dimAmount = 0.2f;
            getWindow().setAttributes(lp);
            this.setCanceledOnTouchOutside(cancel);
            this.setCancelable(cancel);
            this.show();
            // Set after show, so the custom layout replaces the content that show installed while
            // creating the dialog.
            this.setContentView(R.layout.progress_dialog);

            if (msg == null || msg.length() == 0) {
                this.findViewById(R.id.rlProgress).setVisibility(View.VISIBLE);
                this.findViewById(R.id.ivDone).setVisibility(View.GONE);
            } else {
                this.findViewById(R.id.rlProgress).setVisibility(View.GONE);
                this.findViewById(R.id.ivDone).setVisibility(View.VISIBLE);
                TextView tv = (TextView) this.findViewById(R.id.message);
                tv.setText(msg);
            }
        } catch (Exception ex) {
            Log.e("CustomProgressDialog", ex.getMessage());
        }

    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void setMessage(CharSequence message) {
        // Null or empty messages are ignored and leave the current state visible; the ids used
        // here exist only once the custom layout from the five-argument constructor is in place.
        if (message != null && message.length() > 0) {
            Animation animFade = AnimationUtils.loadAnimation(mContext, R.anim.anim_done);
            this.findViewById(R.id.ivDone).setVisibility(View.VISIBLE);
            this.findViewById(R.id.rlProgress).setVisibility(View.GONE);
            this.findViewById(R.id.ivDone).startAnimation(animFade);
            TextView txt = (TextView) this.findViewById(R.id.message);
            txt.setText(message);
            txt.invalidate();
        }
    }

    /**
     * Shows the success text, then one second later cancels the dialog, which also fires any
     * OnCancelListener, and calls doneListener.
     */
    public void showDoneStatus() {
        try {
            this.setMessage("Thành công");
            // The Handler binds to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        // If the dialog was already closed during the delay, neither cancel nor
                        // the listener runs.
                        if (isShowing()) {
                            cancel();
                            if (doneListener != null) {
                                doneListener.onDone();
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("CustomProgressDialog", ex.getMessage());
                    }
                }
            }, 1000);
        } catch (Exception ex) {
            Log.e("CustomProgressDialog", ex.getMessage());
        }
    }

    public interface DoneListener {
        void onDone();
    }
}
