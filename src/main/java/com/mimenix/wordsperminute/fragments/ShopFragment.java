/*
 * Fills the shop screen with sticker prices, the current sticker count and a button for the PRO
 * version. That button's look depends on the owned version and on any running discount.
 * onCreateView looks up the views and writes the fixed prices and the count once. onResume runs
 * each time the screen comes back and restyles the PRO button from VersionManager's state. A click
 * either starts the PRO purchase through the host MainActivity or requests stickers and shows a
 * reward video.
 */
package com.mimenix.wordsperminute.fragments;

import android.app.Fragment;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mimenix.wordsperminute.MainActivity;
import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.helpers.MyDate;
import com.mimenix.wordsperminute.mainclasses.FirebaseUtils;
import com.mimenix.wordsperminute.mainclasses.StickersManager;
import com.mimenix.wordsperminute.mainclasses.VersionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShopFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = ShopFragment.class.getSimpleName();
    LayoutInflater myInflater;
    View myView;
    private MainActivity _mainActivity;

    private TextView _proDiscountTimeLeft;
    private TextView _proDiscountPrice;
    private TextView _newSubjectPrice;
    private Button _buyProButton;
    private TextView _newScorePrice;
    private TextView _numberAvailableStickersView;
    private TextView _seeMoreVideosButton;

    public ShopFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myInflater = inflater;
        myView = myInflater.inflate(R.layout.content_shop, container, false);

        // The cast requires the host to be a MainActivity; the reference is kept for the purchase
        // and reward-video clicks.
        _mainActivity = (MainActivity)getActivity();

        _proDiscountTimeLeft = myView.findViewById(R.id.shop_proDiscountTimeLeft);
        _buyProButton = myView.findViewById(R.id.shop_buyProButton);
        _proDiscountPrice = myView.findViewById(R.id.shop_proDiscountPrice);
        _newScorePrice = myView.findViewById(R.id.shop_scorePrice);
        _newSubjectPrice = myView.findViewById(R.id.shop_subjectPrice);
        _numberAvailableStickersView = myView.findViewById(R.id.shop_availableStickersText);
        _seeMoreVideosButton = myView.findViewById(R.id.shop_seeVideo);

        _buyProButton.setOnClickListener(this);
        _seeMoreVideosButton.setOnClickListener(this);

        // The prices are constants, so they are set once at creation; the sticker count is the
        // only value here that changes later.
        _newScorePrice.setText(Integer.toString(StickersManager.PRICE_PER_SCORE));
        _newSubjectPrice.setText(Integer.toString(StickersManager.PRICE_PER_SUBJECT));

        UpdateAvailableStickers();

        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update main activity
        AppCompatActivity act = ((AppCompatActivity)getActivity());
        ActionBar actionBar = act.getSupportActionBar();
        actionBar.setSubtitle(getString(R.string.subtitle_upgrades));
        NavigationView navigationView = act.findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_shop);

        // Update the PRO button based on the owned version
        switch(VersionManager.OwnedVersion) {
            // Lite and Plus are handled the same way: the PRO price text with a top padding of 15.
            case Lite:
                _buyProButton.setPadding(0,15, 0, 0);
                _buyProButton.setText(VersionManager.ProPriceText);
                break;
            case Plus:
                _buyProButton.setPadding(0,15, 0, 0);
                _buyProButton.setText(VersionManager.ProPriceText);
                break;
            // The discount is shown only when the discount info exists, is flagged available and
            // both price strings are non-empty; otherwise only the normal price is displayed.
            case Free:
                // Show buy button
                _buyProButton.setText(VersionManager.ProPriceText);

                // PRO version is offered at a discount
                if ((VersionManager.ProVersionDiscountInfo != null) && VersionManager.ProVersionDiscountInfo.available
                        && !VersionManager.ProPriceText.equals("") && !VersionManager.ProDiscountPriceText.equals("")) {

                    // GetDaysDif rounds up, so a part day counts as a whole one: 30 hours ahead
                    // gives ceil(1.25) = 2. Zero or less means the discount has expired, so the
                    // shared flag is cleared and the break leaves the switch before the
                    // strike-through and the discount price are applied.
                    int daysLeft = GetDaysDif(VersionManager.ProVersionDiscountInfo.expirationDate);
                    if (daysLeft <= 0) {
                        VersionManager.ProVersionDiscountInfo.available = false;
                        break;
                    }
                    // Uses the singular string for exactly one day and the plural one for every
                    // other count.
                    String daysLeftText = daysLeft == 1? String.format(getString(R.string.Day_left), daysLeft) : String.format(getString(R.string.Days_left), daysLeft);
                    _proDiscountTimeLeft.setText(daysLeftText);

                    // Strike original price
                    _buyProButton.setPaintFlags(_buyProButton.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
                    _buyProButton.setTypeface(_buyProButton.getTypeface(), Typeface.NORMAL);
                    _proDiscountPrice.setText(VersionManager.ProDiscountPriceText);
                }
                break;
            // Pro owners get a disabled button reading OWNED, with its padding and compound
            // drawables removed.
            case Pro:
                _buyProButton.setEnabled(false);
                _buyProButton.setPadding(0, 0, 0, 0);
                _buyProButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                _buyProButton.setText(getString(R.string.OWNED));
                break;

        }

        // An empty PRO price on a still-enabled button gets a top padding of 60, which overrides
        // any padding set in the switch; the Pro case is excluded because its button is disabled.
        if (VersionManager.ProPriceText.equals("") && _buyProButton.isEnabled())
            _buyProButton.setPadding(0, 60, 0, 0);
    }

    public void UpdateAvailableStickers() {
        // Shows the current global count; call again after it changes. A reward can come before
        // the Shop was ever shown.
        if (_numberAvailableStickersView != null)
            _numberAvailableStickersView.setText(Integer.toString(StickersManager.NumberOfStickersAvailable));
    }

    /**
     * Parses a dd/MM/yyyy date and returns the whole days from now until it, rounded up. A string
     * that fails to parse leaves date null and yields 0, which onResume treats as an expired
     * discount.
     */
    private int GetDaysDif(String dateStr) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = formatter.parse(dateStr);
        } catch (ParseException e) { }
        int diff = 0;
        Date currentDate = new Date();

        if (date != null) {
            // The millisecond difference is kept as a double so the division keeps its fraction
            // for ceil; a date in the past gives a negative result.
            double dif = date.getTime() - currentDate.getTime();
            diff = (int) Math.ceil(dif / MyDate.MILLIS_PER_DAY);
        }
        return diff;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.shop_buyProButton:
                VersionManager.PurchaseProVersion(_mainActivity);
                break;
            // Requests stickers through FirebaseUtils before the reward video is shown; the count
            // on this screen changes only when UpdateAvailableStickers is called.
            case R.id.shop_seeVideo:
                FirebaseUtils.GetStickers_Fragment();
                _mainActivity.ShowRewardVideo();
                break;
        }
    }
}
