/*
 * Receives the channel-id and ad callbacks for one AYPLUS instance and turns them into billing
 * initialisation and a single ad display. Both are gated on that instance's billingReady,
 * billingInitRequested and adRequested fields.
 */
package com.valvalio.ayplus;

import android.app.Activity;

final class ChannelAdListener implements AYPLUS.ChannelCallback {
    final AYPLUS ayplus;
    ChannelAdListener(final AYPLUS theAyplus) {
        ayplus = theAyplus;
    }

    @Override
    public final void onChannelIdResult(Activity activity, String chid, boolean fromKeyService) {
        AYPLUSLog.logDebug(AYPLUS.TAG,"Inside gotChannelid, chId = "+chid + ", mAyplusChid = "+ AYPLUS.channelId);
        // From the key service, billing is initialised with whatever channelId holds, and is then
        // marked initiated.
        if (fromKeyService) {
            if (!ayplus.billingReady && ayplus.billingInitRequested) {
                AYPLUS.billingModule.initBilling(activity, AYPLUS.billingListener, AYPLUS.clientId, AYPLUS.appId, AYPLUS.channelId);
                ayplus.dispatchOnceBillingInitiated();
            }
        }
        else {
            // Outside the key service, a null channel id still starts initBilling with null but
            // doesn't mark billing as initiated, so a later callback that has a channel id can
            // initialise it again.
            if (!ayplus.billingReady && ayplus.billingInitRequested) {
                if (AYPLUS.channelId != null) {
                    AYPLUS.billingModule.initBilling(activity, AYPLUS.billingListener, AYPLUS.clientId, AYPLUS.appId, AYPLUS.channelId);
                    ayplus.dispatchOnceBillingInitiated();
                }
                else{
                    AYPLUS.billingModule.initBilling(activity, AYPLUS.billingListener, AYPLUS.clientId, AYPLUS.appId, null);
                }
            }
        }
    }

    @Override
    public final void onAdResult(Activity activity, boolean interstitial) {
        if (AYPLUS.adModule != null) {
            // An interstitial request shows the interstitial, and a banner request the banner.
            // Either runs only while adRequested is false.
            if (interstitial && !ayplus.adRequested) {
                // Dispatched before the ad is shown, so a repeated callback finds adRequested
                // already checked against the same instance.
                ayplus.dispatchOnceAdRequested();
                AYPLUS.adModule.showInterstitialAds(activity, AYPLUS.interstitialAdMobId);
            }
            else if (!ayplus.adRequested){
                ayplus.dispatchOnceAdRequested();
                AYPLUS.adModule.showAd(activity, AYPLUS.adMobId);
            }
        }
    }
}
