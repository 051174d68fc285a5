// Stand-in for FancyShowCaseView (not served here): a full-window overlay with a title; a tap dismisses it.
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

/** Shows its views one after the other: each dismissal shows the next. */
public class FancyShowCaseQueue {
    private final Queue<FancyShowCaseView> mQueue = new LinkedList<>();

    public FancyShowCaseQueue add(FancyShowCaseView view) {
        mQueue.add(view);
        return this;
    }

    public void show() {
        FancyShowCaseView next = mQueue.poll();
        if (next != null) {
            next.setOnDismissed(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
            next.show();
        }
    }
}
