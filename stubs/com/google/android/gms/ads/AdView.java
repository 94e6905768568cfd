// Stand-in for the ad service's banner view, which is not served here and not rebuilt: it shows
// no ads and does nothing but let the app's layouts and calls run.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	public AdView(Context context)
	{
		super(context);
	}

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void loadAd(AdRequest request)
	{
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void destroy()
	{
	}
}
