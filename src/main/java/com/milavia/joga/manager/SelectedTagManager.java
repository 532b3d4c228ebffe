/*
 * Keeps the selected tag strings in one shared, lazily created instance. selectSingle keeps a
 * single choice, toggleTag allows up to 9 and isSelected checks membership. mode is only stored
 * and returned here.
 */
package com.milavia.joga.manager;

import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.application.TRApplication;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中标签管理
 */

public class SelectedTagManager {

    private volatile static SelectedTagManager instance;

    private List<String> selectedTags = new ArrayList<>();
    private int mode = 0;

    private SelectedTagManager() {

    }


    public static SelectedTagManager getInstance() {
        if (instance == null) {
            synchronized (SelectedTagManager.class) {
                if (instance == null) {
                    instance = new SelectedTagManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取选中的标签列表
     */
    public List<String> getSelectedTags() {
        // Returns the list itself rather than a copy, so changes made by a caller alter the
        // selection.
        return selectedTags;
    }


    /**
     * 选择单个，删除其它；已选中时取消选中
     */
    public boolean selectSingle(String tag) {
        //1.判断是否在选中列表
        if (selectedTags.contains(tag)) {
            // Choosing an already selected tag removes just that tag. Otherwise the whole list is
            // cleared first, so this path leaves at most one tag.
            return selectedTags.remove(tag);
        } else {
            clearSelected();
            return selectedTags.add(tag);
        }
    }

    /**
     * 标签状态切换
     *
     * @param tag
     * @return 是否修改了选中列表：达到上限无法添加时返回false
     */
    public boolean toggleTag(String tag) {
        if (selectedTags.contains(tag)) {
            return selectedTags.remove(tag);
        } else {
            //最多添加9个标签
            if (selectedTags.size() >= 9) {
                ToastUtils.showToastRes(TRApplication.getInstance(), R.string.h5);
                return false;
            } else {
                return selectedTags.add(tag);
            }
        }
    }

    /**
     * 是否选中
     */
    public boolean isSelected(String tag) {
        return selectedTags.contains(tag);
    }

    /**
     * 清除选中状态
     */
    private void clearSelected() {
        selectedTags.clear();
    }


    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
