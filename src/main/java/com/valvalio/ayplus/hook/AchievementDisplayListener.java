/*
 * Turns an achievement-display update from the game layer into an AYHOOK_DISPLAY_ACHIEVE hook
 * result. It sends that result to the listener given at construction, or to hook.listener when
 * that one is null.
 */
package com.valvalio.ayplus.hook;

import com.valvalio.ayplus.game.AYPLUSGame;
import com.valvalio.ayplus.game.achievement.OnAchievementUpdatedListener;
import com.valvalio.ayplus.game.achievement.UserAchievementResult;

final class AchievementDisplayListener implements OnAchievementUpdatedListener {

	final AYHook hook;
	final AYHookListener listener;

	AchievementDisplayListener(AYHook hook, AYHookListener listener) {
		this.hook = hook;
		this.listener = listener;
	}

	@Override
	public final void onAchievementUpdated(int statusCode, UserAchievementResult result) {

		// The raw result is attached before the status is checked, so an error report still
		// carries whatever result the game layer gave.
		AYHookResult res = new AYHookResult();
		res.resultData = result;

		// Only RSP_STATUS_OK counts as success; every other status code becomes AYHOOK_ERROR.
		if (statusCode == AYPLUSGame.RSP_STATUS_OK) {
			res.resultCode = AYHookResult.AYHOOK_SUCCESS;
			// The per-call listener takes priority over hook.listener. If both are null, the
			// result is dropped.
			if (listener != null) {
				listener.onAYHookResult(AYHookListener.AYHOOK_DISPLAY_ACHIEVE, res);
			} else if (hook.listener != null) {
				hook.listener.onAYHookResult(AYHookListener.AYHOOK_DISPLAY_ACHIEVE, res);
			}
		} else {
			res.resultCode = AYHookResult.AYHOOK_ERROR;
			if (listener != null) {
				listener.onAYHookResult(AYHookListener.AYHOOK_DISPLAY_ACHIEVE, res);
			} else if (hook.listener != null) {
				hook.listener.onAYHookResult(AYHookListener.AYHOOK_DISPLAY_ACHIEVE, res);
			}
		}
	}

}
