package com.zenrirex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.tfs.R;

/**
 * The vertical container a form is built in. defaultSectionType names the section class that
 * untyped sections use ("FormSectionSimple", "FormSectionCard" or "FormSectionBox"); it can be set
 * from XML with app:defaultSectionType.
 */
public class FormLayout extends LinearLayout {
    private final String defaultSectionType;

    public FormLayout(Context context) {
        this(context, null);
    }

    public FormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormLayout);
        String type = a.getString(R.styleable.FormLayout_defaultSectionType);
        a.recycle();
        defaultSectionType = type == null ? "FormSectionSimple" : type;
    }

    public String getDefaultSectionType() {
        return defaultSectionType;
    }
}
