/*
 * A transparent routing activity reads one string extra from its launching intent and compares it,
 * ignoring case, against MapperUtils keys. It then closes itself and starts the matching screen.
 * Most keys lead to MainActivityLauncher after AppPreference flags are written: the home or more
 * flag, and for content-category keys also the key itself through setMapperCall. Feedback, rate,
 * share and remove-ads keys are passed on to SplashActivityV3 with the same extra. A missing key,
 * an unknown key or an exception during routing sends the user to SplashActivityV3. The static
 * callBackupPage opens AllBackupActivity from any Context.
 */
package com.application.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import app.adshandler.AHandler;
import app.fcm.MapperUtils;
import app.serviceprovider.Utils;

import com.application.filemanager.custom.appbackup.AppBackupActivity;
import com.application.filemanager.custom.systembackup.AllBackupActivity;
import com.application.filemanager.custom.systembackup.AppPreference;
import com.rennelia.filemanager.MainActivityLauncher;

/*
 * Redirects to a different activity based on the key value passed inside the launching intent.
 * */
public class MapperActivity extends Activity {

    Intent intent;
    /**
     * The starting blank is overwritten in onCreate, and getStringExtra returns null when the
     * extra is absent.
     */
    private String value = " ";
    private AHandler aHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window background is transparent, so the activity shows nothing of its own while it
        // forwards.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        aHandler = new AHandler();
        // This runs on every launch, before the key is read, whatever route is taken afterwards.
        aHandler.v2CallOnBGLaunch(this);

        intent = getIntent();
        // A null result skips the whole chain and lands in the else branch that opens the splash
        // screen.
        value = intent.getStringExtra(MapperUtils.keyValue);
        System.out.println("0643 key value " + value);

