/*
 * Runnable that passes the owner's banner load result and native handle to native code.
 */
package com.galvarex;

class BannerLoadedNotifier implements Runnable {

    final SIFIronSource owner;

    BannerLoadedNotifier( SIFIronSource owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SIFIronSource.nativeOnBannerAdLoaded(owner.thiz, owner.banner_available);
    }
}
