package com.valvalio.ayplus.vcs;

/**
 * Told when the first balance fetch has finished: status 100, then a code and the balance.
 */
public interface VcsListener {
	public void onVcsStatus(int status, int code, int fcoin);
}
