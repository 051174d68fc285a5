/*
 * Starts AddScoreActivity from a fragment to add or edit a score. It packs the action code,
 * subject and score into the intent, and reuses the action code as the request code so the
 * fragment can tell the two results apart.
 */
package com.mimenix.wordsperminute.mainclasses;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.mimenix.wordsperminute.AddScoreActivity;

public final class ScoresManager {
    public static void StartAddScoreActivity(Fragment fragment, Score score, Subject subject) {
        Activity activity = fragment.getActivity();
        // Without a subject, nothing is started.
        if (subject == null) {
            return;
        }

        Intent intent = new Intent(activity, AddScoreActivity.class);
        intent.putExtra(Score.KEY_ACTION, Score.ACTION_ADD);

        Bundle bundle = new Bundle();
        bundle.putSerializable(Subject.KEY_SUBJECT, subject);
        // Adding sends a clone, whereas editing sends the stored score object together with its
        // index.
        bundle.putSerializable(Score.KEY_SCORE, score.Clone());

        intent.putExtras(bundle);

        fragment.startActivityForResult(intent, Score.ACTION_ADD);
    } // end StartAddScoreActivity(...)
    public static void StartEditScoreActivity(Fragment fragment, Subject subject, int scoreIndex) {
        Intent intent = new Intent(fragment.getActivity(), AddScoreActivity.class);
        intent.putExtra(Score.KEY_ACTION, Score.ACTION_EDIT);
        intent.putExtra(Score.KEY_SCORE_INDEX, scoreIndex);

        Bundle bundle = new Bundle();
        bundle.putSerializable(Subject.KEY_SUBJECT, subject);
        // scoreIndex must be a valid position in subject.Scores, or get throws.
        bundle.putSerializable(Score.KEY_SCORE, subject.Scores.get(scoreIndex));

        intent.putExtras(bundle);

        fragment.startActivityForResult(intent, Score.ACTION_EDIT);
    } // end StartEditScoreActivity(...)
} // end ScoresManager
