/*
 * Shows the installed app version next to the latest known version and offers an update button
 * when they differ. onCreate stores the installed version name in AppState.currentVersion and
 * strips the version prefix from AppState.latestVersion for display. It then sets the button's
 * text, colour and enabled state. A press on it opens AppState.updateUrl in a viewer and closes
 * the screen.
 */
package com.TelsaTo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.TelsaTo.utility.AppState;

public class ViewVersion extends BaseActivity implements View.OnClickListener {

    Button updateButton;
    TextView stateVersionText;
    TextView newVersionText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The check uses the unstripped latestVersion, and a match returns without closing
                // the screen.
                if (AppState.currentVersion.equals(AppState.latestVersion)) return;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.updateUrl)));
                // falls through: the screen closes after opening the update page
            case R.id.btn_back:
            case R.id.tv_login_manager:
                finishActivities(RESULT_OK);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_version);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_login_manager).setOnClickListener(this);

        stateVersionText = (TextView) findViewById(R.id.tv_stateVersion);
        newVersionText = (TextView) findViewById(R.id.tv_newVersion);

        updateButton = (Button) findViewById(R.id.btn_ok);
        updateButton.setOnClickListener(this);

        try {
            // Flags 0 request basic package info; if the package can't be found, defaultVersion is
            // shown instead.
            AppState.currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            AppState.currentVersion = AppState.defaultVersion;
        }

        stateVersionText.setText(AppState.currentVersion);

        String newVersion = AppState.latestVersion;
        try {
            // When latestVersion starts with versionPrefix, its first three characters are cut;
            // any exception leaves newVersion as the raw latestVersion.
            if (newVersion.indexOf(AppState.versionPrefix) != -1 && AppState.latestVersion.indexOf(AppState.versionPrefix) == 0) {
                newVersion = AppState.latestVersion.substring(3, AppState.latestVersion.length());

            }
        } catch (Exception e) {

        }

        newVersionText.setText(newVersion);

        // Matching versions disable the button with dark grey text; otherwise it is enabled with
        // white text, and setTextSize(13) is in sp.
        if (AppState.currentVersion.equals(newVersion)) {
            updateButton.setText(getString(R.string.state_new_version));
            updateButton.setTextColor(Color.parseColor("#373737"));
            updateButton.setTextSize(13);
            updateButton.setEnabled(false);
        } else {
            updateButton.setText(getString(R.string.new_version_update));
            updateButton.setTextColor(Color.parseColor("#ffffff"));
            updateButton.setTextSize(13);
            updateButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishActivities(RESULT_OK);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
