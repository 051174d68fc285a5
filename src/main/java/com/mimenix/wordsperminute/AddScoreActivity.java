/*
 * Lets the user check and store one Score received through the launching Intent, along with the
 * Subject it came from. Word count and time changes are written straight into the score, and the
 * words-per-minute label is refreshed after each one. The done item then validates the score and
 * stores it. On an edit, the score either replaces the entry at the given index in its own
 * subject, or is removed there and appended to a different subject picked in the spinner. Changed
 * subjects are saved, and the activity returns RESULT_OK carrying the action type.
 */
package com.mimenix.wordsperminute;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mimenix.wordsperminute.adapters.SubjectsSpinnerAdapter;
import com.mimenix.wordsperminute.helpers.MyDate;
import com.mimenix.wordsperminute.helpers.MyTimePickerDialog;
import com.mimenix.wordsperminute.helpers.TimePicker;
import com.mimenix.wordsperminute.mainclasses.PrefUtils;
import com.mimenix.wordsperminute.mainclasses.Score;
import com.mimenix.wordsperminute.mainclasses.StickersManager;
import com.mimenix.wordsperminute.mainclasses.Subject;
import com.mimenix.wordsperminute.mainclasses.SubjectManager;

public class AddScoreActivity extends AppCompatActivity
{
    private static final String TAG = "AddScoreActivity";

    /**
     * Score.ACTION_ADD or Score.ACTION_EDIT, read from the intent; it picks the title and whether
     * AddScore replaces, moves or appends the score.
     */
    private int         _actionType;
    /**
     * Stays -1 in add mode; in edit mode it is the position in _subject.Scores used to replace or
     * remove the original score.
     */
    private int         _scoreIndex = -1;
    /**
     * Working score taken from the intent extras; the listeners change it in place, and this
     * object is the one AddScore stores.
     */
    private Score       _score;
    /**
     * Subject the score was opened from; its UniqueID is compared with the spinner's choice to
     * tell an in-place edit from a move.
     */
    private Subject     _subject;
    private TextView    _wordsPerMinuteTextView;
    private EditText    _timeSpentEditText;
    private EditText    _numberWordsEditText;
    private EditText    _dateEditText;
    private EditText    _notesEditText;
    private Spinner     _subjectsSpinner;
    private Spinner     _textTypeSpinner;

