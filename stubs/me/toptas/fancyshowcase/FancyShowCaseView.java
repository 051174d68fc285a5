// Stand-in for FancyShowCaseView (not served here): a full-window overlay with a title; a tap dismisses it.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Covers the activity's window in its colour with its title; the focus settings are taken and dropped, no focus is drawn. */
public class FancyShowCaseView extends FrameLayout implements View.OnClickListener {
    private final Activity mActivity;
    private Runnable mOnDismissed;

    private FancyShowCaseView(Builder builder) {
        super(builder.mActivity);
        mActivity = builder.mActivity;
        setBackgroundColor(builder.mBackgroundColor);
        setFitsSystemWindows(builder.mFitSystemWindows);
        setClickable(true);
        setOnClickListener(this);

        TextView title = new TextView(mActivity);
        if (builder.mTitleStyle != 0) {
            title.setTextAppearance(mActivity, builder.mTitleStyle);
        } else {
            title.setTextColor(Color.WHITE);
        }
        title.setText(builder.mTitle);
        title.setGravity(builder.mTitleGravity);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding * 3);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void setOnDismissed(Runnable onDismissed) { mOnDismissed = onDismissed; }

    /**
     * Adds the overlay at once, with no entry animation as the library would play; calling this
     * while the overlay is still attached makes addView throw, since a view can have only one
     * parent.
     */
    public void show() {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the overlay at once, with no exit animation, then runs the queue's hook so the next
     * view appears. A second call still runs that hook and shows one more view.
     */
    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (mOnDismissed != null) {
            mOnDismissed.run();
        }
    }

    @Override
    public void onClick(View view) {
        hide();
    }

    public static class Builder {
        private final Activity mActivity;
        private String mTitle;
        private int mTitleStyle;
        private int mTitleGravity = android.view.Gravity.CENTER;
        private int mBackgroundColor = Color.argb(220, 0, 0, 0);
        private boolean mFitSystemWindows;

        public Builder(Activity activity) { mActivity = activity; }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder titleStyle(int style, int gravity) {
            mTitleStyle = style;
            mTitleGravity = gravity;
            return this;
        }

        public Builder backgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        public Builder fitSystemWindows(boolean fit) {
            mFitSystemWindows = fit;
            return this;
        }

        public Builder focusOn(View view) { return this; }
        public Builder focusShape(FocusShape shape) { return this; }
        public Builder roundRectRadius(int radius) { return this; }
        public Builder focusCircleAtPosition(int x, int y, int radius) { return this; }

        public FancyShowCaseView build() { return new FancyShowCaseView(this); }
    }
}
