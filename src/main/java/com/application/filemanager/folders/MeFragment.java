package com.application.filemanager.folders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.adshandler.AHandler;
import app.adshandler.PromptHander;
import app.serviceprovider.Utils;

import com.application.filemanager.custom.appbackup.AppBackupActivity;
import com.application.filemanager.custom.systembackup.AppPreference;
import com.application.filemanager.custom.systembackup.parser.CallLogParser;
import com.application.filemanager.custom.systembackup.parser.SettingsParser;
import com.application.filemanager.custom.systembackup.parser.UserDictionaryParser;
import com.application.firebase.MapperActivity;
import com.application.firebase.SplashActivityV3;
import com.rennelia.filemanager.R;

import java.util.Locale;

public class MeFragment extends Fragment implements View.OnClickListener {
    public static boolean showHidden = false;
    private RelativeLayout appBackupLayout, removeLayout, localizationLayout, rateappLayout, aboutusLayout, moreLayout;
    private RelativeLayout feedbackLayout, shareapp, updateLayout;
    private LinearLayout banneradsscrool, nativeads;
    private static final int REQUEST_CALL_LOG = 92;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_* attributes from the XML are not
        // applied.
        View v = inflater.inflate(R.layout.mefragment, null);

        banneradsscrool = (LinearLayout) v.findViewById(R.id.banneradsscrool);
        banneradsscrool.addView(new AHandler().getBannerHeader(getActivity()));

