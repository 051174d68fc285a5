// Stand-in for FancyShowCaseView (not served here): a full-window overlay with a title; a tap dismisses it.
package me.toptas.fancyshowcase;

public enum FocusShape {
    CIRCLE,
    ROUNDED_RECTANGLE
}
