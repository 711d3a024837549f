package com.melsato.ui;

import com.melsato.Utilities;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Locates strings, images and other resources for a class, searching up its package and class hierarchy.
 */
public final class Resources {

	private static final Log LOG = LogFactory.getLog(Resources.class);

	/**
	 * Placeholder image used when no image resource can be found; created lazily.
	 */
	private static Image BUSTED_IMAGE = null;

	/**
	 * The leading slash makes Class.getResource resolve each location from the classpath root
	 * rather than relative to the package of the class used for the lookup.
	 */
	private static final String RESOURCE_PATH_ROOT = "/";

	/**
	 * Base name of the fallback image looked up when a requested image is missing.
	 */
	private static final String DEFAULT_IMAGE = "default";

	/**
	 * Package bounds to constrain searches within that package and child packages.
	 */
	private static final String PACKAGE_BOUNDS = "com.melsato";

	/**
	 * Extensions that images may be named.
	 */
	public enum ImageExtension {
		/** Lossless compressed images. */
		png(".png"),

		/** Lossless compressed images. */
		gif(".gif"),

		/** A lossy compressed image. */
		jpeg(".jpg"),

		/**
		 * Extensions are tried in declaration order, so for the same base name png wins over gif,
		 * then jpg, then svg.
		 */
		svg(".svg");

		private final String extension;

		ImageExtension(String extension) {
			this.extension = extension;
		}

		public String value() {
			return extension;
		}
	}

	private final ResourceBundle bundle;

	private final String[] searchPackages;

	private final Class clazz;

	/*
	 * Hidden constructor.
	 */
	protected Resources(Class clazz, ResourceBundle bundle) {
		super();
		this.bundle = bundle;
		this.clazz = clazz;
		// Computed once from this class's package and reused for every superclass searched, so a
		// superclass in another package is still searched under this class's package paths.
		searchPackages = getSearchPackages(clazz.getPackage().getName());
	}

	/**
	 * Load a resource.  The name is first resolved relative to the class; if that fails, each class
	 * of the hierarchy within the package bounds is searched in every search package, from the
	 * most specific package to the root.
	 *
	 * @param resourceReferenceName  The resource reference name
	 *
	 * @return  The URL, which will be null if not found, as it is not an error if none exists.
	 */
	public final URL getResource(String resourceReferenceName) {
		// The direct lookup relative to the class comes first and logs nothing when it fails.
		URL resource = clazz.getResource(resourceReferenceName);

		// Stops at the first superclass outside the package bounds; if the class itself is
		// outside, only the direct lookup above is tried.
		for (Class searchClass = clazz; ((resource == null) && isInPackageBounds(searchClass));
			 searchClass = searchClass.getSuperclass()) {
			resource = findResource(searchClass, resourceReferenceName);
		}

		return resource;
	}

	/**
	 * Load a resource as an input stream.  This method simply converts a URL
	 * from {@link #getResource} to an input stream.
	 *
	 * @param resourceReferenceName  The resource reference name
	 *
	 * @return The input stream, or null if the resource didn't exist or another IOException was thrown.
	 */
	public final InputStream getResourceAsStream(String resourceReferenceName) {
		URL url = getResource(resourceReferenceName);

		try {
			// method has the same contract as getResource
			return ((url != null) ? url.openStream() : null);
		}
		catch (IOException ex) {
			// An unreadable resource looks the same to the caller as a missing one.
			return null;
		}
	}

	protected static String[] getSearchPackages(String packageName) {
		List<String> packages = new ArrayList<String>(10);

		// For "com.melsato.ui" the first entry is "com/melsato/ui/"; entries are slash
		// paths ending in '/', most specific first.
		while (isInPackageBounds(packageName)) {
			packages.add(packageName.replace('.', '/') + '/');
			packageName = Utilities.getPackageName(packageName);
		}
		// The empty entry is always last, so the classpath root is searched last; for a package
		// outside the bounds it is the only entry.
		packages.add("");

		return packages.toArray(new String[0]);
	}

	/**
	 * Retrieve a string.
	 *
	 * @param key  The string key.
	 *
	 * @return  The string.
	 */
	public final String getString(String key) {
		String value = null;

		MissingResourceException ex = null;

		for (Class searchClass = clazz; (searchClass != null); searchClass = searchClass.getSuperclass()) {
			try {
				Resources resources = ResourceFactory.get(searchClass);
				if ((resources == null) || (resources.bundle == null)) {
					throw new MissingResourceException("Could not find string resource bundle", key, searchClass.getName());
				}
				value = resources.bundle.getString(key);
			}
			catch (MissingResourceException ex2) {
				// save the first missing resource exception (most likely to be specific)
				if (ex == null) {
					// Later failures further up the hierarchy do not replace this one in the log.
					ex = ex2;
				}

				// Classes inside the bounds that lack the key fall through to their superclass;
				// the first failing class outside the bounds ends the search with a visible "[X:
				// key]" marker instead of null or an exception.
				if (!isInPackageBounds(searchClass)) {
					LOG.error(ex.getMessage(), ex);

					return "[X: " + key + ']';
				}
			}

			if (value != null) {
				break;
			}
		}
		return value;
	}

	/**
	 * Find out if the class lies within the package bounds.
	 *
	 * @param cls  The class in question, possibly null.
	 *
	 * @return  True if the name starts with {@link #PACKAGE_BOUNDS}, false if <code>cls</code> is null,
	 *          or if {@link #PACKAGE_BOUNDS} is not found in the package specification.
	 */
	private static boolean isInPackageBounds(Class cls) {
		return (cls != null) && cls.getName().startsWith(PACKAGE_BOUNDS);
	}

