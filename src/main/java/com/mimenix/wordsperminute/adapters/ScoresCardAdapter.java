/*
 * Lists the scores of one Subject as cards and lets the user edit or delete a score from a popup
 * menu on each card. The adapter reads _subject.Scores live for both the count and each bind, so
 * the Subject object is the one source of truth. Tapping a card anchors a popup on its
 * words-per-minute text. Edit hands the fragment, subject and index to ScoresManager. Delete asks
 * for confirmation, removes the score, saves the subject through the context and refreshes the
 * list. onCreateViewHolder and onBindViewHolder branch on the view type between a score card and
 * an ad row holding an AdView.
 */
package com.mimenix.wordsperminute.adapters;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mimenix.wordsperminute.MainActivity;
import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.mainclasses.Score;
import com.mimenix.wordsperminute.mainclasses.ScoresManager;
import com.mimenix.wordsperminute.mainclasses.Subject;
import com.mimenix.wordsperminute.mainclasses.SubjectManager;

public class ScoresCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int LIST_AD_DELTA = 99999;
    /**
     * View type value returned for score rows; both view creation and binding compare against it.
     */
    private static final int SCORE_CARD_VIEW_TYPE = 9002;
    private Context _context;
    private Subject _subject;
    /**
     * Passed on to ScoresManager so the edit screen is started from this fragment.
     */
    private Fragment _fragment;

    public ScoresCardAdapter(Fragment fragment, Context context, Subject subject) {
        _fragment = fragment;
        _context = context;
        _subject = subject;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated before the type check; only the score-card branch uses it, while the other
        // branch inflates the ad layout on its own.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.score_card, parent, false);

        // if it's a score card
        if (viewType == SCORE_CARD_VIEW_TYPE)
            return new MyViewHolder(itemView);
        else { // if the view type is an ad view
            return new AdRecyclerHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.score_list_item_ad, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        // Counts only scores: no extra rows are added, so each position maps to the same index in
        // _subject.Scores.
        return _subject.Scores.size(); //score cards count
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the score-card type, so binding always takes the score branch
        // below.
        return SCORE_CARD_VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == SCORE_CARD_VIEW_TYPE) {
            // Captured at bind time for the click listener. After a deletion notifyDataSetChanged
            // rebinds the rows, which gives the listeners their new indexes.
            final int scorePosition = position;
            final MyViewHolder holder_ = (MyViewHolder) holder;
            final Score score = _subject.Scores.get(scorePosition);

            holder_.timeSpentView.setText(score.TimeSpent.toString());
            holder_.numberWordsView.setText(score.NumberOfWords + " " + _context.getString(R.string.words));
            holder_.wordsperMinuteView.setText(score.getWordsPerMinuteStr());
            holder_.dateView.setText(score.Date.toString());

            holder_.textTypeView.setText(SubjectManager.GetTextTypeName(score.TextTypeIndex));

            String notes;
            // Notes longer than 75 characters are cut to their first 75 and "..." is added. For
            // example, a 100-character note shows as 78 characters, and a 75-character note is
            // shown whole.
            if (score.Notes != null && score.Notes.length() > 75)
                notes = score.Notes.substring(0, Math.min(
                        score.Notes.length(), 75)) + "...";
            else
                notes = score.Notes;
            // Null or empty notes hide the view entirely. A recycled card that showed notes is
            // made visible again in the else branch, so both states must be set.
            if (notes == null || notes.isEmpty())
                holder_.notesView.setVisibility(View.GONE);
            else {
                holder_.notesView.setText(notes);
                holder_.notesView.setVisibility(View.VISIBLE);
            }

            // A new listener is set on each bind, replacing the one from the card's previous
            // score.
            holder_.scoreCardMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(holder_.wordsperMinuteView, _subject, scorePosition);
                }
            });
        } // if it's ad view
        else {
            final AdRecyclerHolder myAdsViewHolder = (AdRecyclerHolder) holder;

            // A fresh request is built and loaded on every bind of an ad row; the listener below
            // then shows the AdView when an ad arrives and hides it when loading fails.
            AdRequest adRequest = new AdRequest.Builder().build();
            myAdsViewHolder.adView.loadAd(adRequest);
            final AdView adView = myAdsViewHolder.adView;

            myAdsViewHolder.adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                }
            });
        }
    }

    // shows the popup menu of a score card
    private void showPopupMenu(View view, Subject subject, int scorePosition) {
        // Anchored at the words-per-minute view and centred on it.
        PopupMenu popup = new PopupMenu(_context, view, Gravity.CENTER);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_score_card, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(_fragment, _context, subject, scorePosition));
        popup.show();

        // Forcing icons visible is done only when the menu is the support MenuBuilder; other menu
        // types keep their default behaviour.
        if (popup.getMenu() instanceof MenuBuilder) {
            ((MenuBuilder) popup.getMenu()).setOptionalIconsVisible(true);
        }
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        /**
         * Index into _subject.Scores fixed when the popup was opened; delete and edit both act on
         * this index.
         */
        int _position;
        Context _context;
        Subject _subject;
        MainActivity _mainActivity;
        Fragment _fragment;

        /**
         * Shared by both buttons of the confirm dialog. Only the positive button changes data.
         */
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Removes the score, saves the subject and then redraws the list. Saving
                        // comes before the refresh so stored data matches what is shown.
                        _subject.RemoveScore(_position);
                        _subject.Save(_context);
                        // Called on the enclosing ScoresCardAdapter, because the inner class does
                        // not override it.
                        notifyDataSetChanged();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break; //leave
                }
            }
        };

        public MyMenuItemClickListener(Fragment fragment, Context context, Subject subject, int scorePosition) {
            _fragment = fragment;
            _context = context;
            _subject = subject;
            _position = scorePosition;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_edit_score:
                    // ScoresManager starts the edit screen from the fragment, using the subject
                    // and the score index.
                    ScoresManager.StartEditScoreActivity(_fragment, _subject, _position);
                    return true;
                case R.id.action_delete_score:
                    // The dialog is built on the listener's context, which must be one that can
                    // host a dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                    builder.setMessage(_context.getString(R.string.Are_you_sure))
                            .setPositiveButton(_context.getString(R.string.Yes), dialogClickListener)
                            .setNegativeButton(_context.getString(R.string.No), dialogClickListener)
                            .show();
                    return true;
                default:
            }
            // Menu items other than edit and delete are reported as not handled.
            return false;
        }
    }
    // <editor-fold desc="ViewHolders">

    /**
     * View holder class
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * The holder caches each text field of the score_card layout; onBindViewHolder fills them
         * all on every bind so no value carries over from a recycled card.
         */
        public TextView timeSpentView;
        public TextView numberWordsView;
        public TextView wordsperMinuteView;
        public TextView notesView;
        public TextView dateView;
        public TextView textTypeView;
        /**
         * Receives the tap that opens the popup menu for this card.
         */
        public LinearLayout scoreCardMainLayout;

        public MyViewHolder(View view) {
            super(view);
            timeSpentView = view.findViewById(R.id.scoreCardTimeSpent);
            numberWordsView = view.findViewById(R.id.scoreCardNumberWords);
            wordsperMinuteView = view.findViewById(R.id.scoreCardWordPerMinute);
            notesView = view.findViewById(R.id.scoreCardNotes);
            dateView = view.findViewById(R.id.scoreCardDate);
            textTypeView = view.findViewById(R.id.scoreCardTextType);
            scoreCardMainLayout = view.findViewById(R.id.scoreCardMainLayout);
        }
    }

    //AD ROW
    public class AdRecyclerHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up from score_list_item_ad; the bind code loads an ad into it and toggles its
         * visibility.
         */
        public AdView adView;

        public AdRecyclerHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.adViewScoreList);
        }
    }
    // </editor-fold>
}
