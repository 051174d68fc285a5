package com.mimenix.wordsperminute.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.mimenix.wordsperminute.R;

/**
 * Dialog around a TimePicker whose title mirrors the current value as mm:ss.d.
 */
public class MyTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

    /**
     * The callback interface used to indicate the user is done filling in
     * the time (they clicked on the 'Set' button).
     */
    public interface OnTimeSetListener {
        /**
         * @param view The view associated with this listener.
         * @param minute The minute that was set.
         * @param second The second that was set.
         * @param deciSecond The tenth of a second that was set.
         */
        void onTimeSet(TimePicker view, int minute, int second, int deciSecond);
    }

    private final TimePicker mTimePicker;
    private final OnTimeSetListener mCallback;

    int mInitialMinutes;
    int mInitialSeconds;
    /**
     * Holds tenths of a second (0-9), as passed in deciSecond.
     */
    int mInitialMillis;

    /**
     * @param context Parent.
     * @param callBack How parent is notified.
     * @param minutes The initial minutes.
     * @param seconds The initial seconds.
     * @param deciSecond The initial tenths of a second.
     */
    public MyTimePickerDialog(Context context,OnTimeSetListener callBack, int minutes, int seconds, int deciSecond) {
        // Theme 0 uses the default dialog theme.
        this(context,0,callBack,minutes,seconds,deciSecond);
    }

    public MyTimePickerDialog(Context context,int theme,OnTimeSetListener callBack,int minutes, int seconds, int deciSecond) {
        super(context, theme);
        // Window features must be requested before the dialog's content is created, so this stays
        // in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCallback = callBack;
        mInitialMinutes = minutes;
        mInitialSeconds = seconds;
        mInitialMillis = deciSecond;



        updateTitle(mInitialMinutes, mInitialSeconds,mInitialMillis);
        setButton(context.getText(R.string.Set_time), this);
        // A null listener means Cancel only dismisses, with no callback.
        setButton2(context.getText(R.string.Cancel), (OnClickListener) null);

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.time_picker_dialog, null);
        setView(v);



        // The setters below notify the picker's listener, which is still the no-op one until it is
        // replaced after them. The title was already set above.
        mTimePicker = v.findViewById(R.id.timePicker);

        // initialize state
        mTimePicker.setCurrentMinutes(mInitialMinutes);
        mTimePicker.setCurrentSeconds(mInitialSeconds);
        mTimePicker.setCurrentMillis(mInitialMillis);
        mTimePicker.setOnTimeChangedListener(this);

    }

    public void onClick(DialogInterface dialog, int which) {
        if (mCallback != null) {
            // Clearing focus commits a value still being typed into a NumberPicker before the
            // getters are read.
            mTimePicker.clearFocus();
            mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentMinutes(), mTimePicker.getCurrentSeconds(),mTimePicker.getCurrentMillis());
        }
    }

    public void onTimeChanged(TimePicker view, int minutes, int seconds,int deciSecond) {
        updateTitle(minutes, seconds,deciSecond);
    }

    private void updateTitle(int minutes, int seconds,int deciSecond) {
        // For example 5, 7, 3 gives "05:07.3".
        setTitle(String.format("%02d",minutes) + ":" + String.format("%02d",seconds) +"."+ String.format("%01d",deciSecond));
    }
}
