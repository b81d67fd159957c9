/*
 * Opens a phone maker's own auto-start settings screen. A table maps each lower-case brand to
 * candidate activities. getComponentsForDevice picks one list by Build.BRAND, else by
 * Build.MANUFACTURER, and isActivityFound asks the package manager whether a candidate can be
 * resolved on this device. isAutoStartPermissionAvailable only checks for a screen;
 * getAutoStartPermission tries candidates in list order and can start the first one that opens.
 * One shared instance is built lazily through Companion.
 */
package com.veldarix.mobile.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Finds and opens the manufacturer's own settings screen that lets the app start in the
 * background (auto-start), on the phone brands that have one. Reached through
 * AutoStartPermissionHelper.Companion.getInstance().
 */
public class AutoStartPermissionHelper
{
	private static final String TAG = AutoStartPermissionHelper.class.getCanonicalName();

	/**
	 * The only way callers reach the shared instance.
	 */
	public static final Companion Companion = new Companion();

	/**
	 * Built on first request and never cleared.
	 */
	private static AutoStartPermissionHelper instance;

	/** Brand (lower case, as in Build.BRAND or Build.MANUFACTURER) to its auto-start screens. */
	private final Map<String, List<ComponentName>> brandComponents = new LinkedHashMap<>();

	public static final class Companion {
		private Companion() {
		}

		public AutoStartPermissionHelper getInstance() {
			// Locking on the class means two threads asking at once still get a single instance.
			synchronized (AutoStartPermissionHelper.class) {
				if (instance == null) {
					instance = new AutoStartPermissionHelper();
				}
				return instance;
			}
		}
	}

	private AutoStartPermissionHelper() {
		// List order is the order candidates are tried in; Arrays.asList lists are fixed-size, and
		// getComponentsForDevice copies them before use.
		brandComponents.put("xiaomi", Arrays.asList(
				new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")));
		// These reuse the xiaomi list object, so the xiaomi entry must be put first.
		brandComponents.put("redmi", brandComponents.get("xiaomi"));
		brandComponents.put("poco", brandComponents.get("xiaomi"));
		brandComponents.put("letv", Arrays.asList(
				new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")));
		brandComponents.put("honor", Arrays.asList(
				new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")));
		// The startup manager is tried before the protect screen that honor uses alone.
		brandComponents.put("huawei", Arrays.asList(
				new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
				new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")));
		brandComponents.put("oppo", Arrays.asList(
				new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
				new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
				new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")));
		brandComponents.put("vivo", Arrays.asList(
				new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
				new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")));
		brandComponents.put("nokia", Arrays.asList(
				new ComponentName("com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity")));
		brandComponents.put("samsung", Arrays.asList(
				new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")));
		brandComponents.put("oneplus", Arrays.asList(
				new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity")));
		brandComponents.put("asus", Arrays.asList(
				new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.powersaver.PowerSaverSettings")));
	}

	/**
	 * True when this device's brand has an auto-start screen. With onlyIfSupported, the screen
	 * must also be installed on the device.
	 */
	public boolean isAutoStartPermissionAvailable(Context context, boolean onlyIfSupported) {
		// Any failure while looking up screens is logged, and the answer becomes false.
		try {
			List<ComponentName> components = getComponentsForDevice();
			// An unknown brand gives an empty list, so the answer is false whatever
			// onlyIfSupported says.
			if (components.isEmpty()) {
				return false;
			}
			if (!onlyIfSupported) {
				// A matching brand is enough here, even if none of its screens is installed.
				return true;
			}
			for (ComponentName component : components) {
				if (isActivityFound(context, component)) {
					return true;
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isAutoStartPermissionAvailable] Exception : " + e);
		}
		return false;
	}

	/**
	 * Finds this device's auto-start screen. With open, it is started (in a new task with
	 * newTask). Returns true when a screen was found, and started if asked.
	 */
	public boolean getAutoStartPermission(Context context, boolean open, boolean newTask) {
		try {
			for (ComponentName component : getComponentsForDevice()) {
				if (!isActivityFound(context, component)) {
					continue;
				}
				if (open) {
					Intent intent = new Intent().setComponent(component);
					if (newTask) {
						// Starting an activity from a context that is not an Activity requires
						// FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					try {
						context.startActivity(intent);
					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "[getAutoStartPermission] could not open " + component + " : " + e);
						// A screen that resolves but fails to start is skipped, and the next
						// candidate is tried.
						continue;
					}
				}
				// With open false this returns at the first resolvable screen and starts nothing.
				return true;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getAutoStartPermission] Exception : " + e);
		}
		return false;
	}

	private List<ComponentName> getComponentsForDevice() {
		List<ComponentName> components = new ArrayList<>();
		// Locale.ROOT keeps lower-casing independent of the device language, so keys such as
		// "xiaomi" still match under a Turkish locale.
		String strBrand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
		String strManufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
		// Brand wins over manufacturer, and only one list is used: brand "redmi" with manufacturer
		// "xiaomi" takes the redmi entry.
		if (brandComponents.containsKey(strBrand)) {
			components.addAll(brandComponents.get(strBrand));
		} else if (brandComponents.containsKey(strManufacturer)) {
			components.addAll(brandComponents.get(strManufacturer));
		}
		return components;
	}

	private boolean isActivityFound(Context context, ComponentName component) {
		Intent intent = new Intent().setComponent(component);
		// The list is empty when the activity is not installed or is not visible to this app, so
		// the component is treated as missing.
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list != null && !list.isEmpty();
	}
}
