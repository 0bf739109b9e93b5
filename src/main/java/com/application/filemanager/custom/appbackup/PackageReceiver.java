/*
 * Keeps the app cache database in step with package broadcasts: an added or installed package is
 * looked up with its permissions and stored, and a removed one is marked as not installed. The
 * package name comes from the data URI, so "package:com.example.app" gives "com.example.app".
 * Failures in either branch are printed and not rethrown.
 */
package com.application.filemanager.custom.appbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String pkg_name = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_INSTALL.equals(intent.getAction()))
        {
            try
			{
				AppCacheDBHelper.getInstance(context.getApplicationContext()).addPackageInfo(context.getApplicationContext().getPackageManager().getPackageInfo(pkg_name, PackageManager.GET_PERMISSIONS));
			}catch (Exception e)
            {
				System.out.println("<<<checking PackageReceiver.onReceive() "+ e);
            }

        }
        else if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))
        {
        	System.out.println("<<<checking PackageReceiver.onReceive() removed ");
        	try
        	{
        		// Only the package name is known after removal, so a bare entry carries it into
        		// the status update.
        		AppInfo appInfo = new AppInfo(pkg_name);
        		appInfo.setApkInstalled(false);
        		boolean status = AppCacheDBHelper.getInstance(context).updateAppInstallStatus(appInfo, false);
        		System.out.println("<<<checking PackageReceiver.onReceive() "+ status);
        	}catch (Exception e) {
        		System.out.println("<<<checking PackageReceiver.onReceive() "+ e);
			}
        }
	}

}
