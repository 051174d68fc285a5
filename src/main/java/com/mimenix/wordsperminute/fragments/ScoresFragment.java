/*
 * Shows one subject's scores as a card list, with a subject spinner above it, a floating add
 * button and, when ads are on, a banner. Picking a subject in the spinner writes it into
 * SubjectManager's selected subject and swaps in a fresh ScoresCardAdapter for it. That adapter is
 * kept in mScoresCardAdapter so that NotifyDataSetChanged refreshes the list actually on screen.
 * onResume moves the spinner back to SubjectManager's selected subject, which another screen may
 * have changed, and retitles the host activity. The add button goes through the sticker check in
 * TryAddScore before the add-score screen opens.
 */
package com.mimenix.wordsperminute.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.adapters.ScoresCardAdapter;
import com.mimenix.wordsperminute.adapters.SubjectsSpinnerAdapter;
import com.mimenix.wordsperminute.mainclasses.Score;
import com.mimenix.wordsperminute.mainclasses.ScoresManager;
import com.mimenix.wordsperminute.mainclasses.StickersManager;
import com.mimenix.wordsperminute.mainclasses.Subject;
import com.mimenix.wordsperminute.mainclasses.SubjectManager;
import com.mimenix.wordsperminute.mainclasses.VersionManager;

public class ScoresFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ScoresFragment";
    LayoutInflater myInflater;
    View myView;
    Spinner mSubjectSpinner;
    RecyclerView mScoresRecyclerView;
    FloatingActionButton mAddScoreToListFab;
    ScoresCardAdapter mScoresCardAdapter;
    AdView mScoresAdView;

    public ScoresFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myInflater = inflater;

        // Prepare the views of the contents in the body
        if (VersionManager.ShowAds)
            myView = myInflater.inflate(R.layout.content_scores, container, false);
        else
            myView = myInflater.inflate(R.layout.content_scores_ad_free, container, false);

        // Both layouts must contain the spinner, list and add-button ids, since these lookups run
        // whichever layout was inflated; the banner is looked up only when ads are on.
        mSubjectSpinner = myView.findViewById(R.id.scoreListSubjectSpinner);
        mScoresRecyclerView = myView.findViewById(R.id.scoresRecycleView);
        mAddScoreToListFab = myView.findViewById(R.id.fab_addScoreToList);


        // Hide the floating action button when scrolling down
        mScoresRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy is the vertical scroll delta: a positive value (scrolling down) hides the
                // button, a negative one shows it, and zero leaves it as it is.
                if (dy > 0) {
                    mAddScoreToListFab.hide();
                } else if (dy < 0) {
                    mAddScoreToListFab.show();
                }
            }
        });

        // mScoresAdView stays null when ads are off, so any other use of it needs the same ShowAds
        // check.
        if (VersionManager.ShowAds) {
            // Prepare the ad banner
            mScoresAdView = myView.findViewById(R.id.adViewScores);
            AdRequest adRequest = new AdRequest.Builder().build();
            mScoresAdView.loadAd(adRequest);

            // The banner's visibility follows the load result: it is shown on success and set to
            // GONE on failure, so a failed ad takes no space in the layout.
            mScoresAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mScoresAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mScoresAdView.setVisibility(View.GONE);
                }
            });
        }

        // Prepare the spinner
        final Fragment fragment = this;
        // The spinner adapter and its item listener both index SubjectManager.Subjects, so a
        // spinner position maps directly to the entry at that index.
        SubjectsSpinnerAdapter adapter = new SubjectsSpinnerAdapter(getActivity(), SubjectManager.Subjects);
        mSubjectSpinner.setAdapter(adapter);

        mSubjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Change the selected subject in SubjectManager
                Subject s = SubjectManager.Subjects.get(position);
                SubjectManager.SetSelectedSubject(s);

                // Keep the adapter that is shown so later updates reach it
                mScoresCardAdapter = new ScoresCardAdapter(fragment, getActivity(), s);
                // A new adapter is built for each selection instead of reloading the old one, and
                // it is stored in the field so that later refreshes reach the adapter being shown.
                mScoresRecyclerView.swapAdapter(mScoresCardAdapter, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Prepare the scores list
        Subject selectedSubject = (Subject)mSubjectSpinner.getSelectedItem();
        // This first adapter uses whatever subject the spinner reports right after its adapter is
        // set; when the spinner's listener fires, it is replaced by one for the selected subject.
        mScoresCardAdapter = new ScoresCardAdapter(this, getActivity(), selectedSubject);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        mScoresRecyclerView.setLayoutManager(mLayoutManager);
        mScoresRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mScoresRecyclerView.setAdapter(mScoresCardAdapter);

        mAddScoreToListFab.setOnClickListener(this);

        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update main activity
        AppCompatActivity act = ((AppCompatActivity)getActivity());
        ActionBar actionBar = act.getSupportActionBar();
        actionBar.setSubtitle(getString(R.string.subtitle_scores));
        NavigationView navigationView = act.findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_scores);

        // Make sure the selected item in the spinner is the correct one
        int selectedSubjectIndex = SubjectManager.GetSubjectIndex(SubjectManager.SelectedSubject);
        // A changed position fires the listener above, which updates SubjectManager and rebuilds
        // the list for that subject.
        mSubjectSpinner.setSelection(selectedSubjectIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_addScoreToList:
                TryAddScore();
                break;
        }
    }

    /**
     * When StickersManager refuses, CurrentActionType records that the request came from this
     * screen before the stickers dialog is shown; when it allows, the add-score screen opens with
     * a new blank Score and the action type is reset to None.
     */
    public void TryAddScore() {
        // Check stickers
        if (!StickersManager.CanAddScore()) {
            StickersManager.CurrentActionType = StickersManager.EStickersActionType.AddingScoreFromScores;
            VersionManager.ShowLowOrSpendStickersDialog(getActivity());
        }
        else {
            ScoresManager.StartAddScoreActivity(this, new Score(), (Subject) mSubjectSpinner.getSelectedItem());
            StickersManager.CurrentActionType = StickersManager.EStickersActionType.None;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adding and editing end the same way: on RESULT_OK, every card of the list's current
        // adapter is redrawn, and any other result leaves the list untouched.
        switch (requestCode) {
            // When coming back from new / edit score
            case Score.ACTION_ADD:
            case Score.ACTION_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    mScoresRecyclerView.getAdapter().notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * The adapter is null until onCreateView has run, so a call made before the view exists does
     * nothing.
     */
    public void NotifyDataSetChanged() {
        if (mScoresCardAdapter != null)
            mScoresCardAdapter.notifyDataSetChanged();
    }
}
