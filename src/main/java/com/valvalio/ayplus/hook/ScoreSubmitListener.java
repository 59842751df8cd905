/*
 * Turns a leaderboard score submission into an AYHOOK_SUBMIT_SCORE hook result. It sends that
 * result to the constructor's listener, or to hook.listener when that is null.
 */
package com.valvalio.ayplus.hook;

import com.valvalio.ayplus.game.AYPLUSGame;
import com.valvalio.ayplus.game.leaderboard.OnScoreSubmittedListener;
import com.valvalio.ayplus.game.leaderboard.UserResultScore;

final class ScoreSubmitListener implements OnScoreSubmittedListener
{

	final AYHook hook;
	final AYHookListener listener;

	ScoreSubmitListener(AYHook hook, AYHookListener listener) {
		this.hook = hook;
		this.listener = listener;
	}
	
	@Override
	public final void onScoreSubmitted(int statusCode, UserResultScore result) {
		AYHookResult res = new AYHookResult();
		// The submitted-score result stays attached even when the status is an error.
		res.resultData = result;
		
		// Only RSP_STATUS_OK maps to AYHOOK_SUCCESS.
		if(statusCode == AYPLUSGame.RSP_STATUS_OK) {
			res.resultCode = AYHookResult.AYHOOK_SUCCESS;
			// When both listeners are null, the result goes nowhere.
			if(listener != null) {
				listener.onAYHookResult(AYHookListener.AYHOOK_SUBMIT_SCORE, res);
			} else if(hook.listener!=null) {
				hook.listener.onAYHookResult(AYHookListener.AYHOOK_SUBMIT_SCORE, res);
			}
		} else {
			res.resultCode = AYHookResult.AYHOOK_ERROR;
			if(listener != null) {
				listener.onAYHookResult(AYHookListener.AYHOOK_SUBMIT_SCORE, res);
			} else if(hook.listener!=null) {
				hook.listener.onAYHookResult(AYHookListener.AYHOOK_SUBMIT_SCORE, res);
			}
		}
	}
	
}
