/*
 * Robolectric tests for FlashLightMainFragment inside MainActivity: torch, camera preview, LCD
 * screen light, colour and brightness bars, clock, battery icon, idle hiding of the controls, the
 * missing-camera fallback, and pause and resume. start grants the camera permission, builds the
 * activity through resume and takes the fragment from its container; the tests then read
 * package-visible fragment fields such as camera, surfaceHolder, the text and image views and the
 * colour and brightness state. Buttons are pressed through click, and results are read back from
 * the camera's flash mode or from view visibility and colours. tearDown pauses, stops and destroys
 * the controller after each test.
 */
package com.pelmetec.flashlight.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.pelmetec.flashlight.MainActivity;
import com.pelmetec.flashlight.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class FlashLightMainFragmentTest {

	/**
	 * The clock's colour in camera mode: white with alpha 0x50, the same alpha the colour test
	 * expects in currentColorWithOpacity.
	 */
	private static final int TRANSLUCENT_WHITE = 0x50FFFFFF;

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private FlashLightMainFragment fragment;

	private void start() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The fragment is present right after setup only because the permission was granted first;
		// MainActivityTest shows that without it no fragment is added.
		fragment = (FlashLightMainFragment) activity.getFragmentManager().findFragmentById(R.id.fragmentLayout);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private void click(int id) {
		view(id).performClick();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String flashMode() {
		// Reads the current camera's parameters, so fragment.camera must be non-null; after the
		// surface is destroyed or LCD mode releases the camera, the tests press the light button,
		// which opens a camera again, before calling this.
		return fragment.camera.getParameters().getFlashMode();
	}

	@Test
	public void torchStartsOnAndLightButtonToggles() {
		start();
		// The torch is on as soon as the fragment resumes, without any click.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		click(R.id.imageViewLight);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		click(R.id.imageViewLight);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
	}

	@Test
	public void cameraButtonTogglesPreviewAndSurfaceDrivesCamera() {
		start();
		click(R.id.imageViewCamera);
		// Camera mode hides the screen view and dims the clock to translucent white while the
		// torch stays on.
		assertEquals(View.INVISIBLE, view(R.id.screen).getVisibility());
		assertEquals(TRANSLUCENT_WHITE, fragment.tvTime.getCurrentTextColor());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());

		Camera camera = fragment.camera;
		SurfaceHolder holder = fragment.surfaceHolder;
		// The fragment registers itself as the surface holder's callback, so the direct calls
		// below imitate what the surface would deliver.
		assertTrue(shadowOf(fragment.surfaceView).getFakeSurfaceHolder().getCallbacks().contains(fragment));
		ShadowCamera shadowCamera = shadowOf(camera);
		// Stopping the preview first means the isPreviewing check after surfaceChanged passes only
		// if surfaceChanged starts the preview again.
		camera.stopPreview();
		fragment.surfaceCreated(holder);
		assertSame(holder, shadowCamera.getPreviewDisplay());
		fragment.surfaceChanged(holder, 0, 100, 100);
		assertTrue(shadowCamera.isPreviewing());
		// surfaceDestroyed releases the camera and clears the field, so any later use needs a
		// newly opened camera.
		fragment.surfaceDestroyed(holder);
		assertTrue(shadowCamera.isReleased());
		assertNull(fragment.camera);

		// With no camera held, the light click works on a newly opened camera and turns the torch
		// off, and camera mode's hidden screen stays hidden.
		click(R.id.imageViewLight);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		assertEquals(View.INVISIBLE, view(R.id.screen).getVisibility());
		// A second camera click leaves camera mode: the screen shows again and the clock goes back
		// to opaque white.
		click(R.id.imageViewCamera);
		assertEquals(View.VISIBLE, view(R.id.screen).getVisibility());
		assertEquals(0xFFFFFFFF, fragment.tvTime.getCurrentTextColor());
	}

	@Test
	public void lcdLightsScreenAndFlashTakesTorchBack() {
		start();
		Camera torch = fragment.camera;
		// LCD mode gives up the torch: the camera is released and the field cleared, the
		// background turns opaque white and the camera-slot button takes the brightness icon.
		click(R.id.imageViewLCD);
		assertTrue(shadowOf(torch).isReleased());
		assertNull(fragment.camera);
		View background = view(R.id.background);
		assertEquals(View.VISIBLE, background.getVisibility());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) background.getBackground()).getColor());
		assertEquals(R.drawable.brightness, shadowOf(fragment.ivCamera.getDrawable()).getCreatedFromResId());

		// In LCD mode the light button hides the white background and shows the screen view.
		click(R.id.imageViewLight);
		assertEquals(View.INVISIBLE, background.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.screen).getVisibility());

		// The flash button leaves LCD mode: the camera-slot icon returns to camera_02, and the
		// next light click has the torch on again.
		click(R.id.imageViewFlash);
		assertEquals(View.INVISIBLE, background.getVisibility());
		assertEquals(R.drawable.camera_02, shadowOf(fragment.ivCamera.getDrawable()).getCreatedFromResId());
		click(R.id.imageViewLight);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
	}

	@Test
	public void colourBarPicksTheLightsColour() {
		start();
		// The colour bar is reached from LCD mode through the camera-slot button; the colour
		// button then shows the colour picker and hides the brightness bar.
		click(R.id.imageViewLCD);
		click(R.id.imageViewCamera);
		click(R.id.imageViewColor);
		assertEquals(View.VISIBLE, view(R.id.colorPickLayout).getVisibility());
		assertEquals(View.GONE, view(R.id.seekBarBrightness).getVisibility());

		int[] ids = { R.id.ll_red, R.id.ll_yellow, R.id.ll_green, R.id.ll_cyan, R.id.ll_blue, R.id.ll_violet, R.id.ll_white };
		int[] colours = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFFFFFF };
		for (int i = 0; i < ids.length; i++) {
			click(ids[i]);
			assertEquals(colours[i], fragment.currentColor);
			// The translucent variant keeps the RGB bits and sets alpha to 0x50; red 0xFFFF0000
			// gives 0x50FF0000.
			assertEquals((colours[i] & 0xFFFFFF) | 0x50000000, fragment.currentColorWithOpacity);
			// The background takes the full opaque colour, not the translucent one.
			assertEquals(colours[i], ((ColorDrawable) view(R.id.background).getBackground()).getColor());
		}

		// A second colour click closes the picker.
		click(R.id.imageViewColor);
		assertEquals(View.GONE, view(R.id.colorPickLayout).getVisibility());
	}

	@Test
	public void brightnessBarSetsBrightnessWithFloor() {
		// Setting the system brightness before start lets the later check show whether the
		// fragment wrote to it.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		start();
		click(R.id.imageViewLCD);
		click(R.id.imageViewColor);
		// The order here is LCD, colour, camera slot: pressing the camera slot after colour shows
		// the brightness bar and closes the colour picker.
		click(R.id.imageViewCamera);
		assertEquals(View.VISIBLE, view(R.id.seekBarBrightness).getVisibility());
		assertEquals(View.GONE, view(R.id.colorPickLayout).getVisibility());

		android.widget.SeekBar seekBar = fragment.seekBarBrightness;
		// Calls the listener as a user drag would, with fromUser true; progress 20 is raised to
		// the floor of 50.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20, true);
		assertEquals(50, fragment.currentBrightness);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 200, true);
		// Values above the floor pass through unchanged.
		assertEquals(200, fragment.currentBrightness);
		// From API 23 on the system brightness is left alone.
		assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
		// The brightness goes to the window instead, as progress over 255: 200 gives about 0.784.
		assertEquals(200 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

		click(R.id.imageViewCamera);
		// Pressing the camera slot again hides the brightness bar.
		assertEquals(View.GONE, view(R.id.seekBarBrightness).getVisibility());
	}

	@Test
	public void clockShowsTimeAndRenewsOnTick() {
		start();
		// The expected strings use the same patterns: 12-hour hh:mm for the time and month, day,
		// weekday and AM/PM for the date.
		SimpleDateFormat time = new SimpleDateFormat("hh:mm");
		String before = time.format(new Date());
		assertEquals(new SimpleDateFormat("MMM dd   EE   aa").format(new Date()), fragment.tvDate.getText().toString());
		assertEquals(before, fragment.tvTime.getText().toString());
		// Blanking the text shows whether the tick broadcast wrote it again.
		fragment.tvTime.setText("");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		String shown = fragment.tvTime.getText().toString();
		// The minute may roll over between the two formats, so either value is accepted.
		assertTrue(shown.equals(before) || shown.equals(time.format(new Date())));
	}

	private int batteryIcon(int level) {
		// The fragment's receiver is already registered, and idling the main looper delivers the
		// broadcast to it before the icon is read.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(fragment.ivBattery.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void batteryLevelPicksIconBand() {
		// Sent as sticky before start, so the receiver registered at resume gets level 5 at once
		// and the icon is set without a new broadcast.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 5));
		start();
		assertEquals(R.drawable.battery_level_0, shadowOf(fragment.ivBattery.getDrawable()).getCreatedFromResId());
		// Bands: above 90 is level 4, 71 to 90 level 3, 41 to 70 level 2, 11 to 40 level 1, 10 and
		// below level 0; each pair of asserts checks both sides of one boundary.
		assertEquals(R.drawable.battery_level_4, batteryIcon(91));
		assertEquals(R.drawable.battery_level_3, batteryIcon(90));
		assertEquals(R.drawable.battery_level_3, batteryIcon(71));
		assertEquals(R.drawable.battery_level_2, batteryIcon(70));
		assertEquals(R.drawable.battery_level_2, batteryIcon(41));
		assertEquals(R.drawable.battery_level_1, batteryIcon(40));
		assertEquals(R.drawable.battery_level_1, batteryIcon(11));
		assertEquals(R.drawable.battery_level_0, batteryIcon(10));
	}

	@Test
	public void idleControlsHideAndTouchBringsThemBack() throws Exception {
		start();
		click(R.id.imageViewLCD);
		// The hiding runs on the fragment's timer in real time, so the test polls for up to six
		// seconds, idling the main looper every 100 ms to run whatever the timer posted.
		long end = System.currentTimeMillis() + 6000;
		while (fragment.tvTime.getVisibility() != View.GONE && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, fragment.tvTime.getVisibility());
		assertEquals(View.GONE, view(R.id.tabLayout).getVisibility());
		assertEquals(View.GONE, fragment.ivLight.getVisibility());

		// A touch on the root layout shows the controls again and resets the idle counter sec to
		// 0.
		view(R.id.ll).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, fragment.tvTime.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.tabLayout).getVisibility());
		assertEquals(0, fragment.sec);
	}

	@Implements(Camera.class)
	public static class ShadowMissingCamera {
		@Implementation
		protected static Camera open() {
			return null;
		}
	}

	@Test
	@Config(shadows = ShadowMissingCamera.class)
	public void missingCameraAlertsAndFallsBackToLcd() {
		start();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your device camera is unavailable now", shadowOf(alert).getMessage().toString());
		// The fragment then falls back to LCD mode with the white background showing.
		assertTrue(fragment.isCurrentStateLCD());
		assertEquals(View.VISIBLE, view(R.id.background).getVisibility());
	}

	private boolean registered(String action) {
		return shadowOf(app).hasReceiverForIntent(new Intent(action));
	}

	@Test
	public void pauseRestoresAndReleasesResumeRegistersAgain() throws Exception {
		// Manual mode at 128 is the brightness in place at start; 30 written after start stands
		// for a change while the app runs, and pausing must put 128 back.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		start();
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 30);
		Camera camera = fragment.camera;
		// Kept so the test can check that this thread ends on pause; resume puts a new live thread
		// in the field.
		Thread timer = fragment.timerHandlerThread;
		assertTrue(registered(Intent.ACTION_TIME_TICK) && registered(Intent.ACTION_BATTERY_CHANGED));

		controller.pause();
		assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(registered(Intent.ACTION_TIME_TICK) || registered(Intent.ACTION_BATTERY_CHANGED));
		// Waits up to three seconds for the timer thread to stop.
		timer.join(3000);
		assertFalse(timer.isAlive());

		controller.resume();
		assertTrue(registered(Intent.ACTION_TIME_TICK) && registered(Intent.ACTION_BATTERY_CHANGED));
		assertTrue(fragment.timerHandlerThread.isAlive());
		// Resume also sets the window fullscreen.
		assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// Without write-settings access the system brightness is left alone.
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 30);
		controller.pause();
		// With the write-settings op denied, pausing leaves the system value at 30.
		assertEquals(30, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}
}
