package com.melsato.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Static factory method class for plugin I18N resources, using java
 * ResourceBundles.
 * <p/>
 * Builts a list of search paths by processing the path of the class your
 * requesting the resource on.  For example, sending FooBar (in
 * package org.melsato.foo) will result in the follwing sets:
 * org/melsato/foo - 1
 * org/melsato - 2
 * org/ or '' - 3
 * Each name in the bundle name list is tried against each search set.
 *
 */
@SuppressWarnings({"UnusedDeclaration"})
public class ResourceFactory
{

	private static final String DEFAULT_BUNDLE_NAME = "StringBundle";
	// Bundle names are tried in list order, the default first.
	private static List<String> bundleNames = new ArrayList<String>(5);
	private static final Map<String, ResourceBundle> bundles;

	private static final Map<Class, Resources> RESOURCES_CACHE;

	static
	{
		bundleNames.add(DEFAULT_BUNDLE_NAME);
		bundles = new HashMap<String, ResourceBundle>(6);
		RESOURCES_CACHE = new HashMap<Class, Resources>();
	}

	// Cached per class; a miss builds a new instance and stores it.
	public static synchronized Resources get(final Class clazz)
	{
		// check cache
		Resources resources = RESOURCES_CACHE.get(clazz);
		return resources == null ? getNewInstance(clazz) : resources;
	}

	public static synchronized Resources getNewInstance(final Class clazz)
	{
		String startingPackageName = clazz.getPackage().getName();
		// Bundles are cached under the dotted package where they were found, so this hits only for
		// a bundle at exactly this class's package.
		ResourceBundle bundle = bundles.get(startingPackageName);
		if (bundle == null)
		{
			String[] searchPackages = Resources.getSearchPackages(startingPackageName);
			for (String bundleName : bundleNames)
			{
				for (String packageName : searchPackages)
				{
					try
					{
						String name = packageName + bundleName;
						// getBundle throws MissingResourceException when nothing matches, which
						// moves on to the next search package.
						bundle = ResourceBundle.getBundle(name);
						if (bundle != null)
						{
							if (packageName.endsWith("/"))
								packageName = packageName.substring(0, packageName.length() - 1);
							bundles.put(packageName.replace('/', '.'), bundle);
							// The break leaves only the package loop, so the last bundle name that
							// resolves anywhere wins.
							break;
						}
					} catch (MissingResourceException ex)
					{
						// ignore
					}
				}
			}
		}
		// The bundle stays null when no name resolved in any search package.
		Resources resources = new Resources(clazz, bundle);
		RESOURCES_CACHE.put(clazz, resources);
		return resources;
	}

	// New names affect only classes not yet cached.
	public static synchronized void addBundleName(String additionalBundleName)
	{
		bundleNames.add(additionalBundleName);
	}

	public static void addBundleNames(List additionalBundleNames)
	{
		bundleNames.addAll(additionalBundleNames);
	}

	public static String[] getBundleNames() {
		return bundleNames.toArray(new String[0]);
	}

	/**
	 * This is a test.
	 */
	public static void main(String[] argv)
	{
		Resources resource = get(ResourceFactory.class);
		final Icon image = resource.getIcon("add");
		JFrame frame = new JFrame("test image");
		String testString = resource.getString("OK");
		frame.getContentPane().add(new JLabel(testString, image, SwingConstants.LEADING));
		frame.setLocation(200,200);
		frame.setSize(200,200);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
