/*
 * Creates a new Subject or edits one passed in the intent, filling a form with its name, goal,
 * birthday, age, notes, grade, gender, color and photo. Color, birthday and photo are written into
 * the subject as soon as they are picked, through a SpectrumDialog, a DatePickerDialog and a
 * CropImage activity whose result arrives in onActivityResult. Name, grade, gender, goal and notes
 * are copied in only when done is chosen. The activity does not save anything itself. It returns
 * the subject serialized in the result intent, with the action type and index, and leaves storing
 * it to the caller.
 */
package com.mimenix.wordsperminute;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mimenix.wordsperminute.helpers.MyDate;
import com.mimenix.wordsperminute.mainclasses.Subject;
import com.mimenix.wordsperminute.mainclasses.SubjectManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.thebluealliance.spectrum.SpectrumDialog;

public class AddSubjectActivity extends AppCompatActivity
{
    private static final String TAG = AddSubjectActivity.class.getSimpleName();

    private EditText _displayName;
    private EditText _displayGoal;
    private EditText _displayDate;
    private TextView _displayAge;
    private EditText _displayNotes;
    private Spinner _schoolGradeSpinner;
    private Spinner _genderSpinner;
    private View _displayColor;
    private ImageView _subjectImageView;
    private FrameLayout _displayPhotoColor;

    private int _actionType;
    /**
     * Stays -1 in add mode and is returned unchanged, so the caller can tell where an edited
     * subject goes.
     */
    private int _subjectIndex = -1;
    /**
     * Working subject; every setter and dialog callback writes into it, and AddSubject returns it.
     */
    private Subject _subject;

