/*
 * Builds a dialog that cannot be cancelled, with texts chosen by
 * StickersManager.CurrentActionType. For adding a subject or a score, it shows the stickers
 * available, the price, and either an add title or a missing-stickers title, depending on whether
 * StickersManager allows the action. The upgrade button opens the shop fragment in place when
 * shown over the home fragment's activity; otherwise it starts MainActivity with an "Upgrades"
 * extra. Cancel clears the pending action. The third button plays a reward video only when
 * stickers are short.
 */
package com.mimenix.wordsperminute.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mimenix.wordsperminute.MainActivity;
import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.mainclasses.StickersManager;

public class LowOrSpendStickersDialog implements android.view.View.OnClickListener {

    private Dialog _dialog;
    private Activity _dialogActivity;
    private boolean _hasEnoughStickers = false;

    public void showDialog(Activity activity) {
        // setting the values from the main view.
        _dialogActivity = activity;
        // Building the dialog.
        _dialog = new Dialog(_dialogActivity);
        _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps cannot close it, so the user must press a button, and only cancel
        // resets CurrentActionType.
        _dialog.setCancelable(false);
        _dialog.setContentView(R.layout.low_stickers_dialog);

        String stickersType = "";
        String stickersPrice = "";
        String title = "";
        String buttonText = "";

        // With action type None the method returns before any text is set, so the built dialog is
        // never shown.
        switch (StickersManager.CurrentActionType) {
            case AddingSubject:
                stickersType = _dialogActivity.getString(R.string.Add_new_subject);
                // The price is display text only; CanAddSubject and CanAddScore decide.
                stickersPrice = Integer.toString(StickersManager.PRICE_PER_SUBJECT);
                if (StickersManager.CanAddSubject()) {
                    title = _dialogActivity.getString(R.string.Add_new_subject_title);
                    buttonText = _dialogActivity.getString(R.string.Add);

                    // This flag decides in onClick whether the third button plays a reward video
                    // or only closes.
                    _hasEnoughStickers = true;
                } else {
                    title = _dialogActivity.getString(R.string.Missing_Stickers);
                    buttonText = _dialogActivity.getString(R.string.get_free_stickers);
                }
                break;
            // Both score actions share one price, one check and the same texts.
            case AddingScoreFromScores:
            case AddingScoreFromHome:
                stickersType = _dialogActivity.getString(R.string.Add_new_score);
                stickersPrice = Integer.toString(StickersManager.PRICE_PER_SCORE);
                if (StickersManager.CanAddScore()) {
                    title = _dialogActivity.getString(R.string.Add_new_score_title);
                    buttonText = _dialogActivity.getString(R.string.Add);

                    _hasEnoughStickers = true;
                } else {
                    title = _dialogActivity.getString(R.string.Missing_Stickers);
                    buttonText = _dialogActivity.getString(R.string.get_free_stickers);
                }
                break;
            case None:
                return;
        }


        TextView availableTextView = _dialog.findViewById(R.id.lowStickers_availableStickersText);
        TextView typeTextView = _dialog.findViewById(R.id.lowStickers_typeText);
        TextView priceTextView = _dialog.findViewById(R.id.lowStickers_priceText);
        TextView titleTextView = _dialog.findViewById(R.id.lowStickers_title);


        // The count is read once when the dialog opens and is not refreshed while it stays open.
        String available = Integer.toString(StickersManager.NumberOfStickersAvailable);
        availableTextView.setText(available);
        typeTextView.setText(stickersType);
        priceTextView.setText(stickersPrice);
        titleTextView.setText(title);


        Button cancelUpgrade = _dialog.findViewById(R.id.lowStickers_cancel);
        cancelUpgrade.setOnClickListener(this);

        Button goToUpgrade = _dialog.findViewById(R.id.lowStickers_upgradePro);
        goToUpgrade.setOnClickListener(this);

        Button freeStickers = _dialog.findViewById(R.id.lowStickers_free_stickers);
        freeStickers.setText(buttonText);
        freeStickers.setOnClickListener(this);

        _dialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lowStickers_upgradePro:

                // When the dialog sits over the home fragment's activity, content_frame is swapped
                // to the shop with a back-stack entry so Back returns. Any other activity instead
                // starts MainActivity, with an extra naming the target fragment.
                if (_dialogActivity == MainActivity.HomeFragment.getActivity()) {
                    MainActivity.HomeFragment.getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, MainActivity.ShopFragment)
                            .addToBackStack(null)
                            .commit();
                } else {
                    Intent intent = new Intent(_dialogActivity, MainActivity.class);
                    intent.putExtra(_dialogActivity.getString(R.string.key_intent_fragment), "Upgrades");
                    _dialogActivity.startActivity(intent);
                }

                _dialog.dismiss();
                break;
            case R.id.lowStickers_cancel:
                StickersManager.CurrentActionType = StickersManager.EStickersActionType.None;
                _dialog.dismiss();
                break;
            case R.id.lowStickers_free_stickers:
                // When stickers are enough the button reads "Add" but here it only closes the
                // dialog, leaving CurrentActionType as it was.
                if (!_hasEnoughStickers) {
                    ((MainActivity) MainActivity.HomeFragment.getActivity()).ShowRewardVideo();
                }

                _dialog.dismiss();
                break;
        }
    }
}
