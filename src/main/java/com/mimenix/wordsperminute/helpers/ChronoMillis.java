package com.mimenix.wordsperminute.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.text.DecimalFormat;

/**
 * A TextView counting up from mBase in the SystemClock.elapsedRealtime timebase. It redraws every
 * 100 ms while both started and visible.
 */
public class ChronoMillis extends AppCompatTextView
{
    private static final String TAG = "Chronometer";

    /**
     * A callback that notifies when the chronometer has incremented on its own.
     */
    public interface OnChronometerTickListener
    {

        /**
         * Notification that the chronometer has changed.
         */
        void onChronometerTick(ChronoMillis chronometer);

    }
    /**
     * Start counting
     */
    public void start() {
        mStarted = true;
        updateRunning();
    }

    /**
     * Stop counting
     */
    public void stop() {
        mStarted = false;
        updateRunning();
    }

    /**
     * Set whether the chronometer is started or not
     */
    public void setStarted(boolean started) {
        mStarted = started;
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching counts as invisible, so the tick loop stops.
        mVisible = false;
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == VISIBLE;
        updateRunning();
    }

    /**
     * <p>Update the TextView with the time difference between the time passed
     * into this method and the base time.</p>
     * <p/>
     * <p>The input parameter is in the timebase of
     * {@link android.os.SystemClock#elapsedRealtime SystemClock.elapsedRealtime()}</p>
     */
    private synchronized void updateText(long now) {
        // timeElapsed is set only here, so getTimeElapsed returns the value from the last redraw,
        // not the current time.
        timeElapsed = now - mBase;

        DecimalFormat formatter = new DecimalFormat("00");

        // Example: 3,725,400 ms gives 1 hour, remainder 125,400, so 2 minutes and 5 seconds, with
        // 400 ms giving tenths 4. The text is "01:02:05.4".
        int hours = (int) (timeElapsed / (60 * 60 * 1000));

        int remainder = (int) (timeElapsed % (60 * 60 * 1000));
        int minutes = (remainder / (60 * 1000));

        remainder = remainder % (60 * 1000);
        int seconds = remainder / 1000;

        // Only the tenths digit is shown, despite the name.
        int millies = ((int) timeElapsed % 1000) / 100;

        String text = "";

        // Hours are left out when zero, so 125,400 ms reads "02:05.4".
        if(hours > 0) {
            text += formatter.format(hours) + ":";
        }
        text += formatter.format(minutes) + ":" + formatter.format(seconds);


        if(mShowMillis){
            text += "." + Integer.toString(millies);
        }


        setText(text);
    }

    private void updateRunning() {
        boolean running = mVisible && mStarted;
        // Acts only on a change of state, so calling start() twice does not queue a second tick
        // loop.
        if (running != mRunning) {
            if (running) {
                updateText(SystemClock.elapsedRealtime());
                dispatchChronometerTick();
                // The first tick is drawn at once; later ticks follow every 100 ms.
                mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), 100);
            } else {
                mHandler.removeMessages(TICK_WHAT);
            }
            mRunning = running;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            // A tick that arrives after stopping draws nothing and queues nothing.
            if (mRunning) {
                updateText(SystemClock.elapsedRealtime());
                dispatchChronometerTick();
                sendMessageDelayed(Message.obtain(this, TICK_WHAT), 100);
            }
        }
    };

    void dispatchChronometerTick() {
        if (mOnChronometerTickListener != null) {
            mOnChronometerTickListener.onChronometerTick(this);
        }
    }


    public ChronoMillis(Context context) {
        this(context, null, 0);
    }

    public ChronoMillis(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setShowMillis(boolean show){
        mShowMillis = show;
        // While stopped, this redraws with now equal to mBase, which shows zero and resets
        // timeElapsed to 0.
        if(!mRunning)
            updateText(mBase);
    }

    private boolean mShowMillis = true;

    public ChronoMillis(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The count starts at construction, so the view first shows "00:00.0".
        mBase = SystemClock.elapsedRealtime();
        updateText(mBase);
    }

    /**
     * Set the time that the count-up timer is in reference to.
     *
     * @param base Use the {@link SystemClock#elapsedRealtime} time base.
     */
    public void setBase(long base) {
        mBase = base;
        // The listener runs before the redraw, so getTimeElapsed there still returns the previous
        // value.
        dispatchChronometerTick();
        updateText(SystemClock.elapsedRealtime());
    }

    /**
     * Return the base time as set through {@link #setBase}.
     */
    public long getBase() {
        return mBase;
    }

    /**
     * Sets the listener to be called when the chronometer changes.
     *
     * @param listener The listener.
     */
    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        mOnChronometerTickListener = listener;
    }

    /**
     * @return The listener (may be null) that is listening for chronometer change
     * events.
     */
    public OnChronometerTickListener getOnChronometerTickListener() {
        return mOnChronometerTickListener;
    }

    private long timeElapsed;

    public long getTimeElapsed() {
        return this.timeElapsed;
    }



    private long mBase;
    private boolean mVisible;
    private boolean mStarted;
    private boolean mRunning;

    private OnChronometerTickListener mOnChronometerTickListener;

    /**
     * Identifies tick messages so removeMessages drops only these.
     */
    private static final int TICK_WHAT = 2;

}
