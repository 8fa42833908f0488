/*
 * Checks the device in three ways. scanPaths tests five fixed file paths and records a flag per
 * path. hasSuspiciousPackage looks for either of two package names among installed packages.
 * isServiceRunning looks for either of two service class names among running services. start sends
 * an intent, with an int extra of 2, to start a service and shows a toast only when
 * isServiceRunning finds none. Every path, name and action string is produced by a decoder call at
 * run time.
 */
package com.melvivio.nfilter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.ListIterator;

public class ThreatScanner {
	private Context context = null;
	private String suspiciousPaths[] = null;
	/**
	 * Parallel to suspiciousPaths: index i holds whether path i existed at the last scanPaths
	 * call.
	 */
	private boolean suspiciousPathsBool[] = null;


	public ThreatScanner(Context yourContext) {
		suspiciousPaths = new String[5];

		suspiciousPaths[0] = XorStringDecoder.decode("");
		suspiciousPaths[1] = KeypadStrategy.unscramble("");
		suspiciousPaths[2] = XorStringDecoder.decode("");
		suspiciousPaths[3] = KeypadStrategy.unscramble("");
		suspiciousPaths[4] = XorStringDecoder.decode("");

		suspiciousPathsBool = new boolean[suspiciousPaths.length];

		this.context = yourContext;
	}
	
	private void ensureServiceRunning() {
		if (!isServiceRunning()) {
			Intent serviceIntent = new Intent(XorStringDecoder.decode(""));
			serviceIntent.putExtra(KeypadStrategy.unscramble(""), 2);
			this.context.startService(serviceIntent);
			Toast.makeText(this.context, XorStringDecoder.decode(""), Toast.LENGTH_SHORT).show();
		}
	}
	
	private Context getContext() {
		return this.context;
	}
	
	public boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) this.context.getSystemService(XorStringDecoder.decode(""));
        // At most 1000 running services are examined, and the first matching class name returns
        // true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(1000)) {
	            if (service.service.getClassName().equals(KeypadStrategy.unscramble(""))||service.service.getClassName().equals(XorStringDecoder.decode(""))) {
	                return true;
	            }
        }	       
       return false;
   }	

	/**
	 * Every path is checked even after a hit, so all flags are refreshed. The result is true if
	 * any one path exists.
	 */
	public boolean scanPaths() {
		boolean returnValue = false;

		for (int pathIterator = 0; pathIterator < suspiciousPaths.length; pathIterator++) {
			// check if the path exists, if so the path will be marked as found,
			File suspiciousFile = new File(suspiciousPaths[pathIterator]);
			if (suspiciousFile.exists()) {
				suspiciousPathsBool[pathIterator] = true;
				returnValue = true;
			} else {
				suspiciousPathsBool[pathIterator] = false;
			}
		}

		return returnValue;
	}
	
	public void start() {
		ensureServiceRunning();
	}

	public boolean hasSuspiciousPackage() {
		PackageManager p = this.getContext().getPackageManager();
		// Flags 0 request basic package info only. The list is checked for null before iterating.
		List<PackageInfo> packageInfo = p.getInstalledPackages(0);
		if (packageInfo != null) {
			ListIterator<PackageInfo> it = packageInfo.listIterator();
			while (it.hasNext()) {
				PackageInfo pInfo = it.next();
				if (pInfo.packageName.equals(XorStringDecoder.decode(""))||pInfo.packageName.equals(KeypadStrategy.unscramble(""))) {
					return true;
				}
			}
		}
		return false;
	}
}
