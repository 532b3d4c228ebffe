/*
 * Shows the update text from an UpdateInfo in a dialog that cannot be cancelled. Its button
 * dismisses the dialog and hands updateUrl to IntentLauncher.openStore. Its close icon dismisses
 * the dialog and also ends the app when the update type is 3. Updater creates and shows it.
 */
package com.transsion.updater;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.utils.IntentLauncher;
import com.transsion.updater.ResourceIds.LayoutIds;
import com.transsion.updater.ResourceIds.StyleIds;
import com.transsion.updater.ResourceIds.ViewIds;

public class UpdateDialog extends Dialog {
    private UpdateInfo updateInfo;
    public UpdateDialog(Context context, UpdateInfo info) {
        super(context, StyleIds.UpdateDialogStyle);
        updateInfo = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before any view work, so a dialog built without info fails on its first
        // show rather than on a button press.
        if(updateInfo == null) {
            throw new IllegalArgumentException("update info cant be null");
        }
        setContentView(LayoutIds.layout_update_dialog);
        TextView ok = (TextView)findViewById(ViewIds.tv_update_dialog_content);
        Button btn = (Button)findViewById(ViewIds.btn_update_do);
        ImageView ivclose = (ImageView)findViewById(ViewIds.iv_close);
        btn.setVisibility(View.VISIBLE);
        if(updateInfo.getUpdateType() == 2) {
            btn.setVisibility(View.VISIBLE);
        }
        // Back presses and outside touches cannot dismiss it, which leaves the button and the
        // close icon as the only ways out.
        setCancelable(false);
        // The content is parsed as HTML, so markup in the remote text is rendered rather than
        // shown literally.
        ok.setText(Html.fromHtml(updateInfo.getUpdateContent()));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateDialog.this.dismiss();
                // Falls back to an empty URL if no info is held.
                String url = "";
                if (updateInfo != null) {
                    url = updateInfo.getUpdateUrl();
                }

                IntentLauncher.openStore(getContext(), url);
            }
        });

        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateDialog.this.dismiss();
                // compulsory update: closing the dialog quits the app
                if(updateInfo.getUpdateType() == 3) {
                    // The view's context is unwrapped once to reach the activity. If that cast
                    // fails, the exception is swallowed and only the dismiss takes effect.
                    try{
                        ((Activity)((ContextThemeWrapper)(view.getContext())).getBaseContext()).finish();
                        System.exit(0);
                    } catch(Exception ignore) {}
                }
            }
        });
    }
}
