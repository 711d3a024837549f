/*
 * Maps each ActionInfo to its performer; put(performer) keys the entry by the performer's own
 * info, replacing any earlier entry for it.
 */
package com.melsato.ui.action;

import java.util.HashMap;

public class ActionInfoMap extends HashMap<ActionInfo, ActionPerformer> {

	public ActionInfoMap(int initialCapacity) {
		super(initialCapacity);
	}

	public final void put(ActionPerformer actionPerformer) {
		put(actionPerformer.getActionInfo(), actionPerformer);
	}

}
