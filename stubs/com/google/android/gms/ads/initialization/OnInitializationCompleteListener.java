// Stand-in for the ad service's start-up callback, which is not served here and not rebuilt.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener
{
	void onInitializationComplete(InitializationStatus initializationStatus);
}
