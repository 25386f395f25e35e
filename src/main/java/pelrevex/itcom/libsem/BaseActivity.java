package pelrevex.itcom.libsem;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.example.com.itcom.libsem.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Hosts a subclass layout in the maincontent frame and puts a banner ad in the adviewContent
 * frame.
 */
public abstract class BaseActivity extends Activity {

	public abstract String interfaceAdUnitId();
	public abstract int interfaceLayoutId();
	
	/**
	 * DETACHED - the layout can be fully contained within the margin. A fixed bottom margin the height of the banner is applied.
	 * <br> OVERLAY - no margin is applied; the AdView is put on top of the layout.
	 */
	public enum LayoutType{
		OVERLAY,DETACHED
	}
	
	public abstract LayoutType interfaceLayoutType();
	
	protected AdView adview;
	protected View _contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base layout must be set before findViewById can find adviewContent and maincontent.
		setContentView(R.layout.content_layout);
		
		//Load the child layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so root layout params from the child XML are not applied; it is
		// added to maincontent later.
		_contentView = inflater.inflate(interfaceLayoutId(), null, false);
        
		//Create the adview
		this.adview = new AdView(this);
        
        LayoutParams fparams = new LayoutParams(
     		   android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
     		   android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
     	
        adview.setLayoutParams(fparams);
        
        // Add the AdView to its container and load a request.
        FrameLayout adviewContent = (FrameLayout)findViewById(R.id.adviewContent);
        adviewContent.addView(adview);
        
        // The ad unit and size are set before loadAd; the request is built with default settings.
        adview.setAdUnitId(interfaceAdUnitId());
        adview.setAdSize(AdSize.BANNER);
        adview.loadAd(new AdRequest.Builder().build());
        
        Log.i("Message", "Detached Layout? "+interfaceLayoutType());
        
        //Put margin if it is detached. Overlay layout needs not to have margin
        FrameLayout content = (FrameLayout)findViewById(R.id.maincontent);
        
        // Only DETACHED reserves space: the bottom margin equals the banner height in pixels for
        // this screen's density. OVERLAY leaves the content full size under the ad.
        if(interfaceLayoutType()==LayoutType.DETACHED)
        {
	        LayoutParams fparams1 = new LayoutParams(
	     		   android.view.ViewGroup.LayoutParams.MATCH_PARENT,
	     		   android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	        fparams1.bottomMargin = AdSize.BANNER.getHeightInPixels(this);
	        content.setLayoutParams(fparams1);
        }
        
        content.addView(_contentView);
	}
	
	public void showBanner()
	{
		adview.setVisibility(View.VISIBLE);
	}
	
	public void hideBanner()
	{
		// INVISIBLE keeps the banner's space in the layout, so a DETACHED margin stays.
		adview.setVisibility(View.INVISIBLE);
	}
	
	public BaseActivity getActivity()
	{
		return this;
	}
}
