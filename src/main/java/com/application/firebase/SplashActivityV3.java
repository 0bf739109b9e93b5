package com.application.firebase;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.adshandler.AHandler;
import app.adshandler.PromptHander;
import app.fcm.MapperUtils;
import app.serviceprovider.Utils;

import com.application.filemanager.custom.systembackup.AppPreference;
import com.application.filemanager.folders.MeFragment;
import com.rennelia.filemanager.MainActivityLauncher;
import com.rennelia.filemanager.R;

/**
 * The launcher: applies the stored language, opens the main screen and closes. A key forwarded by
 * MapperActivity under MapperUtils.keyValue also runs its action (feedback, rate, share or remove
 * ads).
 */
public class SplashActivityV3 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored language applies before any screen loads its resources.
        MeFragment.setLaunguage(this, AppPreference.getInstance(this).getAppLanguage());
        String value = getIntent().getStringExtra(MapperUtils.keyValue);
        if (MapperUtils.gcmRemoveAds.equalsIgnoreCase(value)) {
            // The prompt lives in this window, so the main screen opens once it is closed.
            new AHandler().showRemoveAdsPrompt(this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    openMain();
                }
            });
            return;
        }
        openMain();
        // Started after the main screen, so the action shows on top of it.
        if (MapperUtils.gcmFeedbackApp.equalsIgnoreCase(value)) {
            new Utils().sendFeedback(this);
        } else if (MapperUtils.gcmRateApp.equalsIgnoreCase(value)) {
            new PromptHander().ratee(this, getResources().getDrawable(R.drawable.app_icon_main), false);
        } else if (MapperUtils.gcmShareApp.equalsIgnoreCase(value)) {
            new Utils().shareUrl(this);
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivityLauncher.class));
        finish();
    }
}
