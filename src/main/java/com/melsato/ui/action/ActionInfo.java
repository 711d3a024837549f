/*
 * Supplies the string-keyed property map that ActionPerformer applies to itself when constructed.
 */
package com.melsato.ui.action;

import java.util.Map;

public interface ActionInfo {

	Map<String, Object> getProperties();
}
