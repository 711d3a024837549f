package com.melsato;

import com.melsato.config.RecentFiles;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manages property file IO.
 * 
 * Defaults from the jar resource are loaded first, then the property file overwrites any
 * properties that exist both in the defaults and in the file.
 */
public class Configuration {
    private static final Log log = LogFactory.getLog(Configuration.class);
    private final Resources resources = ResourceFactory.get(getClass());

	private static final String PROPERTY_FILE_EXTENSION = ".properties";
	private static final String PROPERTY_FILE_APPENDIX = "-defaults";

	private static final String APP_LAUNCH_COMMAND_PATH       = "app.launch.command.path";

	// Frame properties
	public  static final String FRAME_BOUNDS          = "app.bounds";
	public  static final String FRAME_EXTENDED_STATE  = "app.extended.state";

	public  static final String SAVE_IMAGE_DIR        = "app.save.image.dir";
	public  static final String SAVE_TEXT_DIR         = "app.save.text.dir";

	private static final String SEPARATOR               = ";";

	private final String 	   propertyStorageName;
    private final String 	   legacyPropertyStorageName;
	private final Properties   properties;

	/**
	 * Holds the first Configuration constructed. Later instances are not registered, and
	 * getSingleton returns null until one exists if assertions are disabled.
	 */
	private static Configuration singleton;

	/**
	 * @param propertyStorageName is the base name of the properties file.
	 */
	public Configuration(String propertyStorageName) throws BaseException {
		this(propertyStorageName, propertyStorageName);
	}
	/**
	 * Takes two names: the current one and the one used in the legacy hidden directory
	 * in the home directory.  The legacy location is only consulted when the current
	 * property file does not exist yet.
	 * 
	 * @param propertyStorageName
	 * @param legacyPropertyStorageName
	 */
    public Configuration(String propertyStorageName, String legacyPropertyStorageName) throws BaseException {
        this.propertyStorageName    = propertyStorageName;
        this.legacyPropertyStorageName = legacyPropertyStorageName;
        this.properties             = new Properties();
        // Loading runs before registration, so a constructor that throws BaseException leaves the
        // singleton unset.
        this.load(getPropertyFile(propertyStorageName));
        setSingleton(this);
    }
	
	private synchronized void setSingleton(Configuration config) {
		// Only the first instance is kept. With assertions off, a second construction only logs
		// and still returns a usable instance that is not the singleton.
		if (null == singleton) {
			singleton = config;
		} else {
			String msg = "Configuration already set earlier!";
			log.error(msg);
			assert false : msg;
		}
	}

	public synchronized static Configuration getSingleton() {
		if (null == singleton) {
			String msg = "Configuration not yet set!";
			log.error(msg);
			assert false : msg;
		}
		return singleton;
	}


	/**
	 * Compose the filename for the property file.
	 *
     * @throws com.melsato.BaseException
	 */
	private File getPropertyFile(String propertyStorageName) throws BaseException {

		return new File(getUsersAppConfigDir(), propertyStorageName+PROPERTY_FILE_EXTENSION);
	}
    
    /**
     *
     * @return a file reference to the user's config home.  Creates the 
     * directory if necessary and validates that it is readable and writable. 
     * @throws BaseException if the directory is not writable or cannot be verified
     */
    public static File getUsers454ConfigDir() throws BaseException {
        // An unset or empty XDG_CONFIG_HOME falls back to .config in the user's home. With home
        // /home/u the result is /home/u/.config/454.
        String configHomeStr = System.getenv("XDG_CONFIG_HOME");
        File configHome      = configHomeStr != null && 
        		                !configHomeStr.isEmpty() ? new File(configHomeStr) :
        		   	               new File(Utilities.getUserHome(), ".config");
            configHome       = new File(configHome, "454");
            // The mkdirs result is ignored because it is also false for a directory that already
            // exists. The checks below decide success.
            configHome.mkdirs();
        boolean ok    = configHome.exists() && 
        		        configHome.canWrite() && configHome.canRead();
        if (!ok) {
            throw new BaseException("Could not create or access directory. Verify your user account can create files at this location: "+configHome.getPath());
        } else {
        	assert (configHome.canWrite() && configHome.canRead());
        }
        return configHome;

    }
    
