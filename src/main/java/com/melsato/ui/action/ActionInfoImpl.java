/*
 * Builds an action's property map once, from resources looked up for the given UI class, and hands
 * the same map back on every getProperties call.
 */
package com.melsato.ui.action;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.util.Map;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public class ActionInfoImpl implements ActionInfo {

	private final Map<String, Object> properties;

	public ActionInfoImpl(Class<?> uiClass, String nameResource, String descriptionResource, String imageRef, String commandKey, KeyStroke accelerator,
			int mnemonicOrIndex) {
		Resources res = ResourceFactory.get(uiClass);
		// A null image reference leaves the icon null instead of asking the resources for one.
		Icon icon = imageRef == null ? null : res.getIcon(imageRef);
		// An empty name resource key gives an empty name without any resource lookup.
		final String name = nameResource.isEmpty() ? "" : res.getString(nameResource);
		final String desc = res.getString(descriptionResource);
		properties = UIUtilities.fillActionProperties(name, desc, desc, icon, commandKey, accelerator, mnemonicOrIndex, false);
	}

	@Override
	public Map<String, Object> getProperties() {
		return properties;
	}

}
