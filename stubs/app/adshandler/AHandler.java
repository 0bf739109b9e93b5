/*
 * Stand-in for the maker's ad and engine library (app.adshandler.AHandler), which cannot be had.
 * No ads are loaded: the ad slots get empty views, full-screen ads do nothing, the remove-ads
 * billing prompt answers unpaid and About shows the app's name and version.
 */
package app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;

public class AHandler {

    public void v2CallonAppLaunch(Activity activity) {
    }

    public void v2CallOnBGLaunch(Activity activity) {
    }

    public View getBannerHeader(Activity activity) {
        return new LinearLayout(activity);
    }

    public View showNativeLarge(Activity activity) {
        return new LinearLayout(activity);
    }

    public void showFullAds(Activity activity, boolean isFromOtherScreen) {
    }

    /**
     * No purchase can be made here, so the prompt answers unpaid. The dialog is returned so a
     * caller can act once it is closed.
     */
    public AlertDialog showRemoveAdsPrompt(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle("Remove Ads")
                .setMessage("Removing ads is not available: the purchase cannot be made.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showAboutUs(Activity activity) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage("Version " + version)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
