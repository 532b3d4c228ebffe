/*
 * Shows a list of image folders in a popup as wide as the screen. The constructor stores the
 * context and folder list. setupList then inflates the layout and connects a vertical RecyclerView
 * to a FolderAdapter, and setupPopup sets the window's size and makes a touch outside it close the
 * popup. Callers reach the adapter through getFolderAdapter.
 */
package com.milavia.joga.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.milavia.components.entry.TRImageFolderEntry;
import com.milavia.joga.adapter.FolderAdapter;
import com.funny.joga.R;

import java.util.List;

/**
 * 文件目录列表PopupWindow
 */

public class FolderPopupWindow extends PopupWindow {

    private List<TRImageFolderEntry> folders;
    private Context context;


    private RecyclerView folderList;
    private FolderAdapter folderAdapter;


    public FolderPopupWindow(Context context, List<TRImageFolderEntry> folders) {
        // Both fields must be set before setupList runs, because it inflates with the context and
        // hands the list to the adapter.
        this.context = context;
        this.folders = folders;
        setupList();
    }

    private void setupList() {
        View view = LayoutInflater.from(context).inflate(R.layout.fo, null);

        folderList = (RecyclerView) view.findViewById(R.id.oh);
        folderList.setLayoutManager(new LinearLayoutManager(context));
        folderAdapter = new FolderAdapter(context, folders);
        folderList.setAdapter(folderAdapter);

        setupPopup(view);
    }

    private void setupPopup(View view) {
        setContentView(view);
        // Width comes from the default display's metrics, e.g. 1080 px on a 1080x1920 screen.
        // Height is a fixed dimension resource.
        setWidth(getScreenSize(context)[0]);
        setHeight(context.getResources().getDimensionPixelOffset(R.dimen.fn));

        // Outside touch plus focus lets the popup receive ACTION_OUTSIDE events and take key input
        // while it is shown.
        setOutsideTouchable(true);
        setFocusable(true);

        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                }
                // Returning false leaves the event unconsumed, so the window's normal touch
                // handling still runs after any dismiss.
                return false;
            }
        });

    }


    /**
     * Returns {width, height} in pixels; only index 0 is read here.
     */
    private static int[] getScreenSize(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int[] wh = {screenWidth, screenHeight};
        return wh;
    }

    public FolderAdapter getFolderAdapter() {
        return folderAdapter;
    }
}
