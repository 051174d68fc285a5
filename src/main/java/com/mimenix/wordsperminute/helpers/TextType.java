/*
 * A text type label, defaulting to the first entry of a shared list of localized type names.
 */
package com.mimenix.wordsperminute.helpers;

import android.content.Context;

import com.mimenix.wordsperminute.MainActivity;
import com.mimenix.wordsperminute.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TextType implements Serializable {

    public String Type;
    public static List<String> Types;

    public TextType() {
        final Context context = MainActivity.Context;
        // The list is built on the first no-arg construction and then reused, so its strings keep
        // the language active at that time and need MainActivity.Context to be set.
        if (Types==null) Types= new ArrayList<String>(){{
            add(context.getString(R.string.text_type_Normal_Text));
            add(context.getString(R.string.text_type_Word_List));
        }};
        Type=Types.get(0);
    }

    public TextType(String type) {
        Type=type;
    }

    public TextType Clone(){ return new TextType(Type);}
}
