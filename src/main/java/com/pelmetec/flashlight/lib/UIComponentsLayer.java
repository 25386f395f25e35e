/*
 * Abstract fragment base that finds the flashlight screen's views, registers itself as their
 * click, seek bar, touch and surface listener, and passes each event on to an abstract hook that a
 * subclass implements. A subclass must call initUI once the fragment's view exists, because every
 * lookup goes through getView(). Clicks are matched by view id, and each click then calls
 * resetTimerSecond. Seek bar changes reach the subclass only when the user made them.
 */
package com.pelmetec.flashlight.lib;

import android.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmetec.flashlight.R;

public abstract class UIComponentsLayer extends Fragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener,
		SurfaceHolder.Callback {

	/**
	 * All of these view fields stay null until initUI assigns them.
	 */
	protected SurfaceView surfaceView;
	protected SurfaceHolder surfaceHolder;
	protected ImageView ivLight, ivColor, ivCamera, ivFlash, ivLCD;
	protected LinearLayout layoutScreenLight,layoutCameraScreenLightBlocker;
	protected FrameLayout rootLayout;
	protected LinearLayout hueLayout,tabLayout;
	protected View viewTopMargin;
	protected SeekBar seekBarBrightness;
	protected LinearLayout red,yellow,green,cyan,blue,violet,white;
	protected TextView tvDate,tvTime;
	protected ImageView ivBattery;
	
	/**
	 * Requires getView() to be non-null, so it must run after the fragment's view has been
	 * created. Views that get a listener or a visibility change here have no null check, so a
	 * layout without one of those ids throws.
	 */
	protected void initUI() 
	{
		
		red = (LinearLayout) getView().findViewById(R.id.ll_red);
		yellow = (LinearLayout) getView().findViewById(R.id.ll_yellow);
		green = (LinearLayout) getView().findViewById(R.id.ll_green);
		cyan = (LinearLayout) getView().findViewById(R.id.ll_cyan);
		blue = (LinearLayout) getView().findViewById(R.id.ll_blue);
		violet = (LinearLayout) getView().findViewById(R.id.ll_violet);
		white = (LinearLayout) getView().findViewById(R.id.ll_white);
		tvDate = (TextView)getView().findViewById(R.id.textViewDate);
		tvTime = (TextView)getView().findViewById(R.id.textViewTime);
		ivBattery = (ImageView)getView().findViewById(R.id.imageViewBattery);
		ivCamera = (ImageView) getView().findViewById(R.id.imageViewCamera);
		ivLight = (ImageView) getView().findViewById(R.id.imageViewLight);
		ivColor = (ImageView) getView().findViewById(R.id.imageViewColor);
		ivFlash = (ImageView) getView().findViewById(R.id.imageViewFlash);
		ivLCD = (ImageView)getView().findViewById(R.id.imageViewLCD);
		viewTopMargin = getView().findViewById(R.id.top_margin);
		viewTopMargin.setVisibility(View.GONE);
		
		seekBarBrightness = (SeekBar) getView().findViewById(R.id.seekBarBrightness);
		// The listener is registered before the progress is set, so the setProgress call below
		// also reaches onProgressChanged. That call has fromUser false, so onProgressChanged does
		// not pass it on.
		seekBarBrightness.setOnSeekBarChangeListener(this);
		// The range is 0 to 255 and the bar starts at full, 255.
		seekBarBrightness.setMax(255);
		seekBarBrightness.setProgress(255);
		
		surfaceView = (SurfaceView) getView().findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push-buffer surfaces were needed for camera previews on older Android releases; newer
		// releases set the type themselves and ignore this call.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		//The surface view stays hidden
		surfaceView.setVisibility(View.INVISIBLE);
	
		layoutScreenLight = (LinearLayout)getView().findViewById(R.id.background);
		layoutCameraScreenLightBlocker = (LinearLayout)getView().findViewById(R.id.screen);
		rootLayout = (FrameLayout) getView().findViewById(R.id.ll);
		// A touch anywhere on the root frame goes to onTouchBackground.
		rootLayout.setOnTouchListener(this);
	
		hueLayout = (LinearLayout)getView().findViewById(R.id.colorPickLayout);
		tabLayout = (LinearLayout)getView().findViewById(R.id.tabLayout);
	
		ivCamera.setOnClickListener(this);
		ivLight.setOnClickListener(this);
		ivColor.setOnClickListener(this);
		ivFlash.setOnClickListener(this);
		ivLCD.setOnClickListener(this);
		
		// The seven colour swatches share onClick, which tells them apart by id.
		red.setOnClickListener(this);
		yellow.setOnClickListener(this);
		cyan.setOnClickListener(this);
		blue.setOnClickListener(this);
		green.setOnClickListener(this);
		violet.setOnClickListener(this);
		white.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v)
	{
		// The id chains are exclusive, so at most one hook runs. A view whose id matches none of
		// them runs no hook.
		if(v.getId()==R.id.imageViewCamera)
		{
			onCameraButtonClicked(v);
		}
		else if(v.getId()==R.id.imageViewLight)
		{
			onLightButtonClicked(v);
		}
		else if(v.getId()==R.id.imageViewColor)
		{
			onColorButtonClicked(v);
		}
		else if(v.getId()==R.id.imageViewFlash)
		{
			onFlashButtonClicked(v);
		}
		else if(v.getId()==R.id.imageViewLCD)
		{
			onLCDButtonClicked(v);
		}
		else if(v.getId()==R.id.ll_red)
		{
			onRedButtonClicked(v);
		}
		else if(v.getId()==R.id.ll_yellow)
		{
			onYellowButtonClicked(v);
		}
		else if(v.getId()==R.id.ll_green)
		{
			onGreenButtonClicked(v);
		}
		else if(v.getId()==R.id.ll_cyan)
		{
			onCyanButtonClicked(v);
		}
		else if(v.getId()==R.id.ll_blue)
		{
			onBlueButtonClicked(v);
		}
		else if(v.getId()==R.id.ll_violet)
		{
			onVioletButtonClicked(v);
		}
		else if(v.getId()==R.id.ll_white)
		{
			onWhiteButtonClicked(v);
		}
		
		// Runs after every click, including one whose id matched nothing.
		resetTimerSecond();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		// Changes made in code, such as the initial setProgress(255), arrive with fromUser false
		// and are dropped here.
		if(seekBar.getId()==R.id.seekBarBrightness && fromUser==true)
		{
			onBrightnessChangedFromUser(seekBar, progress);
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// The hook's return value decides whether this touch is consumed; returning false means
		// the rest of the gesture is not delivered here.
		return onTouchBackground(v,event);
	}
	
	protected abstract void resetTimerSecond();
	
	/**
	 * These three hooks receive the SurfaceHolder.Callback events that surfaceCreated,
	 * surfaceChanged and surfaceDestroyed pass on unchanged.
	 */
	public abstract void onSurfaceCreated(SurfaceHolder holder);
	public abstract void onSurfaceChanged(SurfaceHolder holder,int format, int width, int height);
	public abstract void onSurfaceDestroyed(SurfaceHolder holder);
	
	public abstract void onCameraButtonClicked(View view);
	public abstract void onLightButtonClicked(View view);
	public abstract void onColorButtonClicked(View view);
	public abstract void onFlashButtonClicked(View view);
	public abstract void onLCDButtonClicked(View view);
	public abstract void onRedButtonClicked(View view);
	public abstract void onYellowButtonClicked(View view);
	public abstract void onGreenButtonClicked(View view);
	public abstract void onCyanButtonClicked(View view);
	public abstract void onBlueButtonClicked(View view);
	public abstract void onVioletButtonClicked(View view);
	public abstract void onWhiteButtonClicked(View view);
	
	public abstract boolean onTouchBackground(View view,MotionEvent event);
	
	/**
	 * Gets the raw progress, from 0 to 255, and only for changes the user made.
	 */
	public abstract void onBrightnessChangedFromUser(SeekBar seekBar, int progress);

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
		onSurfaceChanged(holder,format,width,height);
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		onSurfaceCreated(holder);
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	   onSurfaceDestroyed(holder);
		
	}
}
