/*
 * Lays out text labels as a wrapping flow, filling each row left to right and starting a new row
 * when the next label does not fit, and tracks which labels are selected. setLabels inflates one
 * TextView per data item and tags it with that item and its index. onClick applies the select-type
 * rules and hands every change to setLabelSelected, the only method that flips a label's selected
 * flag, and it also updates the selectLabels index list and fires the change listener. onMeasure
 * and onLayout walk the children with the same wrapping rule and stop at maxLines. Style fields
 * are applied to each label as it is created and pushed to existing labels by each setter, and
 * they survive recreation together with the selection through a Bundle.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavia.joga.res.Styleables;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多项选择 labels, can be selected or not, and can be clicked or not
 */
public class TRLabelsView extends ViewGroup implements View.OnClickListener{
	
	/**
	 * 数据传递bundle key
	 */
	private static final String KEY_SUPER_STATE = "key_super_state";
	private static final String KEY_PADDING_STATE = "key_padding_state";
    private static final String KEY_TEXT_COLOR_STATE = "key_text_color_state";
    private static final String KEY_TEXT_SIZE_STATE = "key_text_size_state";
	private static final String KEY_LINE_MARGIN_STATE = "key_line_margin_state";
	private static final String KEY_WORD_MARGIN_STATE = "key_word_margin_state";
	private static final String KEY_SELECT_TYPE_STATE = "key_select_type_state";
	private static final String KEY_MAX_SELECT_STATE = "key_max_select_state";
	private static final String KEY_MAX_LINES_STATE = "key_max_lines_state";
	private static final String KEY_SELECT_LABELS_STATE = "key_select_labels_state";
    private static final String KEY_SELECT_COMPULSORY_STATE = "key_select_compulsory_state";
	/**
	 * Kept so addLabelView can get a LayoutInflater for each new label.
	 */
	private Context mContext;

    /**
     * Inner padding of every label TextView. This view's own padding is separate and is read
     * through getPaddingLeft() and its siblings in measure and layout.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    /**
     * Vertical gap between rows and horizontal gap between neighbouring labels in a row, both in
     * pixels.
     */
    private int lineMargin;
    private int wordMargin;
    /**
     * Set to NONE by the attribute-less constructor, otherwise set by initAttrs, and changed later
     * only through setSelectType.
     */
    private SelectType selectType;
    /**
     * maxSelect caps selections in MULTI mode only, and a value of 0 or less means unlimited,
     * because onClick and setSelects both test it against 0. A maxLines of 0 or less shows every
     * row.
     */
    private int maxSelect;
    private int maxLines;
    
    /**
     * labels holds the raw data items in child order. selectLabels holds child indexes in the
     * order they were selected. compulsory holds indexes that a click cannot deselect in MULTI
     * mode.
     */
    private ArrayList<Object> labels = new ArrayList<>();
    private ArrayList<Integer> selectLabels = new ArrayList<>();
    private ArrayList<Integer> compulsory = new ArrayList<>();
    
    private OnLabelClickListener onLabelClickListener;
    private OnLabelSelectChangeListener onSelectChangeListener;
    /**
     * Template background: each label gets its own instance made with
     * getConstantState().newDrawable(), so labels do not draw through one shared drawable object.
     */
    private Drawable labelBackground;
    /**
     * When null, labels fall back to black text.
     */
    private ColorStateList textColor;
    /**
     * Stored in pixels and applied with COMPLEX_UNIT_PX, so no second scaling happens.
     */
    private float labelTextSize;
    
    /**
     * Turns a data item into its label text. It is called after the label is styled and added as a
     * child, so it may also change the TextView it receives.
     */
    public interface LabelFormatter<T>{
    	/**
    	 *
    	 * @param label Label
    	 * @param position position
    	 * @param data Data
    	 * @return label text
    	 */
    	CharSequence format(TextView label, int position, T data);
    }
    
    public interface OnLabelClickListener{
    	/***
    	 * Called when on labels item click.
    	 * @param label Label
    	 * @param data  Data
    	 * @param position position
    	 */
         void onLabelClick(TextView label,Object data,int position);
    }
    
     public interface OnLabelSelectChangeListener{
    	/**
    	 * Called when on labels item select status changed.
    	 * @param label Label
    	 * @param data Data
    	 * @param isSelect is selected
    	 * @param position position
    	 */
         void onSelectChanged(TextView label, Object data, boolean isSelect, int position);
    }

