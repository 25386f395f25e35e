/*
 * Robolectric tests that drive MainActivity through its lifecycle with the camera permission
 * granted or denied, checking the ad banner, the flashlight fragment, the permission request, the
 * one-time notice dialog and the options menu. Each test builds its activity through start, which
 * keeps the controller in a field so the @After tearDown can pause, stop and destroy it. A test
 * that calls tearDown itself must call start again before it ends, since tearDown runs once more
 * afterwards. hasFragment flushes pending fragment transactions before looking in the fragment
 * slot, so checks see commits queued during setup or in permission callbacks.
 */
package com.pelmetec.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.pelmetec.flashlight.lib.FlashLightMainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The activity shares this Robolectric application, so permission grants and shared
	 * preferences set on it are what the activity sees.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;

	/**
	 * The permission is set on the shadow application before the activity is built, because setup
	 * runs onCreate through onResume and the activity reads the permission during that run.
	 */
	private MainActivity start(boolean granted) {
		if (granted) {
			shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		} else {
			shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	@After
	public void tearDown() {
		// tearDown needs a non-null controller, so every test has to call start at least once.
		controller.pause().stop().destroy();
	}

	private boolean hasFragment(MainActivity activity) {
		// Fragment commits are asynchronous; without running them here the lookup could return
		// null even though the activity has already committed the fragment.
		activity.getFragmentManager().executePendingTransactions();
		return activity.getFragmentManager().findFragmentById(R.id.fragmentLayout) instanceof FlashLightMainFragment;
	}

	@Test
	public void startShowsBannerAndFlashlightUnderIt() {
		MainActivity activity = start(true);
		FrameLayout adviewContent = activity.findViewById(R.id.adviewContent);
		View banner = adviewContent.getChildAt(0);
		assertTrue(banner instanceof AdView);
		assertTrue(hasFragment(activity));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.findViewById(R.id.maincontent).getLayoutParams();
		// A zero height would let the margin check pass trivially, so a positive height is
		// asserted first.
		assertTrue(banner.getHeight() > 0);
		// The main content's bottom margin equals the banner height, which keeps the flashlight
		// content above the banner rather than under it.
		assertEquals(banner.getHeight(), params.bottomMargin);

		// A recreated activity keeps the one restored fragment.
		controller.recreate();
		// Counts the child views of the fragment container; a second fragment added on top of the
		// restored one would make this 2.
		assertEquals(1, ((FrameLayout) controller.get().findViewById(R.id.fragmentLayout)).getChildCount());
	}

	@Test
	public void withoutCameraPermissionAsksAndStartsOnAnswer() {
		MainActivity activity = start(false);
		assertFalse(hasFragment(activity));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Request code 1 is the code the test passes back into onRequestPermissionsResult below.
		assertEquals(1, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS }, request.requestedPermissions);

		// An empty results array stands for a cancelled request: the activity shows a toast and
		// still adds no fragment.
		activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[0]);
		assertEquals("This application needs camera permission", ShadowToast.getTextOfLatestToast());
		assertFalse(hasFragment(activity));

		// A grant result of 0 is PackageManager.PERMISSION_GRANTED, and with both results granted
		// the activity adds the fragment.
		activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] { 0, 0 });
		assertTrue(hasFragment(activity));
	}

	@Test
	public void noticeShowsUntilDontShowAgain() {
		MainActivity activity = start(true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.we_are_not_collector_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the click posted, such as the preference write,
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The notice's positive button stores true under "notification" in the app's private
		// preferences, the flag the second start relies on to skip the dialog.
		assertTrue(app.getSharedPreferences("com.pelmetec.flashlight", Context.MODE_PRIVATE).getBoolean("notification", false));
		// Ends this activity so the second start begins fresh; the @After tearDown then ends the
		// second controller.
		tearDown();

		// Clears the recorded dialogs, so a non-null result after the restart could only come from
		// a newly shown notice.
		ShadowAlertDialog.reset();
		start(true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void optionsMenuOpensStoreAndHomeFinishes() {
		MainActivity activity = start(true);
		Menu menu = shadowOf(activity).getOptionsMenu();
		MenuItem store = menu.getItem(0);
		assertEquals("Play Store", store.getTitle().toString());
		// Going through onMenuItemSelected with the options-panel feature reaches the activity's
		// onOptionsItemSelected, as a real menu tap would.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, store);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The store item starts an ACTION_VIEW intent with a market search URI for the publisher;
		// the shadow records it instead of launching anything.
		assertEquals("market://search?q=pub:Example Publisher", intent.getDataString());

		// The action bar's home item carries the activity's title.
		MenuItem home = new RoboMenuItem(android.R.id.home).setTitle(activity.getTitle());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, home);
		// Selecting home finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
