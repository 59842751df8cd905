package com.valvalio.ayplus.vcs;

public final class AYPLUSVcsConstant {
	/**
	 * Returned for the balance before the first fetch has finished. Balances are never below -1
	 * (-1 marks a failed read in shared mode), so this cannot be taken for one.
	 */
	public final static int AYPLUS_VCS_INIT_INCOMPLETE = -999;
	/**
	 * Module id of the history entry that records the starting balance of a new user.
	 */
	public final static int AYPLUS_VCS_MODULE_NEWUSER = -2;
}
