/*
 * Shows the user's subjects as cards in a RecyclerView backed by the shared
 * SubjectManager.Subjects list, with a floating button for adding a subject and a banner ad when
 * VersionManager.ShowAds is set. The button leads to TryAddSubject, which asks StickersManager
 * whether a subject may be added. If it may, the add screen is started through SubjectManager; if
 * not, the stickers dialog is shown. Results from the add and edit screens return in
 * onActivityResult, which updates SubjectManager, starts a cloud auto-sync and refreshes the list.
 * onResume sets the host's subtitle and checked navigation item each time the fragment comes back.
 */
package com.mimenix.wordsperminute.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.adapters.SubjectsCardAdapter;
import com.mimenix.wordsperminute.cloud.CloudManager;
import com.mimenix.wordsperminute.mainclasses.StickersManager;
import com.mimenix.wordsperminute.mainclasses.Subject;
import com.mimenix.wordsperminute.mainclasses.SubjectManager;
import com.mimenix.wordsperminute.mainclasses.VersionManager;

public class SubjectsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SubjectsFragment";
    SubjectsCardAdapter mSubjectAdapter;
    RecyclerView mSubjectsRecyclerView;
    FloatingActionButton mAddSubjectFab;
    AdView mSubjectsAdView;
    View myView;
    LayoutInflater myInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myInflater = inflater;

        // The ad layout is used only when ads are on, and the ad-free layout has no ad view, so
        // the ad lookup below is guarded by the same flag.
        if(VersionManager.ShowAds) {
            myView = inflater.inflate(R.layout.content_subjects, container, false);
        }
        else{
            myView = inflater.inflate(R.layout.content_subjects_ad_free, container, false);
        }

        mSubjectsRecyclerView = myView.findViewById(R.id.subjectsRecycleView);
        mAddSubjectFab = myView.findViewById(R.id.fab_addPerson);

        //AD
        if(VersionManager.ShowAds) {
            mSubjectsAdView = myView.findViewById(R.id.adViewSubjects);
            AdRequest adRequest = new AdRequest.Builder().build();
            mSubjectsAdView.loadAd(adRequest);
            // The ad view becomes visible only once an ad has loaded; on failure GONE hides it and
            // also removes the space it took.
            mSubjectsAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mSubjectsAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    mSubjectsAdView.setVisibility(View.GONE);
                }
            });
        }

        mSubjectsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A positive dy means the list moved toward later items, which hides the button; a
                // negative dy shows it again; zero leaves it as it is.
                if (dy > 0) {
                    mAddSubjectFab.hide();
                } else if (dy < 0) {
                    mAddSubjectFab.show();
                }
            }
        });

        //CARDS (Subjects in Menu)
        mSubjectAdapter = new SubjectsCardAdapter(this, getActivity(), SubjectManager.Subjects);
        LinearLayoutManager llm = new LinearLayoutManager(this.getActivity());
        mSubjectsRecyclerView.setLayoutManager(llm);
        mSubjectsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given the shared SubjectManager.Subjects list, so adds and replaces made
        // there appear once notifyDataSetChanged is called.
        mSubjectsRecyclerView.setAdapter(mSubjectAdapter);

        //FAB
        mAddSubjectFab.setOnClickListener(this);

        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be an AppCompatActivity with a support action bar and a
        // nav_view in its layout.
        AppCompatActivity act = (AppCompatActivity) getActivity();
        act.getSupportActionBar().setSubtitle(getString(R.string.subtitle_subjects));
        NavigationView navigationView = act.findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_subjects);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_addPerson) {
            TryAddSubject();
        }
    }


    public void TryAddSubject() {
        if (!StickersManager.CanAddSubject()) {
            // The action type is set before the dialog opens because the dialog reads it to choose
            // its texts and price; the other branch resets it to None.
            StickersManager.CurrentActionType = StickersManager.EStickersActionType.AddingSubject;
            VersionManager.ShowLowOrSpendStickersDialog(getActivity());
        } else {
            SubjectManager.StartAddSubjectActivity(this);
            StickersManager.CurrentActionType = StickersManager.EStickersActionType.None;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Subject.ACTION_ADD) {
            boolean notify = false;
            if (resultCode == Activity.RESULT_OK) {
                Bundle b = data.getExtras();
                Subject newSubject = (Subject) b.getSerializable(Subject.KEY_SUBJECT);
                // Add reports whether the subject was taken; only then are stickers charged, sync
                // started and the list refreshed, and a false result changes nothing.
                if (SubjectManager.Add(newSubject)) {
                    StickersManager.OnSubjectAdded(getActivity());
                    CloudManager.AutoSync(getActivity(), getActivity());

                    notify = true;
                }

            }
            if (notify) {
                mSubjectsRecyclerView.getAdapter().notifyDataSetChanged();
            }
        } else if (requestCode == Subject.ACTION_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                Subject modifiedSubject = (Subject) bundle.getSerializable(Subject.KEY_SUBJECT);
                // A missing index extra gives -1, and the method returns without touching the
                // list.
                int subjectIndex = data.getIntExtra(Subject.KEY_SUBJECT_INDEX, -1);
                if (subjectIndex == -1) {
                    return;
                }
                // An edit that returns an identical subject causes no replace, sync or refresh.
                boolean subjectChanged = Subject.IsDifferent(SubjectManager.Subjects.get(subjectIndex), modifiedSubject);
                if (subjectChanged) {
                    SubjectManager.Replace(subjectIndex,modifiedSubject);
                    CloudManager.AutoSync(getActivity(), getActivity());
                    mSubjectsRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    public void NotifyDataSetChanged(){
        // The adapter exists only after onCreateView, so calls made before then do nothing.
        if(mSubjectAdapter != null)
            mSubjectAdapter.notifyDataSetChanged();
    }
}