    /**
     * Read only when the date field is clicked, so assigning it later in onCreate still takes
     * effect before any click.
     */
    private DatePickerDialog.OnDateSetListener _dateSetListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_score);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // A missing action type gives -1, which finishes the activity.
        _actionType = intent.getIntExtra(Score.KEY_ACTION, -1);
        if (_actionType == -1)
        {
            finish();
        }

        if (_actionType == Score.ACTION_ADD)
        {
            actionBar.setTitle(getString(R.string.title_Add_Score));
        }
        else if (_actionType == Score.ACTION_EDIT)
        {
            actionBar.setTitle(getString(R.string.title_Edit_Score));
            _scoreIndex = intent.getIntExtra(Score.KEY_SCORE_INDEX, -1);
        }

        Bundle bundle = intent.getExtras();
        // Both extras are read in add and edit mode, and _score is used without a null check, so
        // the caller must always supply a score.
        _score = (Score)bundle.getSerializable(Score.KEY_SCORE);
        _subject = (Subject)bundle.getSerializable(Subject.KEY_SUBJECT);

        _timeSpentEditText = findViewById(R.id.addScoreTimeSpent);
        _numberWordsEditText = findViewById(R.id.addScoreNumberWords);
        _dateEditText = findViewById(R.id.addScoreDate);
        _notesEditText = findViewById(R.id.addScoreNotes);
        _wordsPerMinuteTextView = findViewById(R.id.addScoreWordsPerMinute);
        _subjectsSpinner = findViewById(R.id.addScoreSubjectSpinner);
        _textTypeSpinner = findViewById(R.id.addScoreTextTypeSpinner);

        _timeSpentEditText.setText(_score.TimeSpent.toString());
        _numberWordsEditText.setText(Integer.toString(_score.NumberOfWords));
        _dateEditText.setText(_score.Date.toString());
        _notesEditText.setText(_score.Notes);

        SubjectsSpinnerAdapter spinnerAdapter = new SubjectsSpinnerAdapter(getBaseContext(), SubjectManager.Subjects);
        _subjectsSpinner.setAdapter(spinnerAdapter);
        // The spinner starts on the position of the incoming subject in SubjectManager.Subjects.
        int index = SubjectManager.GetSubjectIndex(_subject);
        _subjectsSpinner.setSelection(index);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, SubjectManager.GetTextTypeNames());
        _textTypeSpinner.setAdapter(adapter);
        // TextTypeIndex is a position in GetTextTypeNames, and AddScore reads it back from the
        // spinner's position.
        _textTypeSpinner.setSelection(_score.TextTypeIndex);

        _wordsPerMinuteTextView.setText(_score.getWordsPerMinuteStr());

        _numberWordsEditText.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                // The cleaned text is not written back into the field; it only sets NumberOfWords,
                // so for example "1,2a3" counts as 123.
                String numberWordsStr = _numberWordsEditText.getText().toString();
                // Clean up string
                numberWordsStr = numberWordsStr.replaceAll("[^0-9]+", "");

                // cap length
                if (numberWordsStr.length() > 9)
                {
                    // Nine digits stay below 1,000,000,000, so the parse fits an int: "1234567890"
                    // becomes 123456789.
                    numberWordsStr = numberWordsStr.substring(0, 9);
                }

                // correct for empty input
                if (!numberWordsStr.isEmpty())
                {
                    try
                    {
                        // Any parse failure leaves the count at 0, which AddScore refuses to save.
                        _score.NumberOfWords = Integer.parseInt(numberWordsStr);
                    }
                    catch (Exception ex)
                    {
                        _score.NumberOfWords = 0;
                    }

                }
                else
                {
                    // A field emptied or holding no digits gives 0 words.
                    _score.NumberOfWords = 0;
                }

                // Refreshing on every keystroke keeps the rate in step with the typed count.
                _wordsPerMinuteTextView.setText(_score.getWordsPerMinuteStr());
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void  onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });


        // Writes the picked minutes, seconds and deciseconds into the score, then shows the new
        // time and rate.
        final MyTimePickerDialog.OnTimeSetListener timeSpentSetListener = new MyTimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int minutes, int seconds, int deciSeconds)
            {
                _score.TimeSpent.Set(minutes, seconds, deciSeconds);
                _timeSpentEditText.setText(_score.TimeSpent.toString());
                _wordsPerMinuteTextView.setText(_score.getWordsPerMinuteStr());
            }
        };

        _timeSpentEditText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The picker opens on the time the score already holds.
                new MyTimePickerDialog(AddScoreActivity.this, timeSpentSetListener, _score.TimeSpent.Minutes, _score.TimeSpent.Seconds, _score.TimeSpent.DeciSeconds).show();
            }
        });

        _dateEditText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // With no date yet, a default MyDate of the birthday type gives the picker its
                // starting date.
                if (_score.Date == null)
                {
                    _score.Date = new MyDate(MyDate.TYPE_BIRTHDAY);
                }

                int year = _score.Date.getYear();
                int month = _score.Date.getMonth();
                int day = _score.Date.getDay();

                // MyDate months run from 1 while DatePickerDialog months run from 0, so a stored
                // March (3) is passed as 2.
                DatePickerDialog dialog = new DatePickerDialog(AddScoreActivity.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, _dateSetListener, year, month - 1, day);
                // Gives the Holo dialog window a transparent background.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });


        _dateSetListener = new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int year, int month, int day)
            {
                // Converts the picker's 0-based month back to MyDate's 1-based month, so 2 is
                // stored as March (3).
                _score.Date = new MyDate(year, month + 1, day);
                _dateEditText.setText(_score.Date.toString());
            }
        };


        // clear focus from input fields
        _timeSpentEditText.clearFocus();
        _numberWordsEditText.clearFocus();
        _dateEditText.clearFocus();
        _notesEditText.clearFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_with_done, menu);

        return true;
    }

    /**
     * Done validates and stores the score; home only hides the keyboard and goes back, so nothing
     * is stored.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.action_done:
                HideKeyBoard();
                AddScore();
                return true;
            case android.R.id.home:
                HideKeyBoard();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks the score, stores it in the right subject and finishes with RESULT_OK when anything
     * was kept.
     */
    private void AddScore()
    {
        // Set when an edit has dealt with the original entry, by replacing it, leaving it
        // unchanged, or removing it before a move.
        boolean oldScoreRemoved = false;
        boolean scoreSaved = false;
        // True only when a subject's score list was changed and must be saved.
        boolean scoreListChanged = false;
        // Cleared only for an edit that stays in the same subject; a move still appends the score
        // to the new subject.
        boolean addNewScore = true;

        Intent intent = new Intent();

        // A zero word count keeps the activity open with a toast.
        if (_score.NumberOfWords < 1)
        {
            Toast.makeText(this, getString(R.string.toast_Cannot_save_score_without_nr_words), Toast.LENGTH_LONG).show();
            return;
        }
        // A zero elapsed time is refused in the same way.
        if (_score.TimeSpent.getElapsedDeciseconds() == 0)
        {
            Toast.makeText(this, getString(R.string.toast_Cannot_save_score_without_time), Toast.LENGTH_LONG).show();
            return;
        }
        // Notes and text type are read only here, while words and time were already written by
        // their listeners.
        _score.Notes = _notesEditText.getText().toString();
        _score.TextTypeIndex = _textTypeSpinner.getSelectedItemPosition();
        Subject selectedSubject = (Subject)_subjectsSpinner.getSelectedItem();

        if (_actionType == Score.ACTION_EDIT)
        {
            // Subjects are matched by UniqueID.
            if (selectedSubject.UniqueID.equals(_subject.UniqueID))
            {
                // edit score
                Score oldScore = _subject.Scores.get(_scoreIndex);
                // An unchanged score is not replaced or saved, but the activity still finishes
                // because oldScoreRemoved is set.
                if (Score.IsDifferent(oldScore, _score))
                {
                    selectedSubject.ReplaceScore(_scoreIndex, _score);
                    scoreListChanged = true;
                }
                oldScoreRemoved = true;
                addNewScore = false;
            }
            else
            {
                // The score moved to another subject. It is removed from its old subject by index,
                // which is saved, and then added as new to the selected subject, because
                // addNewScore stays true.
                Subject oldSubject = SubjectManager.GetSubjectById(_subject.UniqueID);
                // If no subject has the old ID, nothing is removed, but the score is still
                // appended to the selected subject.
                if (oldSubject != null)
                {
                    oldSubject.RemoveScore(_scoreIndex);
                    oldSubject.Save(this);
                }
                oldScoreRemoved = true;
            }
        }

        // add new score?
        if (addNewScore)
        {
            // Stickers and the stop counter are updated only if the subject accepts the score.
            scoreSaved = selectedSubject.AddScore(_score);

            if (scoreSaved)
            {
                StickersManager.OnScoreAdded(this);

                // reset number of stops without adding a score
                PrefUtils.ResetNumberStopsWithoutAddingScore(this);

                scoreListChanged = true;
            }
        }

        // only save in case of add or edit
        if (scoreListChanged)
        {
            // after editing a score make the subject of this score the current selected subject
            SubjectManager.SetSelectedSubject(selectedSubject);

            // save new or edited score
            selectedSubject.Save(this);
        }

        // When neither flag is set, for example when a new score was not accepted, the activity
        // stays open with no message.
        if (oldScoreRemoved || scoreSaved)
        {
            // The caller gets the action type back to tell an add from an edit.
            intent.putExtra(Score.KEY_ACTION, _actionType);

            // return without error
            setResult(RESULT_OK, intent);

            // end activity
            this.finish();
        }
    }

    /**
     * Hides the soft keyboard of the focused view and does nothing when no view has focus.
     */
    private void HideKeyBoard()
    {
        InputMethodManager imm;
        View view = getCurrentFocus();
        if (view != null)
        {
            imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
