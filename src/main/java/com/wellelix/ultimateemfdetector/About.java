/*
 * Shows the about layout as its whole screen; it reads no extras and keeps no state.
 */
package com.wellelix.ultimateemfdetector;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only shows the about layout.
 */
public class About extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
