package com.obrelia.common.util.access;

/**
 * Constants shared by the common library and the app; Handler what-codes for the delayed jobs
 * that Utility's handler runs.
 */
public interface Constant {

	static final int RESOLVE_DEPENDENCY_AVATAR_SEQUENCE = 1001;
	static final int CLEAR_DUP_HISTORY_VISUAL_NOTIFY = 1002;
	static final int CLEAR_DUP_HISTORY_NON_VISUAL_NOTIFY = 1003;
}
