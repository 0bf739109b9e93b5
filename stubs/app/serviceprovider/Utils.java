/*
 * Stand-in for the maker's ad and engine library (app.serviceprovider.Utils), which cannot be had:
 * more apps searches the store, feedback opens a mail, share sends the app's store link.
 */
package app.serviceprovider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    public void moreApps(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=" + Uri.encode(label(context).toString()))));
    }

    public void sendFeedback(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + label(context)));
    }

    public void shareUrl(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, label(context))
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
    }

    private CharSequence label(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }
}
