/*
 * Runs one CountDownTimer at a time. start cancels any running timer, shows the full count, tells
 * the listener, then shows the seconds left on each tick until onFinish clears the timer and tells
 * the listener again. stop cancels without telling it.
 */
package com.solridex.busapp.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solridex.busapp.R;

/**
 * The splash skip control: shows the seconds left and tells its listener when the count starts
 * and when it runs out.
 */
public class CountDownView extends TextView
{
    private static final long COUNT_MILLIS = 3000;
    private CountDownTimerListener listener;
    private CountDownTimer timer;

    public interface CountDownTimerListener
    {
        void onStartCount();

        void onFinishCount();
    }

    public CountDownView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setCountDownTimerListener(CountDownTimerListener listener)
    {
        this.listener = listener;
    }

    public void start()
    {
        // Cancels a running count first, so a restart never leaves two timers running to onFinish.
        stop();
        showSeconds(COUNT_MILLIS);
        if (listener != null)
        {
            listener.onStartCount();
        }
        timer = new CountDownTimer(COUNT_MILLIS, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                showSeconds(millisUntilFinished);
            }

            @Override
            public void onFinish()
            {
                // Cleared before the callback, so a later stop does nothing and the listener may
                // call start again.
                timer = null;
                if (listener != null)
                {
                    listener.onFinishCount();
                }
            }
        }.start();
    }

    public void stop()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    private void showSeconds(long millis)
    {
        // Rounds up: 2400 ms left shows (2400 + 999) / 1000 = 3, and the full 3000 ms shows 3.
        setText(getContext().getString(R.string.skip_count, (millis + 999) / 1000));
    }
}
