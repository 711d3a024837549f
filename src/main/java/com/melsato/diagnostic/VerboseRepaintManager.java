/*
 * Swing repaint manager that logs, at debug level, each dirty-region request with component name,
 * position and size, and each paint pass, then leaves the repaint work itself to the standard
 * RepaintManager.
 */
package com.melsato.diagnostic;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VerboseRepaintManager extends RepaintManager {

	private final Log log = LogFactory.getLog(getClass());

	@Override
	public synchronized void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
		
		// The check skips building the message string when debug logging is off.
		if (log.isDebugEnabled()){
			log.debug(new StringBuilder(100)
					.append("addDirtyRegion: ")
					.append(c.getName())
					.append(", ")
					.append(x)
					.append(',')
					.append(y)
					.append(' ')
					.append(w)
					.append('x')
					.append(h).toString());
		}
		
		super.addDirtyRegion(c, x, y, w, h);
	}

	@Override
	public void paintDirtyRegions() {
		log.debug("paintDirtyRegions");
		super.paintDirtyRegions();
	}
}
