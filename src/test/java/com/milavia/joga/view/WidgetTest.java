/*
 * Builds the app's custom widgets inside a plain Activity and drives them the way a user would,
 * with taps, touches, double taps and clock advances. The checks look only at their visible state
 * and their callbacks. `layout` attaches a view as the content, measures it at exactly 1080×1920
 * and lays it out, and runs the main looper before and after. Child positions, view holders and
 * heights exist only after that step, so tests call it again after changing content. `find`
 * searches a view tree depth-first for a TextView with a given text. setUp calls DataLayer.start()
 * and creates a new Activity before every test.
 */
package com.milavia.joga.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.funny.joga.R;
import com.milavia.components.DataLayer;
import com.milavia.components.entry.TRReportEntry;
import com.milavia.joga.AppDriver;
import com.milavia.joga.adapter.ReportAdapter;
import com.milavia.joga.view.banner.BannerView;
import com.milavia.joga.view.banner.a.BannerHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list, label, rating and banner widgets the screens are built from. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Activity activity;

    @Before
    public void setUp() {
        DataLayer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Idling before measuring runs work queued by attaching the view. Idling after layout runs
     * work posted during layout, such as holders bound or heights set from a post.
     */
    private void layout(View view) {
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * contentEquals compares against any CharSequence, including styled text; the first match in
     * child order wins and null means no match.
     */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aListShowsItsRowsAndTheLoadMoreFooterFollowsThePageState() {
        TRRefreshRecycleView list = new TRRefreshRecycleView(activity);
        ReportAdapter adapter = new ReportAdapter(activity);
        // Two reasons are parsed from a response body, so the adapter holds real entries rather
        // than mocks.
        List<TRReportEntry.DataBean> reasons = new Gson().fromJson(
                "{\"code\":1000,\"data\":[{\"typeId\":1,\"content\":\"Spam\"},{\"typeId\":2,\"content\":\"Other\"}]}",
                TRReportEntry.class).getData();
        adapter.setReports(reasons);
        list.setLoadMoreEnable(true);
        list.setAdapter((RecyclerView.Adapter) adapter);
        layout(list);

        // Two rows plus one footer make three items, and the footer takes the last position, 2.
        assertEquals("two rows and the footer", 3, adapter.getItemCount());
        assertTrue(adapter.isFooter(2));
        assertTrue(find(list, "Spam") != null);

        // After this call the footer must show the no-more text; the second layout binds the
        // holder at position 2 so its view can be read.
        list.setLoadMoreComplete(true, 3);
        layout(list);
        RecyclerView rows = (RecyclerView) list.getScrollView();
        TextView footer = rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvMore);
        assertEquals(activity.getString(R.string.loadmore_no_more), footer.getText().toString());

        list.setLoadMoreEnable(false);
        // Turning load-more off drops the footer, leaving only the two rows.
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void labelsSelectOneAtATimeOrManyUpToTheLimit() {
        // An empty attribute set built by Robolectric meets the constructor that needs one.
        TRLabelsView labels = new TRLabelsView(activity, Robolectric.buildAttributeSet().build());
        labels.setLabels(Arrays.asList("Funny", "Animals", "City"));
        layout(labels);

        labels.setSelectType(TRLabelsView.SelectType.SINGLE);
        AppDriver.tap(labels.getChildAt(0));
        AppDriver.tap(labels.getChildAt(1));
        // In single mode the second tap replaces the first, so only index 1 remains.
        assertEquals(Arrays.asList(1), labels.getSelectLabels());

        labels.setSelectType(TRLabelsView.SelectType.MULTI);
        labels.setMaxSelect(2);
        AppDriver.tap(labels.getChildAt(0));
        AppDriver.tap(labels.getChildAt(2));
        // Two taps with a limit of two must both count as selected.
        assertEquals(2, labels.getSelectLabels().size());

        labels.setSelectType(TRLabelsView.SelectType.NONE);
        AppDriver.tap(labels.getChildAt(2));
        // After switching to NONE and tapping again, no label is selected.
        assertTrue(labels.getSelectLabels().isEmpty());
    }

    @Test
    public void touchingAStarRatesUpToIt() {
        View prompt = android.view.LayoutInflater.from(activity).inflate(R.layout.cz, null);
        // Inflating R.layout.cz gives a tree whose R.id.n6 view is used as the TRRatingBar.
        TRRatingBar bar = prompt.findViewById(R.id.n6);
        final int[] rating = {0};
        bar.setOnRatingChangeListener(position -> rating[0] = position);
        layout(prompt);

        AppDriver.touch(bar.getChildAt(2));

        // Touching child 2 must report rating 3, so positions reach the listener counted from 1.
        assertEquals(3, rating[0]);
    }

    @Test
    public void bannersTurnByThemselvesAndReportTheTappedPage() throws Exception {
        BannerView banner = new BannerView(activity);
        final List<Integer> taps = new ArrayList<>();
        banner.setBannerPageClickListener((view, position) -> taps.add(position));
        // Three data items get a holder each; every page is a plain TextView, since the test
        // checks paging and taps, not page content.
        banner.setPages(Arrays.asList("a", "b", "c"), () -> new BannerHolder<String>() {
            @Override
            public View createView(android.content.Context context) {
                TextView page = new TextView(context);
                page.setText("page");
                return page;
            }

            @Override
            public void bindView(android.content.Context context, int position, String data) {
            }
        });
        layout(banner);
        // The pager is a private field, so it is read by reflection to check the current page.
        Field pagerField = BannerView.class.getDeclaredField("pager");
        pagerField.setAccessible(true);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) pagerField.get(banner);

        banner.startAutoPlay();
        // Advancing the clock 3100 ms must turn exactly one page, from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, pager.getCurrentItem());
        banner.stopAutoPlay();
        // After stopAutoPlay, another 6100 ms of clock must leave the page at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertEquals(1, pager.getCurrentItem());

        // Laying out again gives the page views a size, since the tap lands at the view's center.
        layout(banner);
        AppDriver.tap(pager.getChildAt(0));
        assertFalse(taps.isEmpty());
    }

    private static MotionEvent tap(View v, int action, long downTime, long time) {
        // Builds the event at the view's center with no meta state; a zero-size view gets its
        // event at (0, 0).
        return MotionEvent.obtain(downTime, time, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
    }

    @Test
    public void aDoubleTapZoomsAPhotoStepByStepAndBackWithinItsLimits() {
        com.milavia.joga.view.photodraweeview.TRPhotoDraweeView photo =
                new com.milavia.joga.view.photodraweeview.TRPhotoDraweeView(activity);
        layout(photo);
        // Dimensions are set after layout so the scales below are worked out for a laid-out view.
        photo.setImageDimensions(400, 300);
        float[] expected = {photo.getMediumScale(), photo.getMaximumScale(), photo.getMinimumScale()};
        // Each pass is a full double tap, two down/up pairs 100 ms apart with each up 30 ms after
        // its down. The scale must step medium, then maximum, then back to minimum.
        for (float scale : expected) {
            long t = SystemClock.uptimeMillis();
            photo.dispatchTouchEvent(tap(photo, MotionEvent.ACTION_DOWN, t, t));
            photo.dispatchTouchEvent(tap(photo, MotionEvent.ACTION_UP, t, t + 30));
            photo.dispatchTouchEvent(tap(photo, MotionEvent.ACTION_DOWN, t + 100, t + 100));
            photo.dispatchTouchEvent(tap(photo, MotionEvent.ACTION_UP, t + 100, t + 130));
            // One second of clock lets the zoom animation finish before its scale is read, within
            // 0.01.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(scale, photo.getScale(), 0.01f);
        }
    }

    @Test
    public void aLongTextFoldsToItsLinesAndTheToggleUnfoldsAndFoldsIt() {
        View row = android.view.LayoutInflater.from(activity).inflate(R.layout.dh, null);
        ExpandableTextView text = row.findViewById(R.id.ms);
        layout(row);
        text.setMaxLines(2);
        text.setExpandEnable(true);
        // Six lines against a limit of two, so the text has to fold.
        text.setText("one\ntwo\nthree\nfour\nfive\nsix");
        boolean[] unfolded = new boolean[1];
        text.setExpandListener(new ExpandableTextView.ExpandListener() {
            @Override
            public void onStateChanged(TextView view, boolean isExpand) {
                unfolded[0] = isExpand;
            }

            @Override
            public void onToggleClick(View v) {
            }
        });
        layout(row);
        TextView content = text.findViewById(R.id.f6);
        int folded = content.getHeight();
        // The folded height must be two line heights, within half a line.
        assertEquals(content.getLineHeight() * 2, folded, content.getLineHeight() / 2);
        assertEquals(View.VISIBLE, text.findViewById(R.id.f3).getVisibility());

        // Tapping R.id.f4 toggles the text; the clock advance and layout let the new height settle
        // before it is read.
        AppDriver.tap(text.findViewById(R.id.f4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout(row);
        assertTrue(unfolded[0]);
        // Unfolded, all six lines show, within one line height.
        assertEquals(content.getLineHeight() * 6, content.getHeight(), content.getLineHeight());

        AppDriver.tap(text.findViewById(R.id.f4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout(row);
        assertFalse(unfolded[0]);
        // Folding again must restore exactly the first folded height.
        assertEquals(folded, content.getHeight());
        assertEquals(View.VISIBLE, text.findViewById(R.id.f3).getVisibility());
    }
}
