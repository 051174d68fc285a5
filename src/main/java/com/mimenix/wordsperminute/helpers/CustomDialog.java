/*
 * Shows a cancelable dialog without a title, built from the given layout resource, and closes it
 * when the OK button is pressed.
 */
package com.mimenix.wordsperminute.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mimenix.wordsperminute.R;

public class CustomDialog implements android.view.View.OnClickListener {
    private Dialog _dialog;
    private Activity _dialogActivity;

    public void showDialog(Activity activity, int dialogID) {
        // setting the values from the main view.
        _dialogActivity = activity;
        // Building the dialog.
        _dialog = new Dialog(_dialogActivity);
        _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialog.setCancelable(true);
        _dialog.setContentView(dialogID);

        // The layout passed in must contain a view with id button_ok; otherwise findViewById
        // returns null and setting the listener throws.
        Button buttonOK = _dialog.findViewById(R.id.button_ok);
        buttonOK.setOnClickListener(this);


        _dialog.show();
    }




    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.button_ok){
            _dialog.dismiss();
        }
    }


}
