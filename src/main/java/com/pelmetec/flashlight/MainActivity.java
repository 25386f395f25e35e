/*
 * Hosts the flashlight fragment once camera access is in place, and shows a notice until the user
 * turns it off. onCreate either calls startFragment at once or calls requestPermission. The answer
 * to that request reaches onRequestPermissionsResult under request code 1, which calls
 * startFragment only if the camera is granted. startFragment then calls showNotify, and the
 * remaining overrides give layout choices to the base activity.
 */
package com.pelmetec.flashlight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.pelmetec.flashlight.lib.FlashLightMainFragment;

import pelrevex.itcom.libsem.BaseActivity;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (checkPermission()) {
			startFragment();
		} else {
			requestPermission();
		}
	}

	@SuppressLint("NewApi")
	public boolean checkPermission() {
		// Below API 23 permissions are granted at install, so the result stays true and the
		// fragment starts without asking.
		boolean granted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
				granted = false;
			} else if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
				granted = false;
			}
		}
		return granted;
	}

	@SuppressLint("NewApi")
	public void requestPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissions = { Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS };
			// Request code 1 must match the value tested in onRequestPermissionsResult; below API
			// 23 nothing is requested, but onCreate does not call this then because
			// checkPermission returned true.
			requestPermissions(permissions, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == 1) {
			// An empty result array means the request was cancelled. The fragment starts only when
			// CAMERA, the first permission asked, is granted; otherwise the toast is shown.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startFragment();
			} else {
				Toast.makeText(this, "This application needs camera permission", Toast.LENGTH_LONG).show();
			}
		}
	}

	public void startFragment() {
		FragmentManager fragmentManager = getFragmentManager();

		// The fragment gets an empty argument bundle; a new instance is built even when one
		// already exists, and in that case it is simply not added.
		Bundle bundle = new Bundle();

		FlashLightMainFragment fragment = new FlashLightMainFragment();
		fragment.setArguments(bundle);

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// After a recreation the FragmentManager has already restored the fragment.
		if (fragmentManager.findFragmentById(R.id.fragmentLayout) == null) {
			fragmentTransaction.add(R.id.fragmentLayout, fragment);
		}
		fragmentTransaction.commit();

		showNotify();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Play Store");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home/up button closes the activity; control still falls through to the title
			// check and to the superclass.
			finish();
			break;
		default:
			break;
		}
		// The item added in onCreateOptionsMenu has no id of its own, so it is recognised by its
		// title, and this text must match that string exactly.
		if (item.getTitle().equals("Play Store")) {
			Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
			marketLaunch.setData(Uri.parse("market://search?q=pub:Example Publisher"));
			startActivity(marketLaunch);
		}

		return super.onOptionsItemSelected(item);
	}

	protected void showNotify() {
		SharedPreferences pref = getSharedPreferences("com.pelmetec.flashlight", Context.MODE_PRIVATE);
		// A missing key reads as false, so the dialog appears on the first start and again on
		// every later start until its positive button writes true.
		boolean notification = pref.getBoolean("notification", false);
		if (!notification) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.we_are_not_collector_title));
			ab.setMessage(getString(R.string.we_are_not_collector_context));
			ab.setPositiveButton("Don't show again", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					SharedPreferences pref = getSharedPreferences("com.pelmetec.flashlight", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();
					edit.putBoolean("notification", true);
					// commit writes the flag synchronously rather than in the background.
					edit.commit();
				}
			});
			ab.show();
		}
	}

	@Override
	public int interfaceLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	public LayoutType interfaceLayoutType() {
		return LayoutType.DETACHED;
	}

	@Override
	public String interfaceAdUnitId() {
		return "ca-app-pub-0000000000000000/0000000000";
	}
}
