/*
 * Lists the language names from a string array in a grid. Tapping one stores its list position as
 * the language index, then restarts the main activity in a fresh task and kills the current
 * process, so every activity is recreated with the new locale applied in
 * TRBaseActivity.attachBaseContext.
 */
package com.milavia.joga.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.utils.PreferenceStore;
import com.milavia.joga.adapter.PlayerTagAdapter;
import com.milavia.joga.stats.event.SettingStats;
import com.milavia.joga.helper.LocaleHelper;
import com.milavia.joga.view.TRRefreshRecycleView;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 语言设置界面
 */

public class TRChangeLanguageActivity extends TRBaseActivity implements View.OnClickListener {


    private TextView titleText;
    private ImageView backButton;
    private List<String> languages = new ArrayList<>();
    private TRRefreshRecycleView recyclerView;
    private PlayerTagAdapter languageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc);
        // List order matters: the stored language value is the position in this array.
        languages.addAll(Arrays.asList(getResources().getStringArray(R.array.a)));
        initTitleBar();
        initLanguageList();
    }

    private void initTitleBar() {
        backButton =  findViewById(R.id.hr);
        backButton.setOnClickListener(this);
        titleText =  findViewById(R.id.ut);
        titleText.setText(getText(R.string.gh));
    }

    private void initLanguageList()
    {
        recyclerView = findViewById(R.id.og);
        recyclerView.setRefreshEnable(false);
        recyclerView.setGirdType(true);
        languageAdapter = PlayerTagAdapter.create(this);
        languageAdapter.setItems(languages);
        // Item clicks come back to onClick carrying the item view's id.
        languageAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(languageAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.hr:
                finish();
                break;
            case R.id.c8:
                // The item view's tag must hold an Integer position; the cast unboxes it.
                int position = (int) v.getTag();
                switchLanguage(position);
                break;
        }
    }

    public void switchLanguage(int position) {
        SettingStats.trackLanguage(languages.get(position));
        Resources resource = getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        Configuration config = resource.getConfiguration();
        config.locale = LocaleHelper.toLocale(PreferenceStore.getLanguage());
        resource.updateConfiguration(config,dm);
        // Persisted before the restart so the new process reads it.
        PreferenceStore.setLanguage(position);
        Intent i = new Intent(this, TRMainActivity.class);
        // Clearing the task removes this activity and everything below it, so the main activity
        // starts alone.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        // Ends the process so no screen keeps resources in the old language.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
