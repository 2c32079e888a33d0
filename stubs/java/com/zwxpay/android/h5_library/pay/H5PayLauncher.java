/*
 * Stand-in for the zwxpay H5 pay library: a billing service, not rebuilt. It opens the pay URL in a
 * view of its own.
 */
package com.zwxpay.android.h5_library.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class H5PayLauncher {

    private final Activity activity;

    public H5PayLauncher(Activity activity) {
        this.activity = activity;
    }

    public void open(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
