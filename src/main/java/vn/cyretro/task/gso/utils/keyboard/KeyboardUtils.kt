/*
 * Helpers around the platform InputMethodManager that detect the soft keyboard from layout
 * changes, hide or show it, and move focus and cursor into an EditText. Two recursive walkers put
 * a touch listener on every non-EditText view of a tree. The hideSoftKeyboard walker hides the
 * keyboard and then runs the consumer, while unHideSoftKeyboardWhenTouchOut only runs the
 * consumer. Most methods catch any exception and pass it to GovCommon.handleException.
 */
package vn.cyretro.task.gso.utils.keyboard

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import vn.cyretro.task.gso.utils.GovCommon

object KeyboardUtils {

    // for get view's keyboard
    fun addKeyboardVisibilityListener(
        rootLayout: View,
        onKeyboardVisibiltyListener: OnKeyboardVisibiltyListener
    ) {
        // Runs on every global layout pass, not only when the keyboard changes, so the listener
        // can get the same value many times in a row.
        rootLayout.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            rootLayout.getWindowVisibleDisplayFrame(r)
            val screenHeight = rootLayout.rootView.height
            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            val keypadHeight = screenHeight - r.bottom
            // The keyboard counts as shown when more than 15% of the root height is covered; with
            // a 2000 px root, r.bottom 1400 gives 600 > 300 (shown), while r.bottom 1900 gives 100
            // (hidden, e.g. only system buttons).
            onKeyboardVisibiltyListener.onVisibilityChange(keypadHeight > screenHeight * 0.15)
        }
    }

    /**
     * Walks the whole tree depth-first, and view groups get a listener as well as their children.
     * Any earlier touch listener on those views is replaced.
     */
    fun hideSoftKeyboard(activity: Activity, view: View, consumer: (() -> Unit)? = null) {
        try {
            if (view !is EditText) {
                // EditTexts are skipped so that touching a text field does not close its own
                // keyboard; returning false leaves the touch to the view's normal handling, so
                // clicks still work. The call inside resolves to the Activity overload, which also
                // clears focus.
                view.setOnTouchListener { v, event ->
                    hideSoftKeyboard(activity)
                    consumer?.invoke()
                    return@setOnTouchListener false
                }
            }
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val innerView = view.getChildAt(i)
                    hideSoftKeyboard(activity, innerView, consumer)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The 150 ms delay posted to the main looper lets the view settle before focus and
     * showSoftInput are attempted; the cursor moves only if the InputMethodManager was obtained.
     */
    fun setFocusDelay(context: Context, textView: EditText) {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            textView.requestFocus()
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let {
                it.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT)
                setSelection(textView)
            }
        }, 150)
    }

    fun setSelection(textView: EditText) {
        // Puts the cursor after the last character, e.g. text "abc" gives position 3.
        val cursorPosition = textView.text.length
        textView.setSelection(cursorPosition)
    }

    /**
     * toggleSoftInput flips the current state, so if the keyboard is already open this call can
     * close it.
     */
    fun showKeyboard(activity: Activity) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            0
        )
    }

    fun showKeyboardWithEditText(editText: EditText) {
        try {
            editText.requestFocus()
            // A synthetic ACTION_DOWN followed by ACTION_UP at (0,0) acts like a tap, so the
            // EditText opens the keyboard through its own touch handling.
            editText.dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0
                )
            )
            editText.dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP,
                    0f,
                    0f,
                    0
                )
            )
            editText.setSelection(editText.length())
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }

    }

    /**
     * Same walk as hideSoftKeyboard but without hiding the keyboard: touches on non-EditText views
     * only run the consumer.
     */
    fun unHideSoftKeyboardWhenTouchOut(activity: Activity, view: View, consumer: (() -> Unit)? = null) {
        try {
            if (view !is EditText) {
                view.setOnTouchListener { v, event ->
                    consumer?.invoke()
                    return@setOnTouchListener false
                }
            }
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val innerView = view.getChildAt(i)
                    unHideSoftKeyboardWhenTouchOut(activity, innerView, consumer)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun hideSoftKeyboard(context: Context) {
        try {
            // A non-Activity context makes this cast throw, and the exception goes to the handler.
            // With no focused view, nothing happens.
            val view = (context as Activity).currentFocus
            view?.let {
                val inputMethodManager =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun hideSoftKeyboard(activity: Activity) {
        try {
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // When nothing has focus the window token is null. Clearing focus afterwards stops the
            // field from holding focus once the keyboard is gone.
            inputMethodManager.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
            activity.currentFocus?.clearFocus()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Receives true when the covered height is above the 15% threshold and false otherwise.
     */
    interface OnKeyboardVisibiltyListener {
        fun onVisibilityChange(isVisible: Boolean)
    }
}