    private DatePickerDialog.OnDateSetListener _dateSetListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subject);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // Add creates a new Subject and edit takes the one passed in the subject extra. A missing
        // action type gives -1, which finishes the activity.
        _actionType = intent.getIntExtra(Subject.KEY_ACTION, -1);
        if (_actionType == -1)
        {
            finish();
        }

        if (_actionType == Subject.ACTION_ADD)
        {
            actionBar.setTitle(getString(R.string.title_Add_Subject));
            // A fresh Subject's own values fill the form.
            _subject = new Subject();
        }
        else if (_actionType == Subject.ACTION_EDIT)
        {
            actionBar.setTitle(getString(R.string.title_Edit_Subject));
            _subjectIndex = intent.getIntExtra(Subject.KEY_SUBJECT_INDEX, -1);
            Bundle bundle = intent.getExtras();
            // In edit mode the subject comes from the serializable extra.
            _subject = (Subject)bundle.getSerializable(Subject.KEY_SUBJECT);
        }

        _displayName = findViewById(R.id.editSubjectName);
        _displayGoal = findViewById(R.id.editSubjectGoal);
        _displayDate = findViewById(R.id.editSubjectBirthday);
        _displayAge = findViewById(R.id.editSubjectAge);
        _displayNotes = findViewById(R.id.editSubjectNotes);
        _displayPhotoColor = findViewById(R.id.editSubjectImage_Layout);
        _displayColor = findViewById(R.id.editSubjectColor);
        _subjectImageView = findViewById(R.id.editSubjectPhoto);
        _schoolGradeSpinner = findViewById(R.id.editSubjectGradeSpinner);
        _genderSpinner = findViewById(R.id.editSubjectGenderSpinner);

        // Goes through SetSubjectColor so the swatch and the photo frame both show the subject's
        // color.
        SetSubjectColor(_subject.Color);
        _displayName.setText(_subject.Name);
        // The cast drops any fraction, so a goal of 120.5 shows as "120".
        _displayGoal.setText(String.format("%d", (int)_subject.Goal));
        SetSubjectBirthday(_subject.Birthday);
        _displayNotes.setText(_subject.Notes);

        // The image view is left alone when the subject has no photo URI.
        String imageUri = _subject.GetPhotoUri();
        if (imageUri != null)
        {
            _subjectImageView.setImageURI(Uri.parse(imageUri));
        }

        // add a click listener to the button container.
        _displayColor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ShowColorPickerDialog();
            }
        });

        _subjectImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SelectSubjectImage();
            }
        });

        _displayDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // With no birthday yet, a default MyDate of the birthday type gives the picker its
                // starting date.
                if (_subject.Birthday == null)
                {
                    _subject.Birthday = new MyDate(MyDate.TYPE_BIRTHDAY);
                }

                int year = _subject.Birthday.getYear();
                int month = _subject.Birthday.getMonth();
                int day = _subject.Birthday.getDay();

                // MyDate months start at 1 and DatePickerDialog months at 0, hence month - 1.
                DatePickerDialog dialog = new DatePickerDialog(AddSubjectActivity.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, _dateSetListener, year, month - 1, day);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });


        _dateSetListener = new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int year, int month, int day)
            {
                // Adding 1 restores MyDate's month numbering; SetSubjectBirthday then refreshes
                // both the date and the age text.
                SetSubjectBirthday(new MyDate(year, month + 1, day));
            }
        };

        // fill school grade spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, SubjectManager.GetSchoolGradeNames());
        _schoolGradeSpinner.setAdapter(adapter);
        // SchoolGradeIndex is a position in GetSchoolGradeNames.
        _schoolGradeSpinner.setSelection(_subject.SchoolGradeIndex);


        // fill gender spinner
        ArrayAdapter<Subject.EGender> genderAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, Subject.EGender.values());
        // The items are EGender values, so AddSubject can cast the selected item straight back to
        // EGender.
        _genderSpinner.setAdapter(genderAdapter);
        _genderSpinner.setSelection(Subject.EGender.indexOf(_subject.Gender));
    }

    /**
     * Shows a palette from R.array.demo_colors with the current color marked, and applies only a
     * positive selection.
     */
    private void ShowColorPickerDialog()
    {
        // Logs the current color as upper-case hex.
        Log.d(TAG, "Subject color: " + Integer.toHexString(_subject.Color).toUpperCase());

        new SpectrumDialog.Builder(getBaseContext())
            .setColors(R.array.demo_colors)
            .setSelectedColor(_subject.Color)
            .setDismissOnColorSelected(true)
            .setOutlineWidth(0)
            .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener()
            {
                @Override
                public void onColorSelected(boolean positiveResult, @ColorInt int color)
                {
                    if (positiveResult)
                    {
                        SetSubjectColor(color);
                    }
                }
            })
            .build()
            .show(getSupportFragmentManager(), "dialog_demo_1");
    }


    /**
     * Stores the color and tints both backgrounds; each must be a GradientDrawable for the casts
     * to succeed.
     */
    private void SetSubjectColor(int color)
    {
        _subject.Color = color;
        GradientDrawable drawable = (GradientDrawable) _displayColor.getBackground();
        drawable.setColor(color);

        drawable = (GradientDrawable) _displayPhotoColor.getBackground();
        drawable.setColor(color);
    }

    /**
     * A null birthday blanks both the date and age fields; otherwise the age follows the user's
     * months setting.
     */
    private void SetSubjectBirthday(MyDate birthday)
    {
        _subject.Birthday = birthday;

        if (_subject.Birthday == null)
        {
            _displayDate.setText("");
            _displayAge.setText("");
        }
        else
        {
            _displayDate.setText(_subject.Birthday.toString());

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The default comes from a string resource: "true" in any letter case gives true, and
            // anything else gives false.
            boolean showAgeInMonths = prefs.getBoolean(getString(R.string.key_age_months_switch),
                    Boolean.parseBoolean(getString(R.string.default_value_age_months)));

            _displayAge.setText(_subject.Birthday.getAge(showAgeInMonths));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_with_done, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.action_done:
                HideKeyBoard();
                AddSubject();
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
     * Copies the remaining form values into the subject and hands it back to the caller through
     * the result intent.
     */
    private void AddSubject()
    {
        Intent intent = new Intent();

        _subject.Name = _displayName.getText().toString();

        // An empty name keeps the activity open with a toast.
        if (_subject.Name.isEmpty() || _subject.Name == "")
        {
            Toast.makeText(this, getString(R.string.toast_Cannot_save_subject_without_name), Toast.LENGTH_LONG).show();
            return;
        }

        _subject.SchoolGradeIndex = _schoolGradeSpinner.getSelectedItemPosition();
        // Safe to cast because the spinner's adapter holds only EGender values.
        _subject.Gender = (Subject.EGender)_genderSpinner.getSelectedItem();
        // An emptied goal field keeps the goal that the subject has.
        if (!_displayGoal.getText().toString().isEmpty())
            _subject.Goal = Float.valueOf(_displayGoal.getText().toString());
        _subject.Notes = _displayNotes.getText().toString();

        // Action type and index go back together, so the caller knows whether to append or to
        // replace at that index.
        intent.putExtra(Subject.KEY_ACTION, _actionType);
        intent.putExtra(Subject.KEY_SUBJECT_INDEX, _subjectIndex);

        Bundle bundle = new Bundle();
        // The subject goes back as a serializable extra under the same key it arrived with.
        bundle.putSerializable(Subject.KEY_SUBJECT, _subject);
        intent.putExtras(bundle);

        // return without error
        setResult(RESULT_OK, intent);

        // end activity
        this.finish();
    }

    /**
     * Opens the cropper with an oval guide and a 1:1 aspect ratio, shrinking the result to fit
     * within 256 by 256; the result arrives in onActivityResult.
     */
    private void SelectSubjectImage()
    {
        CropImage.activity(null)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(CropImageView.CropShape.OVAL)
                .setAspectRatio(1, 1)
                .setRequestedSize(256, 256, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                .start(this);
    }

    /**
     * Handles only the cropper's request code: on success the URI is stored and shown, on the
     * cropper's error code a toast appears, and other results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // handle result of CropImageActivity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            // The result is read before the result code is checked.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK)
            {
                Uri resultUri = result.getUri();
                // The photo is kept as a URI string in the subject, and the view shows the cropped
                // image.
                _subject.SetPhotoUri(resultUri.toString());
                _subjectImageView.setImageURI(resultUri);
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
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
