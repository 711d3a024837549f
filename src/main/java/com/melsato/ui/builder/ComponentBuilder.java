/*
 * Builds a Swing label with fixed greeting text and does not look at the declared component type.
 */
package com.melsato.ui.builder;

import java.awt.Component;

import javax.swing.JLabel;

public class ComponentBuilder extends BaseBuilder
{
	public enum ComponentType { ContentPane }
	
	@Override
	public Component build() throws BuilderException
	{
		return new JLabel("Hello World");
	}
}
