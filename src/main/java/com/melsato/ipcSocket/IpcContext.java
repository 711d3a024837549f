/*
 * Stores the five IPC connection settings in a Properties map keyed by the enum constants. The
 * constructor seeds each key with a default, and every value is read back as a string.
 */
package com.melsato.ipcSocket;

import com.melsato.Utilities;

import java.util.Properties;

/** Holds the IPC connection parameters, keyed by {@link Property}.
 */
public class IpcContext {
	public enum Property {
		ReceiverHostName, RigHostName, Port, MainQueueName, SenderId
	}

	private final Properties properties = new Properties();

	public IpcContext() {
		properties.put(Property.ReceiverHostName, "");
		properties.put(Property.RigHostName,      "");
		properties.put(Property.Port,             60000);
		properties.put(Property.MainQueueName,    "guiMain");
		properties.put(Property.SenderId,         "GUI");
	}
	
	public String get(Property key) {
		// Port starts as the Integer 60000, while put stores a String, so toString yields text
		// either way. Every key is seeded and none is removed, so the lookup never yields null.
		return properties.get(key).toString();
	}
	
	public void put(Property key,String value) {
		if (value == null) {
			value = "";
		}
		// A null value is treated as empty. An empty host name is replaced by the local host name,
		// an empty port becomes "0", and other keys are stored as given.
		switch (key) {
			case ReceiverHostName:
			case RigHostName:
				if (value.length() == 0) {
					value = Utilities.getHostName();
				}
                break;
		        
			case Port:
				if (value.length() == 0) {
					value = "0";
				}
				break;
		}

		properties.put(key, value);
	}
	
	@Override
	public String toString() {
		return properties.toString();
	}
}
