/*
 * Shows each Subject as a card with its name, age, school grade, notes, photo and a coloured photo
 * border. A tap opens a popup menu, which edits the subject, opens its scores or progress screen,
 * or deletes it. Opening scores or progress first records the subject with
 * SubjectManager.SetSelectedSubject. It then swaps the matching MainActivity fragment into
 * content_frame with a back-stack entry, so Back returns to this list. Deletion goes through
 * SubjectManager by list position after a confirmation dialog. Display settings, such as showing
 * age in months, are read from default shared preferences on every bind.
 */
package com.mimenix.wordsperminute.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimenix.wordsperminute.MainActivity;
import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.mainclasses.Subject;
import com.mimenix.wordsperminute.mainclasses.SubjectManager;

import java.util.List;

/**
 * RecyclerView card adapter
 */
public class SubjectsCardAdapter extends RecyclerView.Adapter<SubjectsCardAdapter.MyViewHolder> {
    private static final String TAG = "SubjectsCardAdapter";
    /**
     * Read live for the count and each bind; the delete path changes subjects through
     * SubjectManager, not this list.
     */
    private List<Subject> _subjectList;
    private Context _context;
    /**
     * Passed to SubjectManager so the edit screen is started from this fragment.
     */
    private Fragment _fragment;

    public SubjectsCardAdapter(Fragment fragment, Context context, List<Subject> subjectList) {
        _fragment = fragment;
        _context = context;
        _subjectList = subjectList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subject_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Subject subject = _subjectList.get(position);

        holder.name.setText(subject.Name);

        // Read on each bind, so a change to the months setting shows the next time rows are bound.
        // It defaults to false when the key is absent.
        boolean showMonths = PreferenceManager.getDefaultSharedPreferences(_context)
                .getBoolean(_context.getString(R.string.key_age_months_switch), false);
        if (subject.Birthday != null) {
            String age = subject.Birthday.getAge(showMonths);
            // Ages over 20 characters are cut to 18 and "..." is added, so a 25-character age
            // shows as 21 characters. Exactly 20 characters is shown whole.
            if (age.length() > 20)
                age = age.substring(0, Math.min(age.length(), 18)) + "...";
            holder.age.setText(age);
        } else
            holder.age.setText("");

        // Grade index 0 is shown as an empty label, not looked up by name.
        if (subject.SchoolGradeIndex != 0) {
            String grade = SubjectManager.GetSchoolGradeName(subject.SchoolGradeIndex);
            // Grade names over 12 characters are cut to 10 and "..." is added. For example, 15
            // characters become 13.
            if (grade.length() > 12)
                grade = grade.substring(0, Math.min(grade.length(), 10)) + "...";
            holder.grade.setText(grade);
        } else
            holder.grade.setText("");

        String notes = null;
        // Same 75-character cut as the notes, plus "..."; shorter or null notes are passed through
        // unchanged.
        if (subject.Notes != null && subject.Notes.length() > 75)
            notes = subject.Notes.substring(0, Math.min(
                    subject.Notes.length(), 75)) + "...";
        else
            notes = subject.Notes;
        holder.notes.setText(notes);

        String photoUri = subject.GetPhotoUri();
        // Subjects without a photo get the default person icon, which also clears any image left
        // on a recycled card.
        if (photoUri != null)
            holder.photo.setImageURI(Uri.parse(photoUri));
        else
            holder.photo.setImageResource(R.drawable.ic_person_black_24dp);

        // The border background must be a GradientDrawable or the cast throws. mutate() keeps this
        // card's colour from changing the other cards that share the drawable.
        GradientDrawable bgShape = (GradientDrawable) holder.photoColor.getBackground().mutate();
        bgShape.setColor(subject.Color);

        holder.subjectCardMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored at the age view and carries the bound subject and
                // position.
                showPopupMenu(holder.age, subject, position);
            }
        });
    }

    // shows the popup menu of a subject card
    private void showPopupMenu(View view, Subject subject, int position) {
        PopupMenu popup = new PopupMenu(_context, view, Gravity.CENTER);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_subject_card, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(_fragment, _context, subject, position));
        popup.show();

        // Icons are forced visible only when the menu is the support MenuBuilder.
        if (popup.getMenu() instanceof MenuBuilder) {
            ((MenuBuilder) popup.getMenu()).setOptionalIconsVisible(true);
        }
    }

    @Override
    public int getItemCount() {
        return _subjectList.size();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        int _position;
        Context _context;
        Subject _subject;
        Fragment _fragment;
        /**
         * Shared by both confirm-dialog buttons; only the positive button deletes.
         */
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Removes by position through SubjectManager. notifyDataSetChanged then
                        // re-reads _subjectList, so the row disappears only if that list is the
                        // one Remove changes.
                        SubjectManager.Remove(_position);
                        SubjectsCardAdapter.this.notifyDataSetChanged();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break; //leave
                }
            }
        };

        public MyMenuItemClickListener(Fragment fragment, Context context, Subject subject, int position) {
            _fragment = fragment;
            _context = context;
            _subject = subject;
            _position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_edit_subject:
                    // Editing is started by position, not by the Subject object.
                    SubjectManager.StartEditSubjectActivity(_fragment, _position);
                    return true;
                case R.id.action_score_list_subject:
                    // The subject must be selected before the fragment swap so the scores screen
                    // shows this subject. The cast requires the listener's context to be an
                    // Activity.
                    SubjectManager.SetSelectedSubject(_subject);
                    ((Activity) _context).getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, MainActivity.ScoresFragment)
                            .addToBackStack(null)
                            .commit();
                    return true;
                case R.id.action_progress_subject:
                    // Same order as the scores item: select first, then swap in the progress
                    // fragment with a back-stack entry.
                    SubjectManager.SetSelectedSubject(_subject);
                    ((Activity) _context).getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, MainActivity.ProgressFragment)
                            .addToBackStack(null)
                            .commit();
                    return true;
                case R.id.action_delete_subject:
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                    builder.setMessage(_context.getString(R.string.Are_you_sure))
                            .setPositiveButton(_context.getString(R.string.Yes), dialogClickListener)
                            .setNegativeButton(_context.getString(R.string.No), dialogClickListener)
                            .show();
                    return true;
                default:
            }
            // Any other menu item is reported as not handled.
            return false;
        }
    }
    // <editor-fold desc="ViewHolders">

    /**
     * View holder class
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView age;
        public TextView grade;
        public TextView notes;
        public ImageView photo;
        /**
         * Frame whose background drawable is recoloured with the subject's colour to form the
         * photo border.
         */
        public FrameLayout photoColor;
        public LinearLayout subjectCardMainLayout;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.subjectCardName);
            age = view.findViewById(R.id.subjectCardAge);
            grade = view.findViewById(R.id.subjectCardGrade);
            notes = view.findViewById(R.id.subjectCardNotes);
            photo = view.findViewById(R.id.subjectCardPhoto);
            photoColor = view.findViewById(R.id.subjectCardImage_Border);
            subjectCardMainLayout = view.findViewById(R.id.subjectCardMainLayout);
        }
    }
    // </editor-fold>
}
