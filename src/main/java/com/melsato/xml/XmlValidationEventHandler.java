/*
 * Reports each JAXB validation event to the class log: the event message, plus line and column
 * when a locator exists, logged at a level matched to its severity. It always returns true.
 */
package com.melsato.xml;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.ValidationEventLocator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class XmlValidationEventHandler implements ValidationEventHandler {

	private static Log log = LogFactory.getLog(XmlValidationEventHandler.class);

	@Override
	public boolean handleEvent(ValidationEvent event) {
		StringBuilder errStr = new StringBuilder(200);
		ValidationEventLocator locator = event.getLocator();

		errStr.append("XML Validation: ");
		errStr.append(event.getMessage()).append('\n');
		if (locator != null) {
			errStr.append("Location: line ").append(locator.getLineNumber())
					.append(" column ").append(locator.getColumnNumber()).append('\n');
		}

		// 0, 1 and 2 are ValidationEvent.WARNING, ERROR and FATAL_ERROR; other values log at info.
		switch (event.getSeverity()) {
        case 0:
            log.warn(errStr);
            break;
        case 1:
            log.error(errStr);
            break;
        case 2:
            log.fatal(errStr);
            break;
        default:
            log.info(errStr);
            break;
        }
		// True asks the JAXB provider to continue, so even fatal errors are only logged.
		return true;
	}

}
