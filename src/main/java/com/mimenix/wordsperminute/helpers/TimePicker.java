/*
 * A minutes, seconds and tenths-of-a-second picker built from three NumberPickers inflated from a
 * layout. Each picker's change listener copies its value into a matching field and reports all
 * three fields to a single OnTimeChangedListener. The programmatic setters write the field, move
 * the picker and report the same way. That listener starts as a no-op, so reports never need a
 * null check until a caller replaces it.
 */
package com.mimenix.wordsperminute.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.mimenix.wordsperminute.R;

public class TimePicker extends FrameLayout {

    /**
     * A do-nothing default, so the reporting methods can call the listener without checking it
     * first.
     */
    private static final OnTimeChangedListener NO_OP_CHANGE_LISTENER =
            new OnTimeChangedListener() {
                public void onTimeChanged(
                        TimePicker view, int minutes, int seconds, int deciSecond) {
                }
            };

    // callbacks
    private OnTimeChangedListener mOnTimeChangedListener;

    // widgets
    private final NumberPicker mMinutesPicker;
    /**
     * Seconds picker, limited to 0 to 59 and shown with two digits.
     */
    private final NumberPicker mSecondsPicker;
    /**
     * Tenths-of-a-second picker, limited to 0 to 9 and shown with one digit.
     */
    private final NumberPicker mMillisPicker;

    // state
    private int mCurrentMinutes = 0;
    private int mCurrentSeconds = 0;
    private int mCurrentMillis = 0;

    // NumberPicker formatter for two digit numbers
    public static final NumberPicker.Formatter TWO_DIGIT_FORMATTER = new NumberPicker.Formatter() {
        public String format(int value) {
            return String.format("%02d",value);
        }
    };

    // NumberPicker formatter for one digit numbers
    public static final NumberPicker.Formatter ONE_DIGIT_FORMATTER = new NumberPicker.Formatter() {
        public String format(int value) {
            return String.format("%01d",value);
        }
    };

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view is what lets the findViewById calls below find the three pickers.
        inflater.inflate(R.layout.time_picker_widget, this, true);

        // minutes
        mMinutesPicker = findViewById(R.id.timePickerMinute);
        // User changes go straight into the field and then to the listener with all three current
        // values.
        mMinutesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker spinner, int oldValue, int newValue) {
                mCurrentMinutes = newValue;
                onTimeChanged();
            }
        });
        mMinutesPicker.setMinValue(0);
        mMinutesPicker.setMaxValue(59);
        mMinutesPicker.setFormatter(TWO_DIGIT_FORMATTER);

        // seconds
        mSecondsPicker = findViewById(R.id.timePickerSeconds);
        mSecondsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker spinner, int oldValue, int newValue) {
                mCurrentSeconds = newValue;
                onTimeChanged();
            }
        });
        mSecondsPicker.setMinValue(0);
        mSecondsPicker.setMaxValue(59);
        mSecondsPicker.setFormatter(TWO_DIGIT_FORMATTER);

        // decimal seconds
        mMillisPicker = findViewById(R.id.timePickerMillis);
        mMillisPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker spinner, int oldValue, int newValue) {
                mCurrentMillis = newValue;
                onTimeChanged();
            }
        });
        mMillisPicker.setMinValue(0);
        mMillisPicker.setMaxValue(9);
        mMillisPicker.setFormatter(ONE_DIGIT_FORMATTER);

        // A view created disabled, e.g. from XML, passes that state on to its three pickers
        // through the override below.
        if (!isEnabled()) {
            setEnabled(false);
        }

        // set the callback
        setOnTimeChangedListener(NO_OP_CHANGE_LISTENER);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mMinutesPicker.setEnabled(enabled);
        mSecondsPicker.setEnabled(enabled);
        mMillisPicker.setEnabled(enabled);
    }

    /**
     * Set the callback that indicates the time has been adjusted by the user.
     *
     * @param onTimeChangedListener the callback, should not be null.
     */
    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        // A null listener makes the next value change or setter call throw, since reports call it
        // without a check.
        mOnTimeChangedListener = onTimeChangedListener;
    }

    /**
     * @return The current minutes.
     */
    public Integer getCurrentMinutes() {
        return mCurrentMinutes;
    }

    /**
     * Set the current minute (0-59).
     */
    public void setCurrentMinutes(Integer currentMinute) {
        // Each setter also reports to the listener, so setting minutes, seconds and tenths in turn
        // gives three reports.
        mCurrentMinutes = currentMinute;
        updateMinutesDisplay();
    }

    private void updateMinutesDisplay() {
        mMinutesPicker.setValue(mCurrentMinutes);
        // Same report as updateSecondsDisplay and updateMillisDisplay, routed through the shared
        // helper.
        onTimeChanged();
    }

    /**
     * @return The current seconds.
     */
    public Integer getCurrentSeconds() {
        return mCurrentSeconds;
    }

    /**
     * Set the current second (0-59).
     */
    public void setCurrentSeconds(Integer currentSecond) {
        mCurrentSeconds = currentSecond;
        updateSecondsDisplay();
    }

    private void updateSecondsDisplay() {
        mSecondsPicker.setValue(mCurrentSeconds);
        mOnTimeChangedListener.onTimeChanged(this, getCurrentMinutes(), getCurrentSeconds(),getCurrentMillis());
    }

    /**
     * @return The current tenths of a second.
     */
    public Integer getCurrentMillis() {
        return mCurrentMillis;
    }

    /**
     * Set the current tenths of a second (0-9).
     */
    public void setCurrentMillis(Integer currentMillis) {
        mCurrentMillis = currentMillis;
        updateMillisDisplay();
    }

    private void updateMillisDisplay() {
        mMillisPicker.setValue(mCurrentMillis);
        mOnTimeChangedListener.onTimeChanged(this, getCurrentMinutes(), getCurrentSeconds(),getCurrentMillis());
    }

    @Override
    public int getBaseline() {
        // Text alignment in a parent follows the tenths picker.
        return mMillisPicker.getBaseline();
    }

    private void onTimeChanged() {
        mOnTimeChangedListener.onTimeChanged(this, getCurrentMinutes(), getCurrentSeconds(),getCurrentMillis());
    }

    /**
     * The callback interface used to indicate the time has been adjusted.
     */
    public interface OnTimeChangedListener {
        /**
         * @param view The view associated with this listener.
         * @param minute The minute.
         * @param second The second.
         * @param deciSecond The tenth of a second.
         */
        void onTimeChanged(TimePicker view, int minute, int second,int deciSecond);
    }

}
