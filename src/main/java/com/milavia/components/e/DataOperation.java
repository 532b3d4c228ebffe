/*
 * Contract for data operations that insert and update rows given as ContentValues under a string
 * type, and that sync by a filter, each reporting through an ItemNotifier.
 */
package com.milavia.components.e;

import android.content.ContentValues;
import android.content.Context;

public interface DataOperation{
    public void insert(Context context, String type, ContentValues cv, final ItemNotifier notifier);
    public void update(Context context,String type,ContentValues cv,final ItemNotifier notifier);
    public void sync(Context context,String filter,ItemNotifier notifier,boolean reset) ;
}
