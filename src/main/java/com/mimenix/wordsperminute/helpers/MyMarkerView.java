/*
 * A chart marker that, for a point carrying a Score, shows its time, word count, text type name
 * and words-per-minute in one text view, then sits centred above the touched point.
 */
package com.mimenix.wordsperminute.helpers;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.mainclasses.Score;
import com.mimenix.wordsperminute.mainclasses.SubjectManager;

public class MyMarkerView extends MarkerView {

    private TextView _tvContent;
    private Context _context;


    public MyMarkerView(Context context,int layoutResource) {
        super(context,layoutResource);
        _context=context;
        _tvContent=findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // Entries without a Score leave the previous text in place; the superclass call still runs
        // to lay out the view.
        if (entry.getData() instanceof Score) {
            Score score=(Score)entry.getData();
            String text = _context.getString(R.string.Time)+": "+score.TimeSpent+"\n";
            text += _context.getString(R.string.graph_marker_number_words)+" "+score.NumberOfWords+"\n";
            text += _context.getString(R.string.Type) + ": "+SubjectManager.GetTextTypeName(score.TextTypeIndex)+"\n";
            text += _context.getString(R.string.Score) + ": "+score.getWordsPerMinuteStr()+" "+_context.getString(R.string.wpm);
            _tvContent.setText(text);
        }

        // this will perform necessary layouting
        super.refreshContent(entry, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Half the width to the left and the full height upward, so the marker's bottom centre
        // touches the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
