/*
 * Drives the flashlight screen by turning lifecycle callbacks and user input into changes of the
 * state held in MethodsLayer. Each such change is followed by updateUIAndHardwareState, which
 * applies the state to the views, the camera and the screen brightness. onStart resets everything
 * to flash mode, white, full brightness and light on, and onResume reapplies what onPause
 * released. The surface callbacks attach the camera preview or drop the camera.
 */
package com.pelmetec.flashlight.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.pelmetec.flashlight.R;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class FlashLightMainFragment extends MethodsLayer {
	public FlashLightMainFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_flashlight, container, false);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		initUI();
		setCurrentTime();
		registerReceiver();
		initBrightness();
		// Device brightness is read before anything changes it, so that restoreDeviceBrightness
		// later has the device's own values to put back.
		saveDeviceBrightness();
		setCurrentColor(255, 255, 255);
		setCurrentStateFlash();
		// isLightOn is cleared so the toggle below turns it true; through updateUIAndHardwareState
		// it then opens the camera and, with the preview off by default, turns the torch on.
		isLightOn = false;
		hideBrightnessSeekBar();
		hideHueBar();
		onLightButtonClicked(null);

	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// onPause released the camera and the brightness, so the current state is applied again.
		updateUIAndHardwareState();
		// Receivers and the timer thread were dropped in onPause, so they are set up again here.
		registerReceiver();
		startTimerHandlerThread();
	}

	@Override
	public void onPause() {
		super.onPause();
		unRegisterReceiver();
		// Every teardown callback repeats the same releases, but each helper nulls its field, so
		// only the first call releases anything; the brightness alone is written again each time.
		destroyCamera();
		restoreDeviceBrightness();
		destroyTimerHandlerThread();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
		unRegisterReceiver();
		destroyCamera();
		restoreDeviceBrightness();
		destroyTimerHandlerThread();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unRegisterReceiver();
		destroyCamera();
		restoreDeviceBrightness();
		destroyTimerHandlerThread();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
		destroyCamera();
		restoreDeviceBrightness();
		destroyTimerHandlerThread();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	// ================= interface methods =================

	@Override
	public void onCameraButtonClicked(View v) {
		// In flash mode the camera button shows or hides the live preview; in LCD mode it opens or
		// closes the brightness bar instead.
		if (isCurrentStateFlash()) {
			isPreviewOn = !isPreviewOn;
		} else {
			if (brightnessBarOn == false) {
				showBrightnessSeekBar();
			} else {
				hideBrightnessSeekBar();
			}
			brightnessBarOn = !brightnessBarOn;

		}
		updateUIAndHardwareState();
	}

	@Override
	public void onLightButtonClicked(View v) {
		isLightOn = !isLightOn;
		updateUIAndHardwareState();
	}

	@Override
	public void onColorButtonClicked(View v) {
		// This button only toggles the hue bar's visibility and leaves the light unchanged, so no
		// state update follows.
		if (hueBarOn == false) {
			showHueBar();
		} else {
			hideHueBar();
		}
		hueBarOn = !hueBarOn;
	}

	@Override
	public void onFlashButtonClicked(View v) {
		// Switching mode goes through updateUIAndHardwareState, which opens the camera for flash
		// mode or releases it for LCD mode.
		setCurrentStateFlash();
		updateUIAndHardwareState();
	}

	@Override
	public void onLCDButtonClicked(View v) {
		setCurrentStateLCD();
		updateUIAndHardwareState();
	}

	@Override
	public void onBrightnessChangedFromUser(SeekBar seekBar, int progress) {
		// Values under 50 are raised to 50: progress 20 becomes 50, which setDeviceBrightness
		// turns into 50/255, about 0.196 of full window brightness.
		currentBrightness = progress;

		if (currentBrightness < 50) {
			currentBrightness = 50;
		}

		updateUIAndHardwareState();
	}

	@Override
	public boolean onTouchBackground(View v, MotionEvent event) {

		return false;
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The preview is reattached to the changed surface and restarted; with no camera open, as
		// in LCD mode, the change is ignored.
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			camera.startPreview();
		}
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		// Once the surface is gone the camera has nowhere to draw, so it is released, and the next
		// updateUIAndHardwareState in flash mode reopens it.
		destroyCamera();
	}

	@Override
	public void onRedButtonClicked(View v) {
		// Each colour button stores the opaque colour and its translucent twin, then reapplies the
		// state so that icons, text and the screen light take the new colour.
		setCurrentColor(255, 0, 0);
		updateUIAndHardwareState();
	}

	@Override
	public void onYellowButtonClicked(View v) {
		setCurrentColor(255, 255, 0);
		updateUIAndHardwareState();
	}

	@Override
	public void onCyanButtonClicked(View v) {
		setCurrentColor(0, 255, 255);
		updateUIAndHardwareState();
	}

	@Override
	public void onBlueButtonClicked(View v) {
		setCurrentColor(0, 0, 255);
		updateUIAndHardwareState();
	}

	@Override
	public void onGreenButtonClicked(View v) {
		setCurrentColor(0, 255, 0);
		updateUIAndHardwareState();
	}

	@Override
	public void onVioletButtonClicked(View v) {
		setCurrentColor(255, 0, 255);
		updateUIAndHardwareState();
	}

	@Override
	public void onWhiteButtonClicked(View v) {
		setCurrentColor(255, 255, 255);
		updateUIAndHardwareState();
	}
}
