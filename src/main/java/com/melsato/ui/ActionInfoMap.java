/*
 * Maps action info to its performer; put(action) keys each performer by its own info.
 */
package com.melsato.ui;

import java.util.HashMap;

public class ActionInfoMap extends HashMap<ActionInfo, ActionPerformer> {

	public ActionInfoMap(final int i) {
        super(i);
    }

    public final void put(final ActionPerformer action) {
        super.put(action.getActionInfo(), action);
    }
}
