// Stand-in for the ad service's start-up, which is not served here and not rebuilt: it starts
// nothing and never calls the listener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds
{
	public static void initialize(Context context, OnInitializationCompleteListener listener)
	{
	}
}
