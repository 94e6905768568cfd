// Stand-in for the ad service's start-up status, which is not served here and not rebuilt.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus
{
}
