/*
 * Builds an indeterminate spinner dialog; createDialog only configures it, so the caller still has
 * to show and dismiss it.
 */
package com.aldatia.thirdpay;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner AldaTiaThirdPay shows while it asks the servers for the payment page.
 */
public class NPPayProgressDialog extends ProgressDialog {

	public NPPayProgressDialog(Context context) {
		super(context);
	}

	public static NPPayProgressDialog createDialog(Context context) {
		NPPayProgressDialog dialog = new NPPayProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		return dialog;
	}
}
