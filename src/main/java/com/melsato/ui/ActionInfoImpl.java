/*
 * Looks up name, description and icon in the resources of the given class. It packs them with the
 * command key, accelerator and mnemonic into a property map that is built once at construction.
 */
package com.melsato.ui;

import java.util.Map;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public class ActionInfoImpl implements ActionInfo {

	public ActionInfoImpl(Class<?> clazz, String nameResource, String descriptionResource, String imageRef, String commandKey, KeyStroke accelerator, int mnemonic) {
		
		Resources resources = ResourceFactory.get(clazz);
		Icon icon = imageRef == null ? null : resources.getIcon(imageRef);
		// An empty name resource gives an empty name without a lookup, and a null imageRef gives
		// no icon.
		String name = nameResource.isEmpty() ?  "" : resources.getString(nameResource);
		String description = resources.getString(descriptionResource);
			
		properties = UIUtilities.fillActionProperties(name, description, description, icon, commandKey, accelerator, mnemonic, false);	
	}
	
	private final Map<String, Object> properties;

	@Override
	public Map<String, Object> getProperties() {
		return properties;
	}

}