    /**
     * 
     * @return this application version specific configuration directory.  
     * Creates the directory if necessary.
     * 
     * Will assert if the configuration directory cannot be written.
     * @throws BaseException 
     */
    private File getUsersAppConfigDir() throws BaseException {
        File configHome  = getUsers454ConfigDir();
            // Each product version gets its own subdirectory. applyPreviousVersions treats the
            // sibling directories as older settings to import.
            configHome   = new File(configHome, resources.getString("product.version"));
        if (!configHome.exists()) {
            boolean dirCreated = configHome.mkdirs();
            // Failures here only log and assert. With assertions off, the directory is returned
            // even if it is missing or not writable, and the error surfaces later when the file is
            // created.
            if (!dirCreated) {
                String msg = "Couldn't create configuration home directory: "+configHome;
                log.error(msg);
                assert false : msg;
            }
        }
        boolean readWritable = configHome.canWrite() && configHome.canRead();
        if (!readWritable) {
            final String msg = "Can't read or write to the configuration home directory: ";
            log.error(msg+configHome);
            assert false : msg;
        }
        return configHome;
        
    }

	/**
	 * Load a Rectangle stored in the form x,y,width,height.
	 * 
	 * @param rectangleProperty property to load
	 * @return Rectangle parsed, or empty rectangle if loading failed.
	 */
	public Rectangle getRectangle(String rectangleProperty) {
		Rectangle result = new Rectangle();
		String bounds = properties.getProperty(rectangleProperty);
		if(bounds != null) {
			// Expects exactly four comma-separated integers, as setRectangle writes them, e.g.
			// "10,20,800,600". A different count, spaces around a number or a non-integer part all
			// yield the empty 0,0,0,0 rectangle.
			String[] boundsStringParts = bounds.split(",");
			if (boundsStringParts.length == 4) {
				try {
					int x = Integer.parseInt(boundsStringParts[0]);
					int y = Integer.parseInt(boundsStringParts[1]);
					int w = Integer.parseInt(boundsStringParts[2]);
					int h = Integer.parseInt(boundsStringParts[3]);
					result = new Rectangle(x, y, w, h);
				} catch (NumberFormatException ex) {
					log.warn("Could not parse property: " + rectangleProperty + '=' + bounds, ex);
				}
			}
		}
		return result;
	}

