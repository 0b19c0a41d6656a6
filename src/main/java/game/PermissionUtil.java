/*
 * Static helpers for Android runtime permissions: they check permissions, request only the ones
 * not yet granted, and read the arrays passed to a permission result callback. Below API 23 every
 * check reports granted, so the request methods do nothing there. Exceptions are caught and
 * logged, and the check and request helpers also show a short toast from string resources.
 */
package game;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galterix.android.czsg.R;

import java.util.Vector;

public class PermissionUtil {
	
	private static final String TAG = "PermissionUtil";
	
	public static boolean checkPermission(Activity activity, String permission) {
		// Before API 23, permissions are granted at install time.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		try {
			return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, permission);
		}catch (Exception e) {
			Toast.makeText(activity, activity.getResources().getString(R.string.lan20), Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Exception:" + e.getMessage());
		}
		return false;
	}
	
	/**
	 * Stops at the first permission not granted, and an empty array returns true.
	 */
	public static boolean checkPermission(Activity activity, String[] permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		try {
			for(String permission : permissions){
				if(!checkPermission(activity, permission)){
					return false;
				}
			}
			return true;
		}catch (Exception e) {
			Toast.makeText(activity, activity.getResources().getString(R.string.lan20), Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Exception:" + e.getMessage());
		}
		return false;
	}
	
	public static void requestPermission(final Activity activity, String permission, int requestCode) {
		// When the permission is already granted, no request is made and no result callback
		// follows.
		if(checkPermission(activity, permission)){
			return;
		}
		try {
			ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		}catch (Exception e) {
			Toast.makeText(activity, activity.getResources().getString(R.string.lan21), Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Exception:" + e.getMessage());
		}
	}
	
	public static void requestPermission(final Activity activity, String[] permissions, int requestCode){
		// A null or empty array does nothing.
		if(permissions != null && permissions.length > 0){
			try {
				Vector<String> needPermissions = new Vector<String>();
				for(String permission : permissions){
					if(! checkPermission(activity, permission)){
						needPermissions.add(permission);
					}
				}
				// Only the missing permissions are requested, so the result callback lists only
				// those; if all are granted there is no dialog and no callback.
				if(needPermissions.size() > 0){
					String[] needs = new String[needPermissions.size()];
					needPermissions.toArray(needs);
					ActivityCompat.requestPermissions(activity, needs, requestCode);
				}
			}catch (Exception e) {
				Toast.makeText(activity, activity.getResources().getString(R.string.lan21), Toast.LENGTH_SHORT).show();
				Log.e(TAG, "Exception:" + e.getMessage());
			}
		}
	}
	
	/**
	 * Finds name in permissions and reads grantResults at the same position. For permissions
	 * {A, B} with results {DENIED, GRANTED}, name B gives true. An absent or denied name gives
	 * false.
	 */
	public static boolean checkRequestPermissionsResult(String[] permissions, int[] grantResults, String name){
		if (permissions == null || grantResults == null){
			return false;
		}
		try {
			for (int i = 0; i < permissions.length; i++) {
				if(permissions[i].equals(name)){
					if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
						return true;
					}
				}
			}
		}catch (Exception e){
			Log.e(TAG, "Exception:" + e.getMessage());
		}
		return false;
	}
	
	/**
	 * Every name must be present and granted. An empty names array returns true, and a null one
	 * throws, which is caught and gives false.
	 */
	public static boolean checkRequestPermissionsResult(String[] permissions, int[] grantResults, String[] names){
		if (permissions == null || grantResults == null){
			return false;
		}
		try {
			for (int i = 0; i < names.length; i++) {
				if(! checkRequestPermissionsResult(permissions, grantResults, names[i])){
					return false;
				}
			}
			return true;
		}catch (Exception e){
			Log.e(TAG, "Exception:" + e.getMessage());
		}
		return false;
	}
	
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
	}
}
