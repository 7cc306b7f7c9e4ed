// Stand-in for the old AdMob SDK, which no registry serves: an ad service is not rebuilt, so
// this view serves no ad and tells its listener that none came.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
    }
}