	private static boolean isInPackageBounds(String packageName) {
		return (packageName != null) && packageName.startsWith(PACKAGE_BOUNDS);
	}

	/**
	 * Package-major order: every extension is tried in one package before moving to the next, less
	 * specific package.
	 */
	private Image findImage(Class searchClass, String imageName) {
		URL url = null;

		for (String searchPackage : searchPackages) {
			for (ImageExtension extension : ImageExtension.values()) {
				String location = RESOURCE_PATH_ROOT + searchPackage + imageName + extension.value();
				url = searchClass.getResource(location);

				if (url != null) {
					break;
				}
			}

			if (url != null) {
				break;
			}
		}

		if (url == null) {
			StringBuilder msg = new StringBuilder(200);

			msg.append("Image resource not found:")
					.append(" Root=").append(RESOURCE_PATH_ROOT)
					.append(" Base name=").append(imageName)
					.append(" Packages=").append(Utilities.arrayToString(searchPackages))
					.append(" Extensions=").append(Utilities.arrayToString(ImageExtension.values()));
			LOG.warn(msg);

			return null;
		} else {
			// Toolkit.getImage returns at once and loads the pixels lazily, so a found URL always
			// yields a non-null image here.
			return Toolkit.getDefaultToolkit().getImage(url);
		}
	}

	/**
	 * Load an image.  For each class of the hierarchy within the package bounds, every search package
	 * is tried with every image extension, from the most specific package to the root.  If nothing is
	 * found, the default image is loaded, and failing that a generated placeholder image.
	 *
	 * @param imageName The name of the the file.
	 *
	 * @return The image, or a predetermined default image if no matching image was found.
	 */
	public final Image getImage(String imageName) {
		Image image = null;
		Class searchClass;

		// first try the class-silo's images
		for (searchClass = clazz; isInPackageBounds(searchClass); searchClass = searchClass.getSuperclass()) {
			image = findImage(searchClass, imageName);

			if (image != null) {
				break;
			}
		}

		// After a failed search, searchClass is the first class outside the bounds (or the class
		// itself if it was already outside), and the default image is looked up through the
		// class itself.
		if (image == null) {
			// then try the class-silo's default image
			image = findImage(clazz, DEFAULT_IMAGE);
			if (image == null) {
				// use the "busted image" static resource as the default image
				image = getBustedImage();
			}
		}

		return image;
	}

	/**
	 * Built on first need and then shared by every Resources instance.
	 */
	private Image getBustedImage() {
		if (BUSTED_IMAGE == null)
			BUSTED_IMAGE = createBustedImage();
		return BUSTED_IMAGE;
	}

	private static Image createBustedImage() {
		// The default screen device is unavailable in a headless environment, where this throws a
		// HeadlessException.
		GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice device = environment.getDefaultScreenDevice();
		GraphicsConfiguration configuration = device.getDefaultConfiguration();
		Rectangle drawRect = new Rectangle(0, 0, 16, 16); // standard icon size
		BufferedImage image = configuration.createCompatibleImage((int) drawRect.getWidth(),
				(int) drawRect.getHeight(), Transparency.BITMASK);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(Color.red);
		g2d.fillRect(0, 0, (int) drawRect.getWidth(), (int) drawRect.getHeight());
		FontMetrics fm = g2d.getFontMetrics();
		Rectangle2D rect = fm.getStringBounds("?", g2d);
		// Horizontally centered; for a glyph 15 pixels high, y = (int)(8 + 7.5) - 3 = 12 as the
		// baseline.
		int x = (int) (drawRect.getCenterX() - rect.getWidth() / 2d);
		// use the opposite operator because the y-axis increases downward
		int y = (int) (drawRect.getCenterY() + rect.getHeight() / 2d) - 3;
		// shadow
		g2d.setColor(Color.black);
		// The shadow is drawn one pixel down and right before the white glyph so the glyph stays
		// on top.
		g2d.drawString("?", x + 1, y + 1);
		// text
		g2d.setColor(Color.white);
		g2d.drawString("?", x, y);
		g2d.dispose();
		return image;
	}

	/**
	 * Load an icon.  The image is located as described in {@link #getImage}.
	 *
	 * @param iconName  The name of the the file.
	 *
	 * @return The icon, or a predetermined default icon if no matching icon was found.
	 */
	public final Icon getIcon(String iconName) {
		Image image = getImage(iconName);
		return new ImageIcon(image);
	}

	private URL findResource(Class searchClass, String resourceName) {
		URL url = null;

		// Backslash separators are turned into the '/' that classpath lookups expect.
		resourceName = resourceName.replace('\\', '/');
		for (String searchPackage : searchPackages) {
			String location = RESOURCE_PATH_ROOT + searchPackage + resourceName;
			url = searchClass.getResource(location);

			if (url != null) {
				break;
			}
		}

		if (url == null) {
			StringBuilder msg = new StringBuilder(200);

			msg.append("Resource not found:")
					.append(" Root=").append(RESOURCE_PATH_ROOT)
					.append(" Base name=").append(resourceName)
					.append(" in packages=").append(Utilities.arrayToString(searchPackages));
			// Logged once per class searched, so a resource found in a superclass can still leave
			// warnings from subclasses.
			LOG.warn(msg);
		}

		return url;
	}
}
