// Stand-in for AppIntro (the only served version, 4.1.0, lacks SliderPage): slides in a pager with Next/Done.
package com.github.paolorotolo.appintro.model;

/**
 * Keeps only the title, its typeface, the description, the image and the background colour. The
 * library's page model also carries title and description colours and a description typeface,
 * which this stub does not have.
 */
public class SliderPage {
    private CharSequence mTitle;
    private String mTitleTypeface;
    private CharSequence mDescription;
    private int mImageDrawable;
    private int mBgColor;

    public CharSequence getTitle() { return mTitle; }
    public void setTitle(CharSequence title) { mTitle = title; }
    public String getTitleTypeface() { return mTitleTypeface; }
    public void setTitleTypeface(String typeface) { mTitleTypeface = typeface; }
    public CharSequence getDescription() { return mDescription; }
    public void setDescription(CharSequence description) { mDescription = description; }
    public int getImageDrawable() { return mImageDrawable; }
    public void setImageDrawable(int imageDrawable) { mImageDrawable = imageDrawable; }
    public int getBgColor() { return mBgColor; }
    public void setBgColor(int bgColor) { mBgColor = bgColor; }
}
