/*
 * Reuses the plain rate dialog, then swaps its message for the promotion text and reveals the
 * terms button, which opens Promo_Terms and leaves the dialog open.
 */
package com.wellelix.ultimateemfdetector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The rate prompt with the promotion, and a way to its terms (Promo_Terms).
 */
public class Dialog_Rate_Promo extends Dialog_Rate
{
	@Override
	public void showDialog(final Activity activity, final Dialog dialog)
	{
		// Must come first: it sets the content view, and the views looked up below exist only
		// after it.
		super.showDialog(activity, dialog);
		((TextView) dialog.findViewById(R.id.rate_txt)).setText(R.string.promo_txt);
		Button terms = (Button) dialog.findViewById(R.id.terms);
		terms.setVisibility(View.VISIBLE);
		terms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, Promo_Terms.class);
				activity.startActivity(intent);
			}
		});
	}
}
