/*
 * Supplies the Swing action property map that an action is configured from.
 */
package com.melsato.ui;

import java.util.Map;

public interface ActionInfo {
	 Map<String, Object> getProperties();
}
