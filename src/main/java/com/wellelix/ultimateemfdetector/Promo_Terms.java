/*
 * Shows the promo_terms layout as a screen, with no behavior beyond displaying it.
 */
package com.wellelix.ultimateemfdetector;

import android.app.Activity;
import android.os.Bundle;

public class Promo_Terms extends Activity
{
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);    
        setContentView(R.layout.promo_terms);
	}
}
