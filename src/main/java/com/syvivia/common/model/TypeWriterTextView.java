/*
 * Text view that reveals text one character at a time on the main thread. animateText stores the
 * text, clears the view and schedules characterAdder, which shows a growing prefix and reposts
 * itself every mDelay milliseconds until the whole text is shown, then calls the optional
 * listener. Starting a new animation first removes any pending step, so only one animation runs at
 * a time.
 */
package com.syvivia.common.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TypeWriterTextView extends AppCompatTextView {

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    public CharSequence mText;
    public int mIndex;
    public long mDelay = 5; // milliseconds between characters
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public OnAnimationEndListener mListener;

    public TypeWriterTextView(Context context) {
        super(context);
    }

    public TypeWriterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeWriterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // mIndex runs from 0 up to the length inclusive, so a 3-character text shows four
            // prefixes (0, 1, 2 and 3 characters) and the listener fires on the fifth run.
            if (mText != null && mIndex <= mText.length()) {
                setText(mText.subSequence(0, mIndex++));
                mHandler.postDelayed(this, mDelay);
            } else {
                if (mListener != null) {
                    mListener.onAnimationEnd();
                }
            }
        }
    };

    public void animateText(CharSequence text, OnAnimationEndListener listener) {
        mText = text;
        mIndex = 0;
        setText("");
        mListener = listener;
        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterAdder, mDelay);
    }

    public void animateText(CharSequence text) {
        animateText(text, null); // default with no listener
    }

    /**
     * mDelay is read at each repost, so a change takes effect from the next step, even
     * mid-animation.
     */
    public void setCharacterDelay(long millis) {
        mDelay = millis;
    }
}
