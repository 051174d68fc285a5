/*
 * Keeps the app's subjects, school grades and text types in static fields and mirrors them to the
 * default SharedPreferences as Gson JSON. Init stores the activity as the context and calls
 * LoadSubjects, which renews the default grades and text types, restores the deleted-id set and
 * the id set, then reads each subject under its own id key. Init must run before any other method,
 * since they all use the stored context. Add and Remove change the sorted Subjects list and save
 * the id set, Replace swaps one entry and rewrites its file, and each of the three starts a cloud
 * sync. Ids in DeletedSubjects are refused by Add and removed by MergeWithDeletedSubjects, and
 * most changes run while holding SubjectsLock.
 */
package com.mimenix.wordsperminute.mainclasses;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.Since;
import com.google.gson.reflect.TypeToken;
import com.mimenix.wordsperminute.AddSubjectActivity;
import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.cloud.CloudManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

@Since(value = 1.0)
public final class SubjectManager {
    private static final String TAG = "SubjectManager";
    public static String SchoolGradesFileName = "schoolGrades";
    /**
     * Count of leading SchoolGrades entries that hold string resource ids as decimal text rather
     * than user text: indexes 0 to 12 are defaults, and 13 onward are names the user added.
     */
    public static final int NumberDefaultGrades = 13;
    public static String TextTypesFileName = "textTypes";
    /**
     * Same split for TextTypes: indexes 0 to 2 are resource ids, and any later entries are user
     * text.
     */
    public static final int NumberDefaultTextTypes = 3;
    public static String SubjectsIdsFileName = "subjectsIds";
    public static String SubjectsFileName = "subjects";
    public static String DeletedSubjectsFileName = "deletedSubjects";
    public static String DeletedSubjectsCloudFileName = "excl.wpm";
    /**
     * Kept in name order, ignoring case, by Sort after each Add and Replace and at the end of a
     * load.
     */
    public static List<Subject> Subjects;
    /**
     * Ids of stored subjects; each id is also the preferences key under which LoadSubjects reads
     * that subject's JSON.
     */
    private static Set<String> _subjectsIds;
    public static List<String> SchoolGrades;
    private static Context _context;
    private static Activity _activity;
    /**
     * Reentrant, so Remove and Add can take it again when called from MergeWithDeletedSubjects,
     * DeleteAllData or LoadSubjects, which already hold it.
     */
    static ReentrantLock SubjectsLock = new ReentrantLock();
    public static Subject SelectedSubject;
    public static List<String> TextTypes;
    public static Set<String> DeletedSubjects;

    //region Init methods

    public static void Init(Activity activity) {
        _activity = activity;
        _context = activity;
        DeletedSubjects = new HashSet<>();
        Subjects = new ArrayList<>();
        // Each Add inside LoadSubjects selects the subject it adds, so the step below resets the
        // selection to the first subject in name order; an empty list leaves SelectedSubject
        // unchanged.
        LoadSubjects();

        // Set selected subject
        if (Subjects != null && !Subjects.isEmpty()) {
            SetSelectedSubject(Subjects.get(0));
        }

    }

    public static void LoadSubjects() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        // The lock is held for the whole load and released only at the end, after the id set has
        // been saved.
        SubjectsLock.lock();
        String json = prefs.getString(SchoolGradesFileName, "");
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // Gson returns null for the empty default string, so a null here means the key was never
        // written: the first time opening the app.
        List<String> storedGrades = (new Gson()).fromJson(json, type);

        // The default entries hold resource ids, which an update of the app may renumber, so they
        // are set anew on every load; stored entries after them stay.
        InitSchoolGrades();
        // Example: a stored list of 15 entries appends entries 13 and 14, the user-added grades,
        // after the 13 fresh defaults; a stored list of 13 or fewer adds nothing.
        if (storedGrades != null && storedGrades.size() > NumberDefaultGrades)
            SchoolGrades.addAll(storedGrades.subList(NumberDefaultGrades, storedGrades.size()));
        // Writes the merged list back so the stored form matches SchoolGrades with the current
        // resource ids.
        SaveSchoolGrades();
        // Load TextTypes, renewed as the grades are
        json = prefs.getString(TextTypesFileName, "");
        type = new TypeToken<List<String>>() {
        }.getType();
        List<String> storedTypes = (new Gson()).fromJson(json, type);
        InitTextTypes();
        if (storedTypes != null && storedTypes.size() > NumberDefaultTextTypes)
            TextTypes.addAll(storedTypes.subList(NumberDefaultTextTypes, storedTypes.size()));
        SaveTextTypes();