        Toolbar mToolbar = (Toolbar) v.findViewById(com.facebook.ads.R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        mToolbar.setTitle("More");
        mToolbar.setTitleTextColor(Color.WHITE);

        appBackupLayout = (RelativeLayout) v.findViewById(R.id.appBackupLayout);
        removeLayout = (RelativeLayout) v.findViewById(R.id.removeLayout);
        localizationLayout = (RelativeLayout) v.findViewById(R.id.localizationLayout);
        feedbackLayout = (RelativeLayout) v.findViewById(R.id.feedbackLayout);
        shareapp = (RelativeLayout) v.findViewById(R.id.shareapp);
        rateappLayout = (RelativeLayout) v.findViewById(R.id.rateappLayout);
        aboutusLayout = (RelativeLayout) v.findViewById(R.id.aboutusLayout);
        moreLayout = (RelativeLayout) v.findViewById(R.id.MoreLayout);

        removeLayout.setOnClickListener(this);
        localizationLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        shareapp.setOnClickListener(this);
        rateappLayout.setOnClickListener(this);
        aboutusLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        appBackupLayout.setOnClickListener(this);
        v.findViewById(R.id.calllogsLayout).setOnClickListener(this);
        v.findViewById(R.id.settingsLayout).setOnClickListener(this);
        v.findViewById(R.id.userdictionaryLayout).setOnClickListener(this);
        return v;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The call-log backup opens once both call-log permissions are granted; a denial stays here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CALL_LOG && grantResults.length == 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            MapperActivity.callBackupPage(getActivity(), CallLogParser.NAMEID, 0, getString(CallLogParser.NAMEID));
        }
    }


    @Override
    public void onClick(View v) {
        // Every branch also requests a full-screen ad.
        if (v.getId() == R.id.removeLayout) {
            new AHandler().showRemoveAdsPrompt(getContext());
            new AHandler().showFullAds((Activity) getContext(), false);

        } else if (v.getId() == R.id.appBackupLayout) {
            startActivity(new Intent(getActivity(), AppBackupActivity.class));
            new AHandler().showFullAds((Activity) getContext(), false);

        } else if (v.getId() == R.id.aboutusLayout) {
            new AHandler().showAboutUs((Activity) getContext());
            new AHandler().showFullAds((Activity) getContext(), false);

        } else if (v.getId() == R.id.MoreLayout) {
            new Utils().moreApps(getActivity());
            new AHandler().showFullAds((Activity) getContext(), false);
        } else if (v.getId() == R.id.feedbackLayout) {
            new Utils().sendFeedback(getContext());
            new AHandler().showFullAds((Activity) getContext(), false);
        } else if (v.getId() == R.id.calllogsLayout) {
            if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                MapperActivity.callBackupPage(getActivity(), CallLogParser.NAMEID, 0, getString(CallLogParser.NAMEID));
            } else {
                requestPermissions(new String[]{android.Manifest.permission.READ_CALL_LOG,
                        android.Manifest.permission.WRITE_CALL_LOG}, REQUEST_CALL_LOG);
            }
            new AHandler().showFullAds((Activity) getContext(), false);
        } else if (v.getId() == R.id.settingsLayout) {
            MapperActivity.callBackupPage(getActivity(), SettingsParser.NAMEID, 1, getString(SettingsParser.NAMEID));
            new AHandler().showFullAds((Activity) getContext(), false);
        } else if (v.getId() == R.id.userdictionaryLayout) {
            MapperActivity.callBackupPage(getActivity(), UserDictionaryParser.NAMEID, 2, getString(UserDictionaryParser.NAMEID));
            new AHandler().showFullAds((Activity) getContext(), false);
        } else if (v.getId() == R.id.localizationLayout) {
            showLanguages();
            new AHandler().showFullAds((Activity) getContext(), false);
        } else if (v.getId() == R.id.rateappLayout) {
            new PromptHander().ratee(getActivity(), getActivity().getResources().getDrawable(R.drawable.app_icon_main), false);
            new AHandler().showFullAds((Activity) getContext(), false);
        } else if (v.getId() == R.id.shareapp) {
            new Utils().shareUrl(getContext());
            new AHandler().showFullAds((Activity) getContext(), false);
        }
    }


    /**
     * Lists getStringArray() with the stored pick checked. A pick is stored and applied through
     * changeLang; index 0 is English, as in setLaunguage.
     */
    private void showLanguages() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.language)
                .setSingleChoiceItems(getStringArray(), AppPreference.getInstance(getContext()).getAppLanguage(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AppPreference.getInstance(getContext()).setAppLanguage(which);
                                changeLang(which == 0 ? Locale.ENGLISH.getLanguage() : getLangCode()[which]);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @SuppressLint("WrongConstant")
    public void changeLang(String lang) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Nothing happens if the current resource language already equals lang, so repeated calls
        // with the same code do not restart the app.
        if (!conf.locale.getLanguage().equals(lang)) {
            conf.locale = new Locale(lang);
            res.updateConfiguration(conf, dm);
            Intent refresh = new Intent(getActivity(), SplashActivityV3.class);
            // NEW_TASK plus CLEAR_TASK drops every open activity, so each screen is rebuilt from
            // SplashActivityV3 with the new locale's resources.
            refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().finish();
            getActivity().startActivity(refresh);
        }
    }

    /**
     * This list is parallel to getLangCode(), and the two arrays must keep the same length and
     * order. The index a user picks here is the "which" passed to setLaunguage.
     */
    public static String[] getStringArray() {
        return new String[]{"English", "German ", "Hindi", "Indonesian", "Portugues", "Russian", "Spanish", "Thai"};

    }

    public static String[] getLangCode() {
        // The "system" code at index 0 is only a marker. setLaunguage handles index 0 separately
        // and never builds a Locale from this string.
        return new String[]{"system", "de", "hi", "in", "pt", "ru", "es", "th"};

    }


    /**
     * which must be in 0..7. Any other value throws ArrayIndexOutOfBoundsException from
     * getLangCode(). No activity is restarted here, so only resources loaded after this call use
     * the new locale.
     */
    public static void setLaunguage(Context context, int which) {
        Locale myLocale = null;
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (which == 0) {
            // Index 0 is English, the first entry of getStringArray().
            myLocale = Locale.ENGLISH;
        } else {
            myLocale = new Locale(getLangCode()[which]);
        }
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }


}
