/*
 * Holds the flashlight's shared state and the operations that apply it to the camera, the screen
 * and the views inherited from UIComponentsLayer. In flash mode the camera is opened and its torch
 * and preview are driven. In LCD mode the camera is released and the screen is filled with the
 * current colour at the chosen brightness. updateUIAndHardwareState turns the flags and colours
 * into view and hardware calls. A background thread counts idle seconds and, through a handler,
 * hides the controls after three of them; a touch shows the controls again.
 */
package com.pelmetec.flashlight.lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelmetec.flashlight.R;
import com.pelmetec.flashlight.lib.receiver.BatteryReceiver;
import com.pelmetec.flashlight.lib.receiver.TimeReceiver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class MethodsLayer extends UIComponentsLayer {
	// Current states
	public static final int CURRENT_STATE_FLASH = 0;
	public static final int CURRENT_STATE_LCD = 1;

	// Save state, intend to later restore device setting
	int savedDeviceBrightness = -1;
	int savedDeviceBrightnessMode = -1;

	// UI state
	boolean uiInvisible = false;
	/**
	 * Idle seconds counted by the timer thread and reset to 0 by touches; it is volatile so that
	 * each thread sees the other's writes.
	 */
	volatile int sec = 5;

	// Current states
	boolean isLightOn;
	boolean hueBarOn;
	boolean brightnessBarOn;
	int currentBrightness;
	int currentState;
	int currentColor;
	/**
	 * The same colour as currentColor with alpha 80 of 255, about 31 percent opaque, used to dim
	 * inactive icons and text.
	 */
	int currentColorWithOpacity;
	boolean isPreviewOn;

	// Fields
	Camera camera;

	BatteryReceiver batteryReceiver;
	TimeReceiver timeReceiver;

	protected TimerHandlerThread timerHandlerThread;

	public void initBrightness() {
		// the range of currentBrightness is 0 - 255
		currentBrightness = 255;
	}

	public void initCamera() throws IOException {
		// Camera.open gives the first back-facing camera and throws if it cannot be opened;
		// updateUIAndHardwareState catches that and falls back to LCD mode. The preview is drawn
		// into surfaceHolder, rotated by 90 degrees.
		camera = Camera.open();
		camera.setDisplayOrientation(90);
		camera.setPreviewDisplay(surfaceHolder);
		camera.startPreview();
	}

	public void destroyCamera() {
		if (camera != null) {
			camera.release();
		}
		// Nulling the field is what makes updateUIAndHardwareState open a fresh camera the next
		// time it runs in flash mode.
		camera = null;
	}

	public void startTimerHandlerThread() {
		if (timerHandlerThread == null) {
			// A Java thread cannot be restarted, so a new one is made whenever the old one was
			// dropped.
			timerHandlerThread = new TimerHandlerThread();
			timerHandlerThread.start();
		}
	}

	public void destroyTimerHandlerThread() {
		if (timerHandlerThread != null) {
			// The interrupt ends the thread's sleep, which breaks its loop; if it arrives while
			// the thread is awake, the flag stays set and the next sleep throws at once.
			timerHandlerThread.interrupt();
		}

		timerHandlerThread = null;
	}

	public void setDeviceBrightness(int bval) {
		// The system brightness is written only below API 23. The window brightness, which needs no
		// permission, is set on every version.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, bval);
		}

		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// Maps the 0-255 value onto the window's 0.0-1.0 range: 255 gives 1.0 and 128 gives about
		// 0.5.
		lp.screenBrightness = bval / (float) 255;
		getActivity().getWindow().setAttributes(lp);
	}

	// ########## Actions ##########

	public void turnOnFlashMode() {
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(params);
		}
	}

	public void turnOffFlashMode() {
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
		}
	}

	public void turnOnScreenLight() {
		layoutScreenLight.setBackgroundColor(currentColor);
		layoutScreenLight.setVisibility(ImageView.VISIBLE);

		layoutCameraScreenLightBlocker.setVisibility(ImageView.INVISIBLE);

		setDeviceBrightness(currentBrightness);
	}

	public void turnOffScreenLight() {
		layoutScreenLight.setVisibility(ImageView.INVISIBLE);

		layoutCameraScreenLightBlocker.setVisibility(ImageView.VISIBLE);

		restoreDeviceBrightness();
	}

	public void turnOnPreviewDisplay() {
		layoutCameraScreenLightBlocker.setVisibility(ImageView.INVISIBLE);
	}

	public void turnOffPreviewDisplay() {
		layoutCameraScreenLightBlocker.setVisibility(ImageView.VISIBLE);
	}

	@SuppressLint("SimpleDateFormat")
	public void setCurrentTime() {
		// The date line shows the abbreviated month, the day, the abbreviated weekday and the
		// AM/PM marker; the time is 12-hour hh:mm, such as 03:07.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd   EE   aa");
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");
		Calendar calendar = Calendar.getInstance();
		tvDate.setText(dateFormat.format(calendar.getTime()));
		tvTime.setText(timeFormat.format(calendar.getTime()));
	}

	public void setCurrentBatteryLevel(int current) {
		// Picks one of five icons by strict thresholds: 95 gives level 4, 75 level 3, 41 level 2,
		// 11 level 1, and 10 or less level 0.
		if (current > 90) {
			ivBattery.setImageResource(R.drawable.battery_level_4);
		} else if (current > 70) {
			ivBattery.setImageResource(R.drawable.battery_level_3);
		} else if (current > 40) {
			ivBattery.setImageResource(R.drawable.battery_level_2);
		} else if (current > 10) {
			ivBattery.setImageResource(R.drawable.battery_level_1);
		} else {
			ivBattery.setImageResource(R.drawable.battery_level_0);
		}
	}

	protected void registerReceiver() {
		if (timeReceiver == null) {
			timeReceiver = new TimeReceiver(this);
		}
		if (batteryReceiver == null) {
			batteryReceiver = new BatteryReceiver(this);
		}
		// Time ticks arrive once a minute; the battery filter matches a sticky broadcast, so the
		// battery receiver also gets the latest value right after registering.
		getActivity().registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		getActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	protected void unRegisterReceiver() {
		if (timeReceiver != null) {
			getActivity().unregisterReceiver(timeReceiver);
		}
		if (batteryReceiver != null) {
			getActivity().unregisterReceiver(batteryReceiver);
		}
		// Nulling both fields makes later calls skip unregistering, which would otherwise throw
		// for a receiver that is no longer registered.
		timeReceiver = null;
		batteryReceiver = null;
	}

	protected void updateUIToLCD() {
		// LCD mode never uses the camera, so it is released first.
		destroyCamera();

		ivLCD.setColorFilter(new PorterDuffColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP));
		ivFlash.setColorFilter(new PorterDuffColorFilter(currentColorWithOpacity, PorterDuff.Mode.SRC_ATOP));
		ivCamera.setImageResource(R.drawable.brightness);

		// With the light on, the icons take the colour and the battery icon turns black; with it
		// off, the icons go black and the battery icon takes the colour.
		if (isLightOn) {
			tvDate.setTextColor(currentColor);
			tvTime.setTextColor(currentColor);
			setColorIcon(currentColor);
			ivBattery.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));

			turnOnScreenLight();
		} else if (!isLightOn) {
			tvDate.setTextColor(currentColor);
			tvTime.setTextColor(currentColor);
			setColorIcon(Color.BLACK);
			ivBattery.setColorFilter(new PorterDuffColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP));

			turnOffScreenLight();
		}
	}

	protected void updateUIAndHardwareState() {
		surfaceView.setVisibility(ImageView.VISIBLE);

		try {
			if (isCurrentStateFlash()) {
				// Flash mode lights with the torch, so any brightness set for the screen light is
				// undone first.
				restoreDeviceBrightness();

				if (camera == null) {
					initCamera();
				}

				ivCamera.setImageResource(R.drawable.camera_02);

				layoutScreenLight.setVisibility(ImageView.INVISIBLE);

				ivFlash.setColorFilter(new PorterDuffColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP));
				ivLCD.setColorFilter(new PorterDuffColorFilter(currentColorWithOpacity, PorterDuff.Mode.SRC_ATOP));

				// The four branches cover every light/preview pair. The light flag picks torch on
				// or off and the icon colour. The preview flag shows or hides the camera through
				// the blocker and dims the date and time while the preview shows.
				if (isLightOn && isPreviewOn) {
					setColorIcon(currentColor);
					tvDate.setTextColor(currentColorWithOpacity);
					tvTime.setTextColor(currentColorWithOpacity);
					ivBattery.setColorFilter(new PorterDuffColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP));

					turnOnFlashMode();
					turnOnPreviewDisplay();
				} else if (isLightOn && !isPreviewOn) {
					setColorIcon(currentColor);
					tvDate.setTextColor(currentColor);
					tvTime.setTextColor(currentColor);
					ivBattery.setColorFilter(new PorterDuffColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP));

					turnOnFlashMode();
					turnOffPreviewDisplay();
				} else if (!isLightOn && isPreviewOn) {
					setColorIcon(Color.BLACK);
					tvDate.setTextColor(currentColorWithOpacity);
					tvTime.setTextColor(currentColorWithOpacity);
					ivBattery.setColorFilter(new PorterDuffColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP));

					turnOffFlashMode();
					turnOnPreviewDisplay();
				} else if (!isLightOn && !isPreviewOn) {
					setColorIcon(Color.BLACK);
					tvDate.setTextColor(currentColor);
					tvTime.setTextColor(currentColor);
					ivBattery.setColorFilter(new PorterDuffColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP));

					turnOffFlashMode();
					turnOffPreviewDisplay();
				}

			} else {
				updateUIToLCD();
			}

		} catch (Exception e) {
			// Any failure in the flash path, such as Camera.open throwing, is reported and the
			// screen switches to LCD mode.
			this.alert("Your device camera is unavailable now");
			this.setCurrentStateLCD();
			this.updateUIToLCD();
			e.printStackTrace();
		}

	}

	protected void setCurrentColor(int r, int g, int b) {
		// For red, currentColor is 0xFFFF0000 and currentColorWithOpacity is 0x50FF0000, alpha 80
		// being 0x50.
		currentColor = Color.rgb(r, g, b);
		currentColorWithOpacity = Color.argb(80, r, g, b);
	}

	protected void setColorIcon(int color) {
		ivLight.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		ivCamera.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		ivColor.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
	}

	public void showHueBar() {
		hueLayout.setVisibility(ImageView.VISIBLE);
		hideBrightnessSeekBar();
	}

	public void hideHueBar() {
		hueLayout.setVisibility(ImageView.GONE);
	}

	public void showBrightnessSeekBar() {
		seekBarBrightness.setVisibility(ImageView.VISIBLE);
		hideHueBar();
	}

	public void hideBrightnessSeekBar() {
		seekBarBrightness.setVisibility(ImageView.GONE);
	}

	public void saveDeviceBrightness() {
		try {
			// If a setting is missing, the exception is logged and the values not yet read keep
			// what they had, -1 on a first call.
			savedDeviceBrightness = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			savedDeviceBrightnessMode = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void restoreDeviceBrightness() {
		// From API 23 the system settings may be written only with write-settings access.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(getActivity())) {
			Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, savedDeviceBrightnessMode);
			Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedDeviceBrightness);
		}

		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// Automatic mode, or a -1 saved value, gives a negative window brightness, which the window
		// treats as "use the user's preference".
		lp.screenBrightness = savedDeviceBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
				? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : savedDeviceBrightness / (float) 255;
		getActivity().getWindow().setAttributes(lp);
	}

	protected void setCurrentStateFlash() {
		currentState = CURRENT_STATE_FLASH;
	}

	protected void setCurrentStateLCD() {
		currentState = CURRENT_STATE_LCD;
	}

	protected boolean isCurrentStateFlash() {
		return currentState == CURRENT_STATE_FLASH;
	}

	protected boolean isCurrentStateLCD() {
		return currentState == CURRENT_STATE_LCD;
	}

	protected void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	@Override
	protected void resetTimerSecond() {
		// Setting the idle count to 0 starts the three-second countdown over.
		sec = 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch while the controls are hidden shows them again; the count is reset on every
		// touch, and returning true consumes the event.
		if (this.uiInvisible == true) {
			tvTime.setVisibility(View.VISIBLE);
			tvDate.setVisibility(View.VISIBLE);
			ivColor.setVisibility(View.VISIBLE);
			ivCamera.setVisibility(View.VISIBLE);
			ivLight.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.VISIBLE);
			uiInvisible = false;
			this.viewTopMargin.setVisibility(View.GONE);
		}

		sec = 0;
		return true;
	}

	class TimerHandlerThread extends Thread {

		@Override
		public void run() {

			while (true) {
				try {
					Thread.sleep(1000);

				} catch (InterruptedException e) {
					break;
				}

				// The count runs only while the preview shows in flash mode or the light is on in
				// LCD mode; otherwise it is held at 0.
				if ((isCurrentStateFlash() && isPreviewOn) || (isCurrentStateLCD() && isLightOn)) {
					sec++;

					// The message goes out only when the count equals 3. The count then keeps
					// rising past 3, so the controls are hidden once per idle spell until a touch
					// resets it.
					if (sec == 3) {
						timerHandler.sendEmptyMessage(0);
					}
				} else {
					sec = 0;
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tvTime.setVisibility(View.GONE);
				tvDate.setVisibility(View.GONE);
				ivColor.setVisibility(View.GONE);
				ivCamera.setVisibility(View.GONE);
				ivLight.setVisibility(View.GONE);
				tabLayout.setVisibility(View.GONE);
				viewTopMargin.setVisibility(View.GONE);
				hideBrightnessSeekBar();
				hideHueBar();
				// Hiding resets the bar flags, so the next button press opens its bar again.
				hueBarOn = false;
				brightnessBarOn = false;
				uiInvisible = true;
				break;
			}
		}
	};
}