        // Load deleted subjects
        json = prefs.getString(DeletedSubjectsFileName, "");
        type = new TypeToken<Set<String>>() {
        }.getType();
        // A missing key gives null from Gson, which is replaced by an empty set so
        // WasSubjectedDeleted can call contains.
        DeletedSubjects = (new Gson()).fromJson(json, type);
        if (DeletedSubjects == null) {
            DeletedSubjects = new HashSet<>();
        }

        // Load Subjects
        json = prefs.getString(SubjectsIdsFileName, "");
        type = new TypeToken<Set<String>>() {
        }.getType();
        _subjectsIds = (new Gson()).fromJson(json, type);
        if (_subjectsIds == null) {
            _subjectsIds = new HashSet<>();
        }
        // Init the Subjects variable
        Subjects = new ArrayList<>();
        // Add subjects to the Subjects variable
        for (String id : _subjectsIds) {
            json = prefs.getString(id, "");
            type = new TypeToken<Subject>() {
            }.getType();
            Subject subject = (new Gson()).fromJson(json, type);
            if (subject != null) {
                // A subject whose JSON holds no scores gets them from its separate scores file.
                if (subject.Scores == null || subject.Scores.isEmpty()) {
                    subject.ReadScoresFromFile(_context);
                    Log.d(TAG, "Reading the scores from the subject " + subject.Name);
                }
                // Add also sorts the list, selects the subject, saves it and its id, and starts a
                // sync for every subject loaded; a subject whose id is in DeletedSubjects is not
                // added to the list.
                Add(subject);
            } else {
                Log.d(TAG, "Load Subjects individually - subject " + id + " is null");
            }
        }

