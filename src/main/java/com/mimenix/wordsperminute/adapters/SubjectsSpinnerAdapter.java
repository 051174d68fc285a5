/*
 * Gives a Spinner the subjects list, where each row shows a subject's name, photo and a photo
 * border in the subject's colour. Count and items come straight from the list passed in. The item
 * id is simply the list index. Every call to getView builds a new row from subject_spinner_item
 * rather than reusing the view it is handed. Because BaseAdapter's default drop-down view also
 * comes from getView, the closed spinner and its list look the same.
 */
package com.mimenix.wordsperminute.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.mainclasses.Subject;

import java.util.List;

public class SubjectsSpinnerAdapter extends BaseAdapter {

    Context _context;
    List<Subject> _subjects;
    LayoutInflater _inflater;

    public SubjectsSpinnerAdapter(Context applicationContext, List<Subject> subjects) {
        _context = applicationContext;
        _subjects = subjects;
        _inflater = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return _subjects.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the Subject itself, so callers cast the result back to Subject.
        return _subjects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id equals the position, so ids change when the list is reordered or items are
        // removed.
        return i; // index of the list
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The passed-in view is replaced by a fresh inflation, so nothing from a previous row can
        // remain.
        view = _inflater.inflate(R.layout.subject_spinner_item, null);
        TextView name = view.findViewById(R.id.subjectSpinnerName);
        ImageView photo = view.findViewById(R.id.subjectSpinnerPhoto);
        FrameLayout photoColor = view.findViewById(R.id.subjectSpinnerImage_Border);

        Subject subject = _subjects.get(i);
        name.setText(subject.Name);
        String photoUri = subject.GetPhotoUri();
        // Without a photo URI the image keeps whatever the layout defines, because the row is
        // always newly inflated.
        if (photoUri != null)
            photo.setImageURI(Uri.parse(photoUri));

        // The border background must be a GradientDrawable or the cast throws. mutate() gives
        // this row its own colour instead of the one that all rows share.
        GradientDrawable bgShape = (GradientDrawable) photoColor.getBackground().mutate();
        bgShape.setColor(subject.Color);

        return view;
    }
}
