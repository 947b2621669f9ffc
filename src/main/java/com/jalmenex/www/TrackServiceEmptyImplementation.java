/*
 * Concrete tracker with no behaviour of its own, letting JalmeNex build per-source services from
 * the shared base logic.
 */
package com.jalmenex.www;

import android.content.Context;

import com.jalmenex.www.base.AbstractJalmeNex;

public class TrackServiceEmptyImplementation extends AbstractJalmeNex{
    @Override
    public void init(String sdkSource, String sdkVersion) {
        super.init(sdkSource,sdkVersion);
    }
    protected TrackServiceEmptyImplementation(Context context, FTAConfigOptions sdkConfig){
        super(context, sdkConfig);
    }
}