	public void setRectangle(String frameBounds, Rectangle normalBounds) {
		properties.setProperty(frameBounds, new StringBuilder(50).append(normalBounds.x).append(',')
				.append(normalBounds.y).append(',').append(normalBounds.width).append(',').append(normalBounds.height).toString());
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Loads properties defaults first, then overlays the properties from the property file.
	 * If the property file does not exist, it is created.
	 * 
	 * @param propertyFile system dependent location of property file
	 * @throws BaseException 
	 */
	protected void load(File propertyFile) throws BaseException {

		// Order matters. Jar defaults load first, then older versions' files if this version has
		// no file yet, then this version's file. Each load overwrites the keys it contains.
		applyDefaults();

		if(!propertyFile.exists()) {
			applyPreviousVersions();
			try {
				// The new file starts empty, so the read below adds nothing. Imported values stay
				// in memory only until save() writes them.
				boolean makeResult = propertyFile.createNewFile();
				assert makeResult;
				log.info("Created property file " + propertyFile.getPath());
			} catch (IOException e) {
					throw new BaseException("Could create required property file " + propertyFile.getPath(), e);
			}
		}
		read(propertyFile);

	}
	
	private void read(File propertyFile) throws BaseException {

			InputStream is = null;
			try {
				is = new BufferedInputStream(new FileInputStream(propertyFile));
				load(is);
			} catch (FileNotFoundException e) {
				throw new BaseException("Failed to read property file " + propertyFile.getPath(), e);
			} catch (IOException e) {
				throw new BaseException("Failed to read property file " + propertyFile.getPath(), e);
			} finally{
				try {
                    if (is != null) {
                        is.close();
                    }
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}
			}

			/* Automatically update command, if given in a parameter */
			String appLocation = System.getProperty(APP_LAUNCH_COMMAND_PATH);
			// A launch path given as a system property overrides the stored one after every read,
			// including each imported older file.
			if (appLocation != null)
				properties.setProperty(APP_LAUNCH_COMMAND_PATH, appLocation);

	}

	/**
	 * Discover previous configurations, including the legacy location, and import them
	 * in version order.
	 */
	protected void applyPreviousVersions() throws BaseException {

		// Keys are directory names compared as strings, not as version numbers, so "2.10" sorts
		// before "2.3". Later entries win because each read overwrites earlier keys.
		Map<String, File> directories = new TreeMap<String,File>();
		for (File file: getUsers454ConfigDir().listFiles()) {
			if (file.isDirectory()) {
				File propFile = new File(file, propertyStorageName+".properties");
				directories.put(file.getName(),  propFile);
			}
		}
		// The current version's directory is excluded because its file is the one being created.
		directories.remove(resources.getString("product.version"));
		// The legacy file is <name>.properties inside the hidden directory
		// .<legacyName>.properties in the user's home.
		File legacyFile = new File(new File(Utilities.getUserHome(), '.'+legacyPropertyStorageName+".properties"), propertyStorageName+".properties");
		if (legacyFile.exists()) {
			// The legacy file is imported under the key "2.3", at that position in string order
			// among the version directories.
			directories.put("2.3", legacyFile);
		}
		for (Map.Entry<String, File> entry: directories.entrySet()) {
			applyPreviousVersion(entry.getValue());
		}
		
	}

	protected void applyPreviousVersion(File previousVersionFile) throws BaseException {
		if (previousVersionFile.exists()) {
			read(previousVersionFile);
		}
		// This checks the merged value, which may come from defaults, an earlier import or the
		// system property, not only from this file.
		String appLocation = properties.getProperty(APP_LAUNCH_COMMAND_PATH);
		if (appLocation != null && !appLocation.isEmpty()) {
			File appLocationFile = new File(appLocation);
			// An older file is deleted only after it has been imported, and only when the launch
			// path in the merged properties no longer exists.
			if (!appLocationFile.exists()) {
				if(previousVersionFile.delete()) {
					log.info("The previous version settings were imported and the files has been removed: " + previousVersionFile.getPath());
				}
			}
		}
	}

	/**
	 * Retrieve defaults from the jar resource.
	 */
	protected void applyDefaults() {
		String defaultResourceProperties = new StringBuilder().append(propertyStorageName).append(PROPERTY_FILE_APPENDIX).append(PROPERTY_FILE_EXTENSION).toString();
		// A missing defaults resource only logs a warning; the property files then become the only
		// source.
		InputStream defaultsStream = resources.getResourceAsStream(defaultResourceProperties);
		if (defaultsStream == null ) {
			log.warn(defaultResourceProperties + " not found.  Defaults really should be present in the jar resource.");
			return;
		}
		try {
            load(defaultsStream);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * One-stop code to read input stream irrespective of its source.
     *
     * @throws java.io.IOException
	 * @param source a loadable properties stream
	 */
	private void load(InputStream source) throws IOException {
		// The stream is always closed, even when loading fails, so callers must not reuse it.
		try{
			properties.load(source);
		} finally {
			try {
				source.close();
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Writes every property, including jar defaults and imported values, over the whole file.
	 * Failures are logged, never thrown, so callers cannot tell that a save failed.
	 */
	public void save() {
		OutputStream os = null;

		try {
			final File file = getPropertyFile(propertyStorageName);
			os = new FileOutputStream(file);
			properties.store(os, "Properties for " + file.getPath());
		} catch (BaseException e) {
			log.error(e.getMessage(), e);
		}
		catch(IOException e) {
			log.error(e.getMessage(), e);
		} finally {
			if(os != null) {
				try {
					os.close();
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Get an item from the configuration.
	 *
	 * @param key of configuration item
	 * @return item value as string, or null if not found
	 */
	public String getItem(String key) {
		// The value as saveItem stored it; readList gives the items of a list.
		return properties.getProperty(key);
	}

    public String getItem(String key, String defaultValue) {
        
        String val = getItem(key);
        if (null == val) {
            val = defaultValue;
        }
        return val;
    }


	/**
	 * Read a URL-decoded list of strings from the configuration properties.
     *
     * @param key
	 */
	public String[] readList(String key) {
		List<String> list = new ArrayList<String>(15);
		String setting = properties.getProperty(key);
		if (setting != null && !setting.isEmpty()) {
			// String.split drops trailing empty segments, so "a;b;" reads as two items.
			String[] settings = setting.split(SEPARATOR);
			for (int i = 0; i < settings.length; i++) {
				try {
					// Each item is decoded separately, so a ";" that writeList encoded as %3B
					// stays inside its item.
					settings[i] = URLDecoder.decode(settings[i], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					log.error("getList() failed", e);
				}
			}
			list.addAll(Arrays.asList(settings));
		}

		return list.toArray(new String[list.size()]);
	}

    /**
     *
	 * @param key a key to this item's list
	 * @return a list of the item strings; empty if not found
	 */
	public List<String> getList(String key)  {
		// Unlike readList, the items are returned still URL-encoded.
		List<String> list = new ArrayList<String>(15);
		String setting = properties.getProperty(key);
		if (setting != null) {
			list.addAll(Arrays.asList(setting.split(SEPARATOR)));
		}

		return list;
    }

    /**
     * @param key a key for this item
     * @param item value to save at this key
     */
    public void saveItem(String key, String item) {
        properties.setProperty(key, item);
        // Every single-item change rewrites the whole property file.
        save();
    }

    /**
     * Persist a list of strings for the given key in the configuration.
     *
     * @param key this list.
     * @param list of Strings to save.
     */
    public void writeList(String key, List<String> list) {

        StringBuilder builder = new StringBuilder(list.size() * 50);

        for(String token:list) {
            try {
                // Encoding keeps a ";" inside a token from splitting it on read. A token that
                // fails to encode is dropped together with its separator.
                builder.append(URLEncoder.encode(token, "UTF-8"));
                builder.append(SEPARATOR);
            }
            catch(UnsupportedEncodingException e) {
                log.error("Failed to encode token:"+token, e);
            }
        }
        // Drops the trailing separator. An empty list is stored as an empty string.
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
        saveItem(key, builder.toString());
    }

    /**
     * Add this item to the list of items.
     *
     * @param itemKey list key
     * @param recentItem some item to add to the list, like a recently used file name
     */
    public void addRecentItemToList(String itemKey, String recentItem) {

        String[] itemList           = readList(itemKey);
        List<String> modifiedList   = new ArrayList<String>(0);
        if (itemList != null) {
            modifiedList = new ArrayList<String>(Arrays.asList(itemList));
            // The new item goes first. Duplicates are not removed and the list length is not
            // capped.
            modifiedList.add(0, recentItem);
        } else {
            modifiedList.add(0, "");
        }
        clearList(itemKey);
        writeList(itemKey, modifiedList);
    }

    /**
     * Clears the list referred to by the given key.
     * 
     * @param itemKey for item to clear
     */
    public void clearList(String itemKey) {
        writeList(itemKey, new ArrayList<String>(0));
    }

    /**
     * Removes 'item' from the list specified by 'itemKey'.
     *
     * @param itemKey key of list find item
     * @param item the item to remove
     */
    public void removeItemFromList(String itemKey, String item) {

        String[] itemList = readList(itemKey);
        List<String> modifiedList;

        if (itemList != null) {
            modifiedList = new ArrayList<String>(Arrays.asList(itemList));
            // Removes every equal entry, not just the first.
            for (Iterator<String> it= modifiedList.iterator(); it.hasNext();) {
                String someItem = it.next();
                if (someItem.equals(item)) {
                    it.remove();
                }
            }
        } else {
            modifiedList = Collections.emptyList();
        }

        clearList(itemKey);
        writeList(itemKey, modifiedList);
    }
	
	/**
	 * Moves the given file item to the top of the list and writes the list
	 *
	 * @param recentFilesList to move the item to
	 * @param addMeToList that needs to be promoted to the top of the list
	 */
	public void writeRecentList(RecentFiles recentFilesList, File addMeToList) {
		// Add the recent file
		recentFilesList.read();
		boolean promoted = false;
		for (int i=0; i< recentFilesList.size(); i++) {
			File file = recentFilesList.get(i);
			if (file.equals(addMeToList)) {
				// An existing entry is moved to the front instead of being added again.
				recentFilesList.add(0, recentFilesList.remove(i));
				promoted = true;
				break;
			}
		}
		if (!promoted) {
			recentFilesList.add(0, addMeToList);
		}

		//...but not more than max files
		List<File> prioritizedAndClippedList = recentFilesList;
		if (recentFilesList.size() > 10) {
			// subList is a view of the first ten entries. With 12 entries, only the first 10 are
			// passed to write.
			prioritizedAndClippedList = recentFilesList.subList(0, 10);
		}
		
		recentFilesList.write(prioritizedAndClippedList);
	}

}
