/*
 * Installs a toolkit-wide mouse listener that marks the component under the pointer. On enter, a
 * Swing component's existing border is wrapped in a ColoredBorder, and any component's background
 * is darkened twice. On exit, the border delegate is put back and the remembered background is
 * restored.
 */
package com.melsato.ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.border.Border;

public class DebugEventListener
	implements AWTEventListener
{
	/**
	 * Weak keys let components that are otherwise unreachable drop out of the map.
	 */
	private final Map<Component, Color> originalBackgrounds = new WeakHashMap<Component, Color>();

	public static void debugBorders()
	{
		Toolkit kit = Toolkit.getDefaultToolkit();
		// Each call registers another listener and sees only mouse events.
		kit.addAWTEventListener(new DebugEventListener(), 
				AWTEvent.MOUSE_EVENT_MASK);
	}



	/* (non-Javadoc)
	 * @see java.awt.event.AWTEventListener#eventDispatched(java.awt.AWTEvent)
	 */
	@Override
	public void eventDispatched(AWTEvent inEvent)
	{
		Object o = inEvent.getSource();
		if (o instanceof JComponent)
		{
			JComponent source = (JComponent)o;
			Border border = source.getBorder();
			switch (inEvent.getID())
			{
				case MouseEvent.MOUSE_ENTERED:
				{
					if (border != null)
					{
						source.setBorder(new ColoredBorder( border));
					}

					break;
				}
				case MouseEvent.MOUSE_EXITED:
				{
					// Only a ColoredBorder is unwrapped, so a border replaced while the pointer
					// was inside is left as set.
					if (border != null && border instanceof ColoredBorder)
					{
						source.setBorder(((ColoredBorder)border).getDelegate());
					}

					break;
				}
			}
		}
		
		if (o instanceof Component)
		{
			Component source = (Component)o;
			switch (inEvent.getID())
			{
				case MouseEvent.MOUSE_ENTERED:
				{
	            	// Enter and exit are paired; enter darkens, exit restores the remembered background.
	            	if (!originalBackgrounds.containsKey(source))
	            	{
	            		// Only the first enter is recorded, so a darkened color is never stored as
	            		// the original.
	            		originalBackgrounds.put(source, source.getBackground());
	            	}
	            	source.setBackground(originalBackgrounds.get(source).darker().darker());

					break;
				}
				case MouseEvent.MOUSE_EXITED:
				{
		            if (originalBackgrounds.containsKey(source))
		            {
		            	// remove returns the saved color and clears the entry, so the next enter
		            	// records the current background.
		            	source.setBackground(originalBackgrounds.remove(source));
		            }
					break;
				}
			}
		}
	}

}
