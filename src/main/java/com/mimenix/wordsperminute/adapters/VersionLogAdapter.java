/*
 * Lists change-log versions, each as a row with a title, a date and a nested RecyclerView of that
 * version's log lines. The title joins the localized word for version and the version name with a
 * space. On every bind a new LogLineAdapter is built for the version's LogLines. It is set up with
 * a vertical LinearLayoutManager and a default item animator, and attached to the row's inner
 * list. Row count follows the list of VersionLog objects given at construction.
 */
package com.mimenix.wordsperminute.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.helpers.ChangeLog.VersionLog;

import java.util.List;

public class VersionLogAdapter extends RecyclerView.Adapter<VersionLogAdapter.MyViewHolder> {

    /**
     * Used for the version string, for the nested adapter and for its layout manager.
     */
    Context _context;
    List<VersionLog> _logs;
    LayoutInflater _inflater;

    public VersionLogAdapter(Context context, List<VersionLog> logs) {
        _context = context;
        _logs = logs;
        _inflater = (LayoutInflater.from(context));
    }

    @NonNull
    @Override
    public VersionLogAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.change_log, parent, false);

        return new VersionLogAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VersionLogAdapter.MyViewHolder holder, final int position) {
        final VersionLog versionLog = _logs.get(position);

        // The label is the version string resource, a space, then VersionName.
        holder.title.setText(_context.getString(R.string.version) + " " + versionLog.VersionName);
        holder.date.setText(versionLog.Date.toString());

        // A new adapter and layout manager are made on each bind, so a recycled row never keeps
        // the previous version's lines.
        LogLineAdapter adapter = new LogLineAdapter(_context, versionLog.LogLines);
        // vertical RecyclerView
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(_context);
        holder.lines.setLayoutManager(mLayoutManager);
        holder.lines.setItemAnimator(new DefaultItemAnimator());
        holder.lines.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return _logs.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        /**
         * Inner list that holds one row per log line of the bound version.
         */
        public RecyclerView lines;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.change_log_title);
            date = view.findViewById(R.id.change_log_date);
            lines = view.findViewById(R.id.change_log_log_lines);
        }
    }
}