        try {
            if (value != null) {
                // Matching ignores case, and the first matching branch wins, so changing the order
                // of branches changes routing only if two keys are equal apart from case.
                if (value.equalsIgnoreCase(MapperUtils.LAUNCH_SPLASH)) {

                    // finish() only schedules the close, and the activity's Context stays usable
                    // until it is destroyed, so calling startActivity after it still works.
                    finish();
                    startActivity(new Intent(this,SplashActivityV3.class));

                } else if (value.equalsIgnoreCase(MapperUtils.gcmAppLaunch)) {

                    finish();
                    startActivity(new Intent(this, MainActivityLauncher.class));

                } else if (value.equalsIgnoreCase(MapperUtils.gcmMoreApp)) {
                    finish();
                    // No screen is started here; Utils.moreApps gets this activity as its context.
                    new Utils().moreApps(this);

                } else if (value.equalsIgnoreCase(MapperUtils.gcmFeedbackApp)) {
                    finish();
                    // Feedback, rate, share and remove-ads are not handled in this class; each key
                    // is re-sent to the splash screen through launchAppWithMapper.
                    launchAppWithMapper(MapperUtils.gcmFeedbackApp);
                }  else if (value.equalsIgnoreCase(MapperUtils.gcmRateApp)) {
                    finish();
                    launchAppWithMapper(MapperUtils.gcmRateApp);
                }else if (value.equalsIgnoreCase(MapperUtils.gcmShareApp)) {
                    finish();
                    launchAppWithMapper(MapperUtils.gcmShareApp);
                }  else if (value.equalsIgnoreCase(MapperUtils.gcmRemoveAds)) {
                    finish();
                    launchAppWithMapper(MapperUtils.gcmRemoveAds);
                  }
                else if (value.equalsIgnoreCase(MapperUtils.DL_OS_Update)) {
                    // The device-info settings screen may not be available on a device; the inner
                    // catch then opens the main launcher instead of falling to the outer splash
                    // fallback.
                    try {
                        finish();
                        startActivity(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    }
                }  else if (value.equalsIgnoreCase(MapperUtils.HOME)) {
                    try {
                        finish();
                        // The flag is written before the launcher is started.
                        AppPreference.setHomeFragment(true,this);
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    }
                }
                else if (value.equalsIgnoreCase(MapperUtils.MORE)) {
                    try {
                        finish();
                        // Same pattern as HOME, but with setMoreFragment instead of setHomeFragment.
                        AppPreference.setMoreFragment(true,this);
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    }
                }
                else if (value.equalsIgnoreCase(MapperUtils.APP_BACKUP)) {
                    try {
                        finish();
                        // App backup is the only branch that opens a feature screen directly
                        // without writing any preference first.
                        startActivity(new Intent(this , AppBackupActivity.class));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    }
                }
                else if (value.equalsIgnoreCase(MapperUtils.IMAGES)) {
                    try {
                        finish();
                        // Content-category branches all share this shape: home flag, then the key
                        // itself stored with setMapperCall, then the launcher. For example, value
                        // equal to MapperUtils.IMAGES stores IMAGES and the home flag, and then
                        // opens MainActivityLauncher.
                        AppPreference.setHomeFragment(true,this);
                        AppPreference.setMapperCall(MapperUtils.IMAGES,this);
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    }
                }
                else if (value.equalsIgnoreCase(MapperUtils.VIDEOS)) {
                    try {
                        finish();
                        AppPreference.setHomeFragment(true,this);
                        // This follows the same shape, storing the VIDEOS key.
                        AppPreference.setMapperCall(MapperUtils.VIDEOS,this);
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    }
                }
                else if (value.equalsIgnoreCase(MapperUtils.MUSICS)) {
                    try {
                        finish();
                        AppPreference.setHomeFragment(true,this);
                        // This follows the same shape, storing the MUSICS key.
                        AppPreference.setMapperCall(MapperUtils.MUSICS,this);
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    }
                }
                else if (value.equalsIgnoreCase(MapperUtils.APPS)) {
                    try {
                        finish();
                        AppPreference.setHomeFragment(true,this);
                        // This follows the same shape, storing the APPS key.
                        AppPreference.setMapperCall(MapperUtils.APPS,this);
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    }
                }
                else if (value.equalsIgnoreCase(MapperUtils.WHATSAPP)) {
                    try {
                        finish();
                        AppPreference.setHomeFragment(true,this);
                        // This follows the same shape, storing the WHATSAPP key.
                        AppPreference.setMapperCall(MapperUtils.WHATSAPP,this);
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    }
                }
                else if (value.equalsIgnoreCase(MapperUtils.DOWNLOAD)) {
                    try {
                        finish();
                        AppPreference.setHomeFragment(true,this);
                        // This follows the same shape, storing the DOWNLOAD key.
                        AppPreference.setMapperCall(MapperUtils.DOWNLOAD,this);
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    }
                }
                else if (value.equalsIgnoreCase(MapperUtils.PDF)) {
                    try {
                        finish();
                        AppPreference.setHomeFragment(true,this);
                        // This follows the same shape, storing the PDF key.
                        AppPreference.setMapperCall(MapperUtils.PDF,this);
                        startActivity(new Intent(this,MainActivityLauncher.class));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    }
                }
                else if (value.equalsIgnoreCase(MapperUtils.DOCUMENT)) {
                    try {
                        finish();
                        AppPreference.setHomeFragment(true,this);
                        // This follows the same shape, storing the DOCUMENT key.
                        AppPreference.setMapperCall(MapperUtils.DOCUMENT,this);
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    }
                }
                else if (value.equalsIgnoreCase(MapperUtils.COMPRESS)) {
                    try {
                        finish();
                        AppPreference.setHomeFragment(true,this);
                        // This is the last content-category key; the next branch catches anything
                        // unmatched.
                        AppPreference.setMapperCall(MapperUtils.COMPRESS,this);
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, MainActivityLauncher.class));
                    }
                }
                else {
                    // A non-null key that matches nothing above opens the splash screen, the same
                    // as a missing key.
                    finish();
                    startActivity(new Intent(this,  SplashActivityV3.class));
                }
            } else {
                // This is reached when the launching intent carries no key extra at all.
                finish();
                startActivity(new Intent(this,  SplashActivityV3.class));
            }
        }catch (Exception e){
            finish();
            startActivity(new Intent(this, SplashActivityV3.class));
        }

    }

    /**
     * Other code can open the backup list without an Activity instance. The int parameter name is
     * stored under the extra key "nameid", next to "title" and "id".
     */
    public static void callBackupPage(Context context, int name, int id, String title) {

        System.out.println(">>> sms details backup 1458");

        Intent intent = new Intent(context, AllBackupActivity.class);
        System.out.println(">>> sms details backup 1459");
        intent.putExtra("title", title);
        intent.putExtra("nameid", name);
        intent.putExtra("id", id);

        System.out.println(">>> sms details backup 1460");

        context.startActivity(intent);

    }

    /**
     * The key is put back under the same MapperUtils.keyValue extra name that onCreate reads, and
     * is sent to SplashActivityV3 rather than handled here.
     */
    private void launchAppWithMapper(String value) {

        startActivity(new Intent(this, SplashActivityV3.class).putExtra(MapperUtils.keyValue, value));
    }
}