        // Runs each subject's own upgrade step once all of them are loaded.
        FixPreviousVersions();
        Sort();
        // Writes the id set back, including ids whose JSON was missing.
        SaveSubjectsIds();
        SubjectsLock.unlock();
    }

    /**
     * Reports whether any subject changed; the subject call comes first in the OR, so it still
     * runs after an earlier subject has returned true.
     */
    private static boolean FixPreviousVersions() {
        boolean saveSubjects = false;
        for (Subject subject : Subjects) {
            saveSubjects = subject.FixPreviousVersions(_context) || saveSubjects;
        }
        return saveSubjects;
    }

    private static void SaveSubjectsIds() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(_subjectsIds);
        editor.putString(SubjectsIdsFileName, json);
        editor.commit();
    }

    private static void InitSchoolGrades() {
        // An anonymous subclass with an instance initializer fills in the 13 defaults; each entry
        // is a resource id turned into text, which GetSchoolGradeName parses back.
        SchoolGrades = new ArrayList<String>() {
            {
                add(Integer.toString(R.string.Not_set));
                add(Integer.toString(R.string.school_year_1));
                add(Integer.toString(R.string.school_year_2));
                add(Integer.toString(R.string.school_year_3));
                add(Integer.toString(R.string.school_year_4));
                add(Integer.toString(R.string.school_year_5));
                add(Integer.toString(R.string.school_year_6));
                add(Integer.toString(R.string.school_year_7));
                add(Integer.toString(R.string.school_year_8));
                add(Integer.toString(R.string.school_year_9));
                add(Integer.toString(R.string.school_year_10));
                add(Integer.toString(R.string.school_year_11));
                add(Integer.toString(R.string.school_year_12));
            }
        };
    }

    private static void SaveSchoolGrades() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(SchoolGrades);
        editor.putString(SchoolGradesFileName, json);
        editor.commit();
    }

    private static void InitTextTypes() {
        // Fills in the 3 default text types as resource ids turned into text, in the same form as
        // the grades.
        TextTypes = new ArrayList<String>() {
            {
                add(Integer.toString(R.string.Not_set));
                add(Integer.toString(R.string.text_type_Normal_Text));
                add(Integer.toString(R.string.text_type_Word_List));
            }
        };
    }

    private static void SaveTextTypes() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(TextTypes);
        editor.putString(TextTypesFileName, json);
        editor.commit();
    }
    //endregion

    //region Subjects methods

    public static Subject GetSubjectById(String id) {
        // Linear search by UniqueID; returns null when nothing matches, and Remove ignores a null
        // subject.
        for (Subject subject : Subjects) {
            if (subject.UniqueID.equals(id)) {
                return subject;
            }
        }
        return null;
    }

    /**
     * Returns 0 for a null subject, for a subject that is not listed and for a match at the first
     * position alike.
     */
    public static int GetSubjectIndex(Subject subject) {
        if (subject == null) {
            return 0;
        }

        int index = 0;
        for (Subject s : Subjects) {
            if (s.UniqueID.equals(subject.UniqueID)) {
                return index;
            }
            index++;
        }
        return 0;
    }

    public static void SetSelectedSubject(Subject subject) {
        SelectedSubject = subject;
        if (SelectedSubject != null) {
            Log.d(TAG, "SelectedSubject: " + SelectedSubject.Name);
        } else {
            Log.d(TAG, "SelectedSubject is null");
        }
    }

    /**
     * Returns false and changes nothing when the id is in DeletedSubjects; otherwise the subject
     * is listed, sorted, selected, saved under its id and synced.
     */
    public static boolean Add(Subject subject) {
        // Update DateTimeModified
        if(subject.FixPreviousVersions(_context)) {
            subject.DataTimeModified = System.currentTimeMillis() / 1000;
        }

        SubjectsLock.lock();
        // Check if it was deleted
        if (!WasSubjectedDeleted(subject.UniqueID)) {
            Subjects.add(subject);
            Sort();
            // Set it selected
            SetSelectedSubject(subject);
            // Save it to a new file
            subject.Save(_context);
            // Add subject id to list and save it
            _subjectsIds.add(subject.UniqueID);
            SaveSubjectsIds();
        } else {
            // Unlocks on this early return as well, so the hold count stays balanced.
            SubjectsLock.unlock();
            return false;
        }
        SubjectsLock.unlock();

        // The sync starts after the lock has been released.
        CloudManager.AutoSync(_context, _activity);
        return true;
    }

    /**
     * pos indexes the list as it stands before the new sort. The old subject's file is deleted
     * before the new one is saved, so if both share an id, the new content is what remains.
     */
    public static void Replace(int pos, Subject subject) {
        Subject old = Subjects.get(pos);
        Subjects.set(pos, subject);
        Sort();
        // Set it selected
        SetSelectedSubject(subject);
        old.DeleteFile(_context);
        // Save it to a new file
        subject.Save(_context);

        CloudManager.AutoSync(_context, _activity);
    }

    public static void Remove(Subject subject) {
        Remove(subject, GetSubjectIndex(subject));
    }

    public static void Remove(int pos) {
        Subject subject = Subjects.get(pos);
        Remove(subject, pos);
    }

    /**
     * Removes the entry by position, deletes its file, records its id as deleted, drops the id
     * from the id set and then syncs; a null subject does nothing.
     */
    private static void Remove(Subject subject, int pos) {
        if (subject == null) {
            return;
        }
        SubjectsLock.lock();
        Subjects.remove(pos);

        // Set another subject selected
        if (SelectedSubject.UniqueID.equals(subject.UniqueID)) {
            if (!Subjects.isEmpty()) {
                SelectedSubject = Subjects.get(0);
            } else {
                SetSelectedSubject(null);
            }
        }
        subject.DeleteFile(_context);

        // Recording the id stops a later Add or cloud merge from bringing the subject back.
        DeletedSubjects.add(subject.UniqueID);
        SaveDeletedSubjects();

        // Remove subject id from the ids list
        Log.d(TAG, "Trying to remove subject " + subject.UniqueID);
        // Removing through the iterator allows deleting from the set during the loop; the loop
        // breaks at the first match because ids in a set are unique.
        Iterator<String> itr = _subjectsIds.iterator();
        while (itr.hasNext()) {
            String id = itr.next();
            if (id.equals(subject.UniqueID)) {
                itr.remove();
                Log.d(TAG, "Removing subject " + id);
                break;
            }
        }
        SaveSubjectsIds();

        SubjectsLock.unlock();

        CloudManager.AutoSync(_context, _activity);
    }

    /**
     * Adds the incoming deleted ids to the local set, then removes every listed subject whose id
     * is now in it; null input is ignored.
     */
    public static void MergeWithDeletedSubjects(Set<String> deletedSubjects) {
        if(deletedSubjects == null) {
            return;
        }

        SubjectsLock.lock();
        DeletedSubjects.addAll(deletedSubjects);

        // Iterate over a copy, Remove changes the Subjects list
        for (Subject sub : new ArrayList<>(Subjects)) {
            if (WasSubjectedDeleted(sub.UniqueID)) {
                Remove(sub);
            }
        }
        SaveDeletedSubjects();
        SubjectsLock.unlock();
    }

    public static void DeleteAllData() {
        SubjectsLock.lock();

        // Iterates over a copy because Remove drops ids from _subjectsIds; an id with no loaded
        // subject gives null, which Remove ignores.
        for(String id : new HashSet<>(_subjectsIds)) {
            Subject subject = GetSubjectById(id);
            Remove(subject);
        }

        Subjects.clear();
        _subjectsIds.clear();
        // Remove records every id as deleted. Clearing the set afterwards, also where it is
        // stored, leaves no record of the removed subjects.
        DeletedSubjects.clear();
        SaveDeletedSubjects();
        SubjectsLock.unlock();
        CloudManager.AutoSync(_context, _activity);
    }

    /**
     * Overwrites the local deleted set with the given one and saves it; subjects already in the
     * list stay as they are.
     */
    public static void ReplaceDeletedSubjects(Set<String> deletedSubjects) {
        SubjectsLock.lock();
        DeletedSubjects.clear();
        DeletedSubjects.addAll(deletedSubjects);
        SaveDeletedSubjects();
        SubjectsLock.unlock();
    }

    /**
     * Checks only the in-memory set, which LoadSubjects and the merge methods keep filled.
     */
    public static boolean WasSubjectedDeleted(String subjectId) {
        return DeletedSubjects.contains(subjectId);
    }

    public static void ClearDeletedSubjects() {
        SubjectsLock.lock();
        DeletedSubjects.clear();
        SaveDeletedSubjects();
        SubjectsLock.unlock();
    }

    public static void StartAddSubjectActivity(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), AddSubjectActivity.class);
        // Add action type
        intent.putExtra(Subject.KEY_ACTION, Subject.ACTION_ADD);
        // The action constant doubles as the request code, so the result can be matched to an add.
        fragment.startActivityForResult(intent, Subject.ACTION_ADD);
    }

    public static void StartEditSubjectActivity(Fragment fragment, int pos) {
        Intent intent = new Intent(fragment.getActivity(),
                AddSubjectActivity.class);
        // Add action type
        intent.putExtra(Subject.KEY_ACTION, Subject.ACTION_EDIT);
        // subjectIndex lets the result be written back with Replace.
        intent.putExtra(Subject.KEY_SUBJECT_INDEX, pos);
        // Add the subject in the bundle
        Bundle bundle = new Bundle();
        // The subject travels as a Serializable extra, so Subject must implement Serializable.
        bundle.putSerializable(Subject.KEY_SUBJECT, Subjects.get(pos));
        intent.putExtras(bundle);

        // The request code ACTION_EDIT marks this result as an edit.
        fragment.startActivityForResult(intent, Subject.ACTION_EDIT);
    }

    /**
     * Stored as a JSON array under its own key and read back as a Set by LoadSubjects.
     */
    private static void SaveDeletedSubjects() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(DeletedSubjects);
        editor.putString(DeletedSubjectsFileName, json);
        editor.commit();
    }

    //endregion

    //region Support methods

    private static void Sort() {
        // Name order ignoring case; subjects with equal names keep their relative order, since
        // Collections.sort is stable.
        Collections.sort(Subjects, new Comparator<Subject>() {
            @Override
            public int compare(Subject subject1, Subject subject2) {
                return subject1.Name.compareToIgnoreCase(subject2.Name);
            }
        });
    }

    /**
     * Indexes below 13 hold resource ids, which are parsed and resolved to text in the current
     * language; higher indexes hold user text, returned as is. Example: index 0 returns the text
     * of Not_set, and index 14 returns the stored name. A negative index or an unparsable default
     * entry gives an empty string.
     */
    public static String GetSchoolGradeName(int index) {
        if (index < 0) {
            return "";
        }

        if (index < NumberDefaultGrades) {
            Integer textId = 0;
            try {
                textId = Integer.parseInt(SchoolGrades.get(index));
            } catch (Exception ex) {
                return "";
            }
            return _context.getString(textId);
        } else {
            return SchoolGrades.get(index);
        }
    }

    public static int GetSchoolGradeIndex(String grade) {
        if (grade == null) {
            return 0;
        }

        // Compares the grade with the resolved text of the 13 defaults only and returns the first
        // match; no match or a null grade gives 0.
        for (int i = 0; i < NumberDefaultGrades; i++) {
            if (i < NumberDefaultGrades) {
                Integer textId = 0;
                try {
                    textId = Integer.parseInt(SchoolGrades.get(i));
                } catch (Exception ex) {
                }
                String defaultGradeName = _context.getString(textId);

                if (defaultGradeName.equals(grade)) {
                    return i;
                }
            } else {
                if (SchoolGrades.get(i).equals(grade)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Builds display names in list order, with resolved text for the defaults and user text after
     * them, so each index matches SchoolGrades.
     */
    public static List<String> GetSchoolGradeNames() {
        List<String> grades = new ArrayList<>();
        for (int i = 0; i < SchoolGrades.size(); i++) {
            if (i < NumberDefaultGrades) {
                Integer textId = 0;
                try {
                    textId = Integer.parseInt(SchoolGrades.get(i));
                } catch (Exception ex) {
                }
                String defaultGradeName = _context.getString(textId);
                grades.add(defaultGradeName);
            } else {
                grades.add(SchoolGrades.get(i));
            }
        }
        return grades;
    }

    public static int GetTextTypeIndex(String type) {
        if (type == null) {
            return 0;
        }

        // Matches only the two default labels, in English or Portuguese, and returns their fixed
        // positions 1 and 2; any other text, user types included, gives 0.
        if (type.equals("Normal Text") || type.equals("Texto Normal")) {
            return 1;
        }

        if (type.equals("Word List") || type.equals("Lista de Palavras")) {
            return 2;
        }

        return 0;
    }

    /**
     * Resolved the same way as GetSchoolGradeName, with 3 default entries instead of 13.
     */
    public static String GetTextTypeName(int index) {
        if (index < 0) {
            return "";
        }

        if (index < NumberDefaultTextTypes) {
            Integer textId = 0;
            try {
                textId = Integer.parseInt(TextTypes.get(index));
            } catch (Exception ex) {
                return "";
            }
            return _context.getString(textId);
        } else {
            return TextTypes.get(index);
        }
    }

    /**
     * Display names in TextTypes order: resolved text for the first 3 entries and user text after
     * them.
     */
    public static List<String> GetTextTypeNames() {
        List<String> types = new ArrayList<>();
        for (int i = 0; i < TextTypes.size(); i++) {
            if (i < NumberDefaultTextTypes) {
                Integer textId = 0;
                try {
                    textId = Integer.parseInt(TextTypes.get(i));
                } catch (Exception ex) {
                }
                String defaultTypeName = _context.getString(textId);
                types.add(defaultTypeName);
            } else {
                types.add(TextTypes.get(i));
            }
        }
        return types;
    }

    //endregion

}
