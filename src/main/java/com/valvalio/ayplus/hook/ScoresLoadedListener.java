/*
 * Turns a leaderboard load into an AYHOOK_LOAD_SCORE hook result. The result carries only the
 * formatted value of the first score. It is routed to the constructor's listener, or to
 * hook.listener when that is null.
 */
package com.valvalio.ayplus.hook;

import com.valvalio.ayplus.game.AYPLUSGame;
import com.valvalio.ayplus.game.leaderboard.OnScoresLoadedListener;
import com.valvalio.ayplus.game.leaderboard.ScoreCollection;

final class ScoresLoadedListener implements OnScoresLoadedListener
{

	final AYHook hook;
	final AYHookListener listener;

	ScoresLoadedListener(AYHook hook, AYHookListener listener) {
		this.hook = hook;
		this.listener = listener;
	}
	
	@Override
	public final void onScoresLoaded(int statusCode, ScoreCollection collection){
		AYHookResult res = new AYHookResult();
		
		if(statusCode == AYPLUSGame.RSP_STATUS_OK) {
			res.resultCode = AYHookResult.AYHOOK_SUCCESS;
			// collection must be non-null when the status is OK. With three scores, for example,
			// only entry 0's formatted value is sent; an empty collection gives null data.
			if(collection.getCount() > 0) {
				res.resultData = collection.get(0).getFormattedValue();
			} else {
				res.resultData = null;
			}
			
			if(listener != null) {
				listener.onAYHookResult(AYHookListener.AYHOOK_LOAD_SCORE, res);
			} else if(hook.listener!=null) {
				hook.listener.onAYHookResult(AYHookListener.AYHOOK_LOAD_SCORE, res);
			}
		} else {
			// Unlike ScoreSubmitListener, an error here carries no data.
			res.resultCode = AYHookResult.AYHOOK_ERROR;
			res.resultData = null;
			
			if(listener != null) {
				listener.onAYHookResult(AYHookListener.AYHOOK_LOAD_SCORE, res);
			} else if(hook.listener!=null) {
				hook.listener.onAYHookResult(AYHookListener.AYHOOK_LOAD_SCORE, res);
			}
		}
	}
	
}