    /**
     * The int value is what the Bundle stores. get maps it back, and any unknown value becomes
     * NONE.
     */
    public enum SelectType{
        NONE(1),
        SINGLE(2),
        SINGLE_IRREVOCABLY(3),                                                  
        MULTI(4);
        int value;
        SelectType(int value){
            this.value = value;
        }
        static SelectType get(int value){
            switch (value){
                case 1:return NONE;
                case 2:return SINGLE;
                case 3:return SINGLE_IRREVOCABLY;
                case 4:return MULTI;
                default:return NONE;
            }
        }
    }

    /**
     * Without attributes, selection is off and the label background is transparent, while label
     * padding, margins and limits stay at zero.
     */
    public TRLabelsView(Context context) {
        super(context);
        this.mContext = context;
        selectType = SelectType.NONE;
        labelBackground = new ColorDrawable(Color.TRANSPARENT);
    }

    /**
     * These two constructors take every style value from the XML attributes through initAttrs.
     */
    public TRLabelsView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.mContext = context;
        initAttrs(context, attrs);
    }
    public TRLabelsView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.mContext = context;
        initAttrs(context, attrs);
    }
    
    /**
     * Reads styled attributes by index into the fields. The defaults are SelectType value 1
     * (NONE), zero limits, zero padding and margins, and 14sp converted to pixels for the text
     * size. A null attribute set returns before anything is read.
     */
    private void initAttrs(Context context, AttributeSet attrs){
        if(attrs == null){
            return;
        }
        final TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.TRLabelsView);
        selectType = SelectType.get(ta.getInt(10, 1));
        maxSelect = ta.getInteger(9, 0);
        maxLines = ta.getInteger(8, 0);
        textColor = ta.getColorStateList(1);
        labelTextSize = ta.getDimension(6, spToPx(context,14));
        paddingLeft = ta.getDimensionPixelOffset(3, 0);
        paddingTop = ta.getDimensionPixelOffset(5, 0);
        paddingRight = ta.getDimensionPixelOffset(4, 0);
        paddingBottom = ta.getDimensionPixelOffset(2, 0);
        lineMargin = ta.getDimensionPixelOffset(7, 0);
        wordMargin = ta.getDimensionPixelOffset(11, 0);

        // A drawable resource reference takes priority. Otherwise the same attribute is read as a
        // plain color, defaulting to transparent.
        final int bgResId = ta.getResourceId(0, 0);
        if(bgResId != 0){
            labelBackground = getResources().getDrawable(bgResId);
        } else{
            final int bgColor = ta.getColor(0, Color.TRANSPARENT);
            labelBackground = new ColorDrawable(bgColor);
        }
        // The TypedArray must be recycled once all values have been copied out of it.
        ta.recycle();
    }

    /**
     * Runs the row wrapping ahead of layout to find the content size. positionX is the width used
     * so far on the current row and maxPositionX is the widest finished row. Example: with 200
     * available, wordMargin 10 and three children 80 wide, the row reaches 80, then 170. For the
     * third child positionX becomes 180 before the check, and 20 left is under 80, so it wraps:
     * maxPositionX becomes 180 and the new row holds 80.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        maxWidth = maxWidth - getPaddingLeft() - getPaddingRight();

        int positionX = 0;
        int positionY = 0;
        int lineHeight = 0;
        int maxPositionX = 0;

        boolean newLine = true;
        int lines = 1;
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            // measureChild subtracts this view's own padding from the specs before measuring each
            // child.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (newLine) {
                newLine = false;
            } else {
                positionX += wordMargin;
            }
            // The child fits if the room left on the row, after the word margin has been added, is
            // at least its measured width.
            if (maxWidth - positionX >= child.getMeasuredWidth()) {
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            } else {
                lines++;
                // Once the row count passes maxLines, the remaining children are neither measured
                // nor counted in the size.
                if (maxLines > 0 && lines > maxLines) {
                    break;
                }
                // The wrapped child now opens the new row, so the next child will get a word
                // margin before it.
                newLine = false;
                // The next row starts below the tallest child of the finished row plus lineMargin.
                positionY = positionY + lineMargin + lineHeight;
                maxPositionX = Math.max(maxPositionX, positionX);
                positionX = 0;
                lineHeight = child.getMeasuredHeight();
            }

            positionX += child.getMeasuredWidth();
        }

        // Height is the top of the last row plus its tallest child. Padding is added afterwards by
        // the resolve helpers.
        int width = Math.max(maxPositionX, positionX);
        int height = positionY + lineHeight;
        int usedWidth = resolveWidth(widthMeasureSpec, width);
        int usedHeight = resolveHeight(heightMeasureSpec, height);

        setMeasuredDimension(usedWidth, usedHeight);
    }

    /**
     * Under EXACTLY the parent's size is used as is. Otherwise the result is the content plus
     * horizontal padding, clamped to the spec size under AT_MOST and left unbounded under
     * UNSPECIFIED. The result is never below the suggested minimum width. Example: content 180
     * with padding 8 and 8 under AT_MOST 150 gives min(196, 150) = 150.
     */
    private int resolveWidth(int measureSpec, int contentWidth) {
        int result = contentWidth;

        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode != MeasureSpec.EXACTLY) {
            result = contentWidth + getPaddingLeft() + getPaddingRight();

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        } else {
            result = specSize;
        }
        result = Math.max(result, getSuggestedMinimumWidth());

        return result;
    }

    /**
     * Same rules as resolveWidth, using the vertical padding and the suggested minimum height.
     */
    private int resolveHeight(int measureSpec, int contentHeight) {
        int result = contentHeight;

        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode != MeasureSpec.EXACTLY) {
            result = contentHeight + getPaddingTop() + getPaddingBottom();

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        } else {
            result = specSize;
        }
        result = Math.max(result, getSuggestedMinimumHeight());

        return result;
    }

    /**
     * Places the children with the same wrapping rule as onMeasure, but tests against the final
     * width r - l minus both paddings and starts at the top-left padding corner. The word margin
     * is added after each child here, so the next fit test already includes it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int positionX = getPaddingLeft();
        int positionY = getPaddingTop();

        int maxWidth = r - l;

        int lineHeight = 0;
        int count = getChildCount();
        int lines = 1;
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            // Room left is the total width minus the current x position (which already includes
            // the left padding) and minus the right padding.
            if (maxWidth - positionX - getPaddingRight() >= child.getMeasuredWidth()) {
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            } else {
                lines++;
                if (maxLines > 0 && lines > maxLines) {
                    // Children after the maxLines cut get no layout call in this pass.
                    break;
                }
                positionX = getPaddingLeft();
                positionY = positionY + lineMargin + lineHeight;

                lineHeight = child.getMeasuredHeight();
            }

            child.layout(positionX, positionY, positionX + child.getMeasuredWidth(), positionY + child.getMeasuredHeight());

            positionX = positionX + child.getMeasuredWidth() + wordMargin;
        }
    }

    /**
     * Packs the parent's state and every style and selection setting into one Bundle. Text color
     * is saved only when set and each index list only when non-empty, so restore treats a missing
     * key as nothing to apply.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState());
        if(textColor != null){
            bundle.putParcelable(KEY_TEXT_COLOR_STATE, textColor);
        }
        bundle.putFloat(KEY_TEXT_SIZE_STATE, labelTextSize);
        // Saved in left, top, right, bottom order as four ints. Restore checks for length 4 before
        // using them.
        bundle.putIntArray(KEY_PADDING_STATE, new int[]{paddingLeft, paddingTop, paddingRight, paddingBottom});
        bundle.putInt(KEY_WORD_MARGIN_STATE, wordMargin);
        bundle.putInt(KEY_LINE_MARGIN_STATE, lineMargin);
        bundle.putInt(KEY_SELECT_TYPE_STATE, selectType.value);
        bundle.putInt(KEY_MAX_SELECT_STATE, maxSelect);
        bundle.putInt(KEY_MAX_LINES_STATE, maxLines);
        if(!selectLabels.isEmpty()){
            bundle.putIntegerArrayList(KEY_SELECT_LABELS_STATE, selectLabels);
        }
        if(!compulsory.isEmpty()){
            bundle.putIntegerArrayList(KEY_SELECT_COMPULSORY_STATE, compulsory);
        }
        return bundle;
    }

    /**
     * Replays the saved values through the public setters so existing labels are updated as well.
     * The order matters: setSelectType and setMaxSelect can clear the selection, and setCompulsory
     * acts only in MULTI mode. That is why the type and the cap are restored before the compulsory
     * and selected indexes.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER_STATE));
            ColorStateList textColor = bundle.getParcelable(KEY_TEXT_COLOR_STATE);
            if(textColor != null){
                setLabelTextColor(textColor);
            }
            setLabelTextSize(bundle.getFloat(KEY_TEXT_SIZE_STATE, labelTextSize));
            int[] padding = bundle.getIntArray(KEY_PADDING_STATE);
            if(padding != null && padding.length == 4){
                setLabelTextPadding(padding[0], padding[1], padding[2], padding[3]);
            }
            setWordMargin(bundle.getInt(KEY_WORD_MARGIN_STATE, wordMargin));
            setLineMargin(bundle.getInt(KEY_LINE_MARGIN_STATE, lineMargin));
            setSelectType(SelectType.get(bundle.getInt(KEY_SELECT_TYPE_STATE, selectType.value)));
            setMaxSelect(bundle.getInt(KEY_MAX_SELECT_STATE, maxSelect));
            setMaxLines(bundle.getInt(KEY_MAX_LINES_STATE, maxLines));

            List<Integer> compulsory = bundle.getIntegerArrayList(KEY_SELECT_COMPULSORY_STATE);
            if(compulsory != null && !compulsory.isEmpty()){
                setCompulsory(compulsory);
            }
            List<Integer> selects = bundle.getIntegerArrayList(KEY_SELECT_LABELS_STATE);
            if(selects != null && !selects.isEmpty()){
                int[] selectLabels = new int[selects.size()];
                for(int index = 0,size = selects.size();index < size;index++){
                    selectLabels[index] = selects.get(index);
                }
                setSelects(selectLabels);
            }
        } else{
            // Any other Parcelable is handed to the parent unchanged.
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * set Labels
     * @param list list
     */
    public void setLabels(List<String> list){
        // The default formatter shows each string with leading and trailing whitespace trimmed.
        setLabels(list, new LabelFormatter<String>() {
            @Override
            public CharSequence format(TextView label, int position, String data) {
                return data.trim();
            }
        });
    }

    /**
     * set Labels
     * @param list list
     * @param formater formater
     * @param <T> data type
     */
    public  <T> void setLabels(List<T> list, LabelFormatter<T> formater){
        // The selection is cleared while the old children still exist, so the change listener
        // hears a deselect for each previously selected label before the labels are removed.
        clearSelection();
        removeAllViews();
        labels.clear();
        // A null list leaves the view with no labels and no data.
        if(list != null) {
            labels.addAll(list);
            final int size = list.size();
            for(int index = 0;index < size;index++){
                addLabelView(list.get(index), index, formater);
            }
            refreshClickable();
        }

        // SINGLE_IRREVOCABLY keeps one label selected, so the first one is chosen. With no labels,
        // setSelects skips index 0 because it is out of range.
        if(selectType == SelectType.SINGLE_IRREVOCABLY){
            setSelects(0);
        }
    }

    /**
     * get label lists data
     * @param <T> data type
     * @return label lists data
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getLabels(){
        // Returns the internal list itself through an unchecked cast, with T chosen by the caller.
        return (List<T>)labels;
    }

    /**
     * Inflates one label, styles it from the current fields and adds it as a child. Tag R.id.qr
     * holds the data item and tag R.id.qs holds the index; both are read back by onClick,
     * setLabelSelected and getSelectLabelDatas.
     */
    private  <T> void addLabelView(T data, int position, LabelFormatter<T> formater) {
        final TextView child = (TextView) LayoutInflater.from(mContext).inflate(R.layout.em, null);
        child.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
        child.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        child.setTextColor(textColor == null ? ColorStateList.valueOf(Color.BLACK) : textColor);
        child.setBackgroundDrawable(labelBackground.getConstantState().newDrawable());
        // The index tag is the child's position in this view, which is what getChildAt expects in
        // the selection methods.
        child.setTag(R.id.qr, data);
        child.setTag(R.id.qs, position);
        child.setOnClickListener(this);
        addView(child);
        child.setText(formater.format(child, position, data));
    }

    /**
     * A label is clickable when either a click listener is set or selection is enabled. It is
     * called again whenever labels, the click listener or the select type change.
     */
    private void refreshClickable(){
        final int size = getChildCount();
        for(int index = 0;index < size;index++){
            TextView child = (TextView)getChildAt(index);
            boolean clickable = onLabelClickListener != null || selectType != SelectType.NONE;
            child.setClickable(clickable);
        }
    }

    /**
     * When the tapped label is selected, it is deselected unless the mode is SINGLE_IRREVOCABLY or
     * its index is compulsory. When it is unselected, the single modes clear everything and select
     * it, while MULTI selects it only while under maxSelect. The click listener then fires in
     * every mode, even when nothing changed.
     */
    @Override
    public void onClick(View v) {
        if(v instanceof TextView){
            final TextView tv = (TextView) v;

            if(selectType != SelectType.NONE) {
                if (tv.isSelected()) {
                    if (selectType != SelectType.SINGLE_IRREVOCABLY && !compulsory.contains(tv.getTag(R.id.qs))) {
                        setLabelSelected(tv, false);
                    }
                } else {
                    if (selectType == SelectType.SINGLE || selectType == SelectType.SINGLE_IRREVOCABLY) {
                        clearSelection();
                        setLabelSelected(tv, true);
                    } else if (selectType == SelectType.MULTI) {
                        // Example: with maxSelect 3 and 3 already selected the tap is ignored; a
                        // maxSelect of 0 or less never limits.
                        if(maxSelect <= 0 || maxSelect > selectLabels.size()){
                            setLabelSelected(tv, true);
                        }
                    }
                }
            }

            if(onLabelClickListener != null){
                onLabelClickListener.onLabelClick(tv, tv.getTag(R.id.qr), (Integer)tv.getTag(R.id.qs));
            }
        }
    }

    /**
     * 1.set label select status
     * 2.Call onSelectChangeListener listener
     * @param label Label
     * @param select select status
     */
    private void setLabelSelected(TextView label, boolean select){
        // Does nothing when the label is already in the requested state, so selectLabels never
        // gets duplicates and the listener fires only on real changes.
        if(label.isSelected() != select) {
            label.setSelected(select);
            if(select){
                selectLabels.add((Integer) label.getTag(R.id.qs));
            } else{
                // The Integer cast selects List.remove(Object), which removes the stored index
                // value rather than the element at that position.
                selectLabels.remove((Integer) label.getTag(R.id.qs));
            }
            if(onSelectChangeListener != null){
                onSelectChangeListener.onSelectChanged(label, label.getTag(R.id.qr), select, (Integer)label.getTag(R.id.qs));
            }
        }
    }

    /**
     * Deselects each child through setLabelSelected so listeners are told, then empties the list
     * outright.
     */
    private void clearSelection(){
        final int size = getChildCount();
        for(int index = 0;index < size;index++){
            TextView child = (TextView)getChildAt(index);
            setLabelSelected(child, false);
        }
        selectLabels.clear();
    }
    
    /**
     * set label select by position
     * @param positions positions
     */
    public void setSelects(List<Integer> positions){
        // A null list is ignored and leaves the selection as it was. Otherwise the list is unboxed
        // into an array for the varargs form.
        if(positions != null) {
            final int[] items = new int[positions.size()];
            for (int index = 0, size = items.length; index < size; index++) {
                items[index] = positions.get(index);
            }
            setSelects(items);
        }
    }
    
    /**
     * set labels select datas
     * @param positions positions
     */
    public void setSelects(int... positions){
        // Replaces the whole selection. The listed positions are selected in order up to the
        // mode's cap, then every other label is deselected. Nothing happens when selectType is
        // NONE.
        if(selectType != SelectType.NONE){
            final List<TextView> selects = new ArrayList<TextView>();
            final int count = getChildCount();
            // The single modes cap at 1, and MULTI caps at maxSelect, where 0 or less is
            // unlimited. Example: in MULTI with maxSelect 2, positions 4, 1, 7 over 8 labels
            // select 4 and 1 and stop, and then every other label, 7 included, is deselected.
            int max = (selectType == SelectType.SINGLE || selectType == SelectType.SINGLE_IRREVOCABLY) ? 1 : maxSelect;
            for (int position : positions) {
                // Positions at or beyond the child count are skipped.
                if (position < count) {
                    TextView child = (TextView) getChildAt(position);
                    // A position repeated in the arguments is selected and counted once.
                    if(!selects.contains(child)){
                        setLabelSelected(child, true);
                        selects.add(child);
                    }
                    if(max > 0 && selects.size() == max){
                        break;
                    }
                }
            }
            for (int index = 0; index < count; index++) {
                TextView child = (TextView) getChildAt(index);
                if (!selects.contains(child)) {
                    setLabelSelected(child, false);
                }
            }
        }
    }

    /**
     * set labels compulsory datas, it's selected will not be cancel
     * @param compulsory compulsory's datas
     */
    public void setCompulsory(List<Integer> compulsory){
        // Acts only in MULTI mode. The indexes are copied in, the selection is cleared, and the
        // compulsory indexes become the new selection, still capped by maxSelect through
        // setSelects.
        if(selectType == SelectType.MULTI && compulsory != null){
            this.compulsory.clear();
            this.compulsory.addAll(compulsory);
            clearSelection();
            setSelects(compulsory);
        }
    }
    
    /**
     * set labels compulsory datas, it's selected will not be cancel
     * @param compulsorys compulsorys compulsory's datas
     */
    public void setCompulsorys(int... compulsorys){
        if(selectType == SelectType.MULTI && compulsorys != null){
            List<Integer> datas = new ArrayList<>(compulsorys.length);
            for(int position : compulsorys){
                datas.add(position);
            }
            setCompulsory(datas);
        }
    }

    /**
     * get labels compulsory's posisions
     */
    public List<Integer> getCompulsory(){
        // Returns the live internal list, so editing it changes which labels onClick refuses to
        // deselect.
        return compulsory;
    }
    
    /**
     * get label select's position
     */
    public List<Integer> getSelectLabels(){
        // Live list of selected indexes in the order they were selected, not sorted.
        return selectLabels;
    }

    /**
     * get label select's datas
     */
    @SuppressWarnings("unchecked")
	public <T> List<T> getSelectLabelDatas(){
        // Maps each selected index back to its child's data tag, in selection order, and leaves
        // out labels whose data is null.
        final List<T> selects = new ArrayList<>();
        final int size = selectLabels.size();
        for(int index = 0;index < size;index++){
            View child = getChildAt(selectLabels.get(index));
            Object obj = child.getTag(R.id.qr);
            if(obj != null){
                selects.add((T)obj);
            }
        }
        return selects;
    }

    /**
     * Joins the texts of the selected labels in selection order, each followed by an underscore:
     * "A" then "B" gives "A_B_". An empty selection gives an empty string.
     */
    public String getSelectedLabs(){
        StringBuilder label = new StringBuilder();
        for(int i = 0; i < selectLabels.size(); i++){
            TextView tv = (TextView)getChildAt(selectLabels.get(i));
            label.append(tv.getText().toString());
            label.append("_");
        }
        return label.toString();
    }

    /**
     * set label's background
     * @param resId background res id
     */
    public void setLabelBackgroundResource(int resId){
        setLabelBackgroundDrawable(getResources().getDrawable(resId));
    }
    
    /**
     * set label's color
     * @param color background
     */
    public void setLabelBackgroundColor(int color){
        setLabelBackgroundDrawable(new ColorDrawable(color));
    }
    
    /**
     * set label's background
     * @param drawable background
     */
    public void setLabelBackgroundDrawable(Drawable drawable){
        // Stored as the template for labels created later, and each existing label gets a fresh
        // instance from its constant state.
        this.labelBackground = drawable;
        int size = getChildCount();
        for(int index = 0;index < size;index++){
            TextView child = (TextView) getChildAt(index);
            child.setBackgroundDrawable(labelBackground.getConstantState().newDrawable());
        }
    }

    /**
     * set label's text padding
     * @param left left
     * @param top top
     * @param right right
     * @param bottom bottom
     */
    public void setLabelTextPadding(int left, int top, int right, int bottom){
        // The loop is skipped when nothing changed. The values set the inner padding of each
        // label, not this view's padding.
        if(paddingLeft != left || paddingTop != top || paddingRight != right || paddingBottom != bottom){
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;
            final int size = getChildCount();
            for(int index = 0;index < size;index++){
                TextView child = (TextView) getChildAt(index);
                child.setPadding(left, top, right, bottom);
            }
        }
    }

    /**
     * get label padding left
     * @return left
     */
    public int getTextPaddingLeft(){
        return paddingLeft;
    }

    /**
     * get label padding top
     * @return top
     */
    public int getTextPaddingTop(){
        return paddingTop;
    }
    
    /**
     * get label padding right
     * @return right
     */
    public int getTextPaddingRight(){
        return paddingRight;
    }
    
    /**
     * get label padding bootom
     * @return bottom
     */
    public int getTextPaddingBottom(){
        return paddingBottom;
    }

    /**
     * set label text's size
     * @param textSize text's size,pixel unit
     */
    public void setLabelTextSize(float textSize){
        // Pixel units. Existing labels are updated only when the size actually changes.
        if(labelTextSize != textSize){
            labelTextSize = textSize;
            final int size = getChildCount();
            for(int index = 0;index < size;index++){
                TextView child = (TextView) getChildAt(index);
                child.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    /**
     * get label's text size
     * @return text'size,pixel unit
     */
    public float getLabelTextSize(){
        return labelTextSize;
    }
    
    /**
     * set label's text color
     * @param colorId color value
     */
    public void setLabelTextColor(int colorId){
        setLabelTextColor(ColorStateList.valueOf(colorId));
    }
    
    /**
     * set label's text color
     * @param color color
     */
    public void setLabelTextColor(ColorStateList color){
        // Unlike the other setters this always reapplies, and null resets every label to black.
        this.textColor = color;

        final int size = getChildCount();
        for(int index = 0;index < size;index++){
            TextView child = (TextView) getChildAt(index);
            child.setTextColor(textColor == null ? ColorStateList.valueOf(Color.BLACK) : textColor);
        }
    }

    /**
     * get label's text color
     * @return text's color
     */
    public ColorStateList getLabelTextColor(){
        return textColor;
    }

    /**
     * set line's space
     * @param margin line's space,pixel unit
     */
    public void setLineMargin(int margin){
        // Only the spacing between labels changes, so a new layout pass is enough and the children
        // are left alone.
        if(lineMargin != margin) {
            lineMargin = margin;
            requestLayout();
        }
    }
    
    /**
     * get line's space
     * @return space,pixel unit
     */
    public int getLineMargin(){
        return lineMargin;
    }
    
    /**
     * set word's space
     * @param margin word's space,pixel unit
     */
    public void setWordMargin(int margin){
        // Same as setLineMargin, for the horizontal gap inside a row.
        if(wordMargin != margin){
            wordMargin = margin;
            requestLayout();
        }
    }
    
    /**
     * get word's space
     * @return space,pixel unit
     */
    public int getWordMargin(){
        return wordMargin;
    }

    /**
     * set label select mode
     * @param selectType select mode, none means labels can't be selected
     */
    public void setSelectType(SelectType selectType){
        // Switching type clears the selection, selects the first label for SINGLE_IRREVOCABLY,
        // drops the compulsory indexes outside MULTI, and refreshes clickability, since NONE
        // without a click listener makes labels unclickable.
        if(this.selectType != selectType){
            this.selectType = selectType;
            clearSelection();
            if(this.selectType == SelectType.SINGLE_IRREVOCABLY){
                setSelects(0);
            }
            if(this.selectType != SelectType.MULTI){
                compulsory.clear();
            }
            refreshClickable();
        }
    }
    
    /**
     * get select mode
     * @return select mode
     */
    public SelectType getSelectType(){
        return selectType;
    }

    /**
     * set max select count,only for multl choice
     * @param maxSelect max count
     */
    public void setMaxSelect(int maxSelect) {
        // In MULTI mode a new cap clears the whole selection rather than trimming it.
        if (this.maxSelect != maxSelect) {
            this.maxSelect = maxSelect;
            if (selectType == SelectType.MULTI) {
                clearSelection();
            }
        }
    }
    
    /**
     * get max select count
     * @return max select count
     */
    public int getMaxSelect() {
        return maxSelect;
    }

    /**
     * set max display lines, 0 is display all
     * @param maxLines max display lines,0 is all
     */
    public void setMaxLines(int maxLines) {
        // The line cut is applied in both onMeasure and onLayout, so a new layout pass is
        // requested.
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            requestLayout();
        }
    }

    /**
     * get max display lines
     * @return max display lines
     */
    public int getMaxLines() {
        return maxLines;
    }
    
    /**
     * set on label select listener,when you click labels
     * @param listener listener
     */
    public void setOnLabelClickListener(OnLabelClickListener listener){
        // A click listener on its own makes labels clickable, so clickability is refreshed here.
        this.onLabelClickListener = listener;
        refreshClickable();
    }

    /**
     * set on label select cahnge listener
     * @param listener listener
     */
    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener){
        // Fired from setLabelSelected, so it also reports changes made by setSelects,
        // clearSelection, setLabels and setSelectType, not only clicks.
        this.onSelectChangeListener = listener;
    }

    /**
     * Converts scaled pixels to pixels with the display metrics and truncates to int. Example:
     * 14sp at a scaled density of 2.0 gives 28.
     */
    public static int spToPx(Context context, float sp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
