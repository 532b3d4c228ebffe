/*
 * Gives the custom views' styleable arrays names in this package by referring to the generated R
 * class; the class holds only constants and its private constructor stops instances.
 */
package com.milavia.joga.res;

import com.funny.joga.R;

/**
 * The attribute sets of the custom views (res/values/attrs.xml), read by index.
 */
public final class Styleables {
    /**
     * Each field refers to the same array as its R.styleable counterpart, so R.styleable index
     * constants still apply to attributes read with it.
     */
    public static final int[] ExpandableTextView = R.styleable.ExpandableTextView;
    public static final int[] TRRatingBar = R.styleable.TRRatingBar;
    public static final int[] TRLabelsView = R.styleable.TRLabelsView;
    public static final int[] TRHeadImageView = R.styleable.TRHeadImageView;
    public static final int[] TRImageProgressView = R.styleable.TRImageProgressView;
    public static final int[] TRTopicView = R.styleable.TRTopicView;
    public static final int[] TRStartRecordButton = R.styleable.TRStartRecordButton;

    private Styleables() {
    }
}
