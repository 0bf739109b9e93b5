/*
 * Stand-in for the maker's ad and engine library (app.adshandler.PromptHander), which cannot be
 * had: rating opens this app's store page.
 */
package app.adshandler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class PromptHander {

    public void ratee(Activity activity, Drawable icon, boolean isFinish) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
