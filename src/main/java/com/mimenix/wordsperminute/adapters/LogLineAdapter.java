/*
 * Shows the log lines of one change-log entry in a RecyclerView, one row per LogLine taken from
 * the list passed in at construction. Each row has a type label and a description. The label's
 * text and colour both come from the line's LogType, resolved against the stored context so they
 * follow the app's resources. VersionLogAdapter builds one of these for every version row and
 * gives it that version's LogLines. Row count and content follow the list exactly, so changes to
 * it show only after the owner notifies the adapter.
 */
package com.mimenix.wordsperminute.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.helpers.ChangeLog.LogLine;

import java.util.List;

public class LogLineAdapter extends RecyclerView.Adapter<LogLineAdapter.MyViewHolder> {

    /**
     * Used to resolve each LogType's label string and colour while binding.
     */
    Context _context;
    /**
     * Read on every bind and count query rather than copied, so it must stay the list the
     * RecyclerView was told about.
     */
    List<LogLine> _lines;
    LayoutInflater _inflater;

    public LogLineAdapter(Context applicationContext, List<LogLine> lines) {
        _context = applicationContext;
        _lines = lines;
        _inflater = (LayoutInflater.from(applicationContext));
    }

    @NonNull
    @Override
    public LogLineAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.change_log_line, parent, false);
        return new LogLineAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LogLineAdapter.MyViewHolder holder, final int position) {
        // The position indexes _lines directly, so it must be below getItemCount; there is no
        // filtering or header offset.
        final LogLine line = _lines.get(position);

        // The label and its colour come from the same LogType, so the two always match for each
        // row.
        holder.type.setText(line.LogType.toString(_context));
        holder.type.setTextColor(line.LogType.toColor(_context));
        holder.description.setText(line.Description);
    }

    @Override
    public int getItemCount() {
        return _lines.size();
    }

    /**
     * Caches the two text views of a change_log_line layout so binding does not search the view
     * tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView type;
        public TextView description;

        public MyViewHolder(View view) {
            super(view);
            type = view.findViewById(R.id.change_log_line_type);
            description = view.findViewById(R.id.change_log_line_text);
        }
    }
}
