/*
 * Turns the banner timer's TIMER_MSG_SHOW message into a call to showFromGameData, using the
 * owner's saved activity, game data and flag; it ignores any other message code.
 */
package com.bridetra.platform.single.gamedownload;

import android.os.Handler;
import android.os.Message;

class BannerHandler extends Handler{
	
	final BannerAdManager owner;
	
	BannerHandler(BannerAdManager owner){
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			//定时器到期，显示广告
			case BannerAdManager.TIMER_MSG_SHOW:
				owner.isShown=false;
				if(!owner.isShown){
					 owner.showFromGameData(owner.activity, owner.gameData,owner.showImmediately);
				}							
				break;
		}
	}
}
