/*
 * Collects name/value pairs describing the build, current time, optional script output, JVM
 * memory, environment variables, system properties, locale and screen into one ordered list.
 * populate fills the list in that order and then logs it on a separate thread. toString,
 * copyToClipboardContents, getProperties and the table model all read this same list.
 * checkForVersionRequest answers command-line --version and --verbose requests without any UI.
 */
package com.melsato.ui.about;

import com.melsato.BaseException;
import com.melsato.ExternalCommand;
import com.melsato.StringUtilities;
import com.melsato.Pair;
import com.melsato.PairImpl;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.jgoodies.common.collect.ArrayListModel;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnvironmentModel
      implements ClipboardOwner
{
   private final Log            log                 = LogFactory.getLog(getClass());
   private static final Resources RESOURCES = ResourceFactory.get(EnvironmentModel.class);
   private static final String VERSION_COMMAND = "getVersions";
   /**
    * Entries keep insertion order and duplicates. Calling populate twice appends a second full set
    * rather than replacing the first.
    */
   private final List<Pair<String, String>> allProperties       = new ArrayList<Pair<String, String>>(200);

   public EnvironmentModel()
   {
   }

   /**
    * Passing false skips the version script even when its resource is present. The fixed entries
    * are always added.
    */
   public void populate(final boolean mustUseGetVersionsScript)
   {
      add("Copyright",                              RESOURCES.getString("copyright"));
      add(RESOURCES.getString("build.number.label"),  RESOURCES.getString("build.number"));
      add(RESOURCES.getString("project.scm.tag.label"),  RESOURCES.getString("project.scm.tag"));
      add(RESOURCES.getString("product.version.label"), RESOURCES.getString("product.version"));
      add("Current time",                           new Date(System.currentTimeMillis()).toString());

      if (mustUseGetVersionsScript && isGetVersionsAvailable())
      {
         try
         {
            // The resource URL's path is used directly as the command, with a single empty-string
            // argument.
            addFromScript(new String [] { getGetVersionsSource().getPath(), "" });
         }
         catch(BaseException e)
         {
            // A script failure is logged, and population still goes on to add the JRE, locale and
            // screen entries.
            log.error(e.getMessage(), e);
         }
      }

      addJREProperties();
      addLocaleInfo();
      addScreenInfo();

      logProperties();
   }

   private void logProperties()
   {
      // The list is formatted and logged on its own named thread, so populate returns without
      // waiting on the logger.
      final Thread logThread = new Thread(new Runnable()
      {
         public void run()
         {
            final StringBuilder logInfo = new StringBuilder(4096);
            logInfo.append("\nRuntime environment support information:\n");
            for (Pair<String, String> property : allProperties)
            {
               logInfo.append(property.getFirst()).append('=').append(property.getSecond()).append('\n');
            }

            log.info(logInfo);
         }
      }, "Properties Logger");
      logThread.start();
   }

   public boolean isGetVersionsAvailable()
   {
      return (getGetVersionsSource() != null);
   }

   public void add(final String first, final String second)
   {
      allProperties.add(new PairImpl<String, String>(first, second));
   }

   public void add(final Properties props)
   {
      for (String key : props.stringPropertyNames())
      {
         // stringPropertyNames only yields keys whose key and value are strings, so the cast
         // applies to those keys alone.
         allProperties.add(new PairImpl<String, String>(key, (String)props.get(key)));
      }
   }

   public void add(final Map<String, String> map)
   {
      for (Map.Entry<String, String> entry : map.entrySet())
      {
         allProperties.add(new PairImpl<String, String>(entry.getKey(), entry.getValue()));
      }
   }

   private void addFromScript(final String[] arguments)
      throws BaseException
   {
      final List<String> output = execute(arguments);
      for(String line :output)
      {
         // Empty output lines are dropped. Every other line becomes one pair.
         if (!line.isEmpty())
         {
            allProperties.add(parseVersionInfo(line));
         }
      }
   }

   private void addLocaleInfo()
   {
      final Locale thisLocale = Locale.getDefault();
      final Date now = new Date();
      add("Default Locale",      thisLocale.toString());
      add("Country",             thisLocale.getCountry());
      add("Display country",     thisLocale.getDisplayCountry());
      add("Display language: ",  thisLocale.getDisplayLanguage());
      add("Display name",        thisLocale.getDisplayName());
      add("Display variant",     thisLocale.getDisplayVariant());
      // getISO3Country and getISO3Language throw MissingResourceException when no three-letter
      // code is available. The entry is then simply left out.
      try { add("ISO3 country",  thisLocale.getISO3Country());  } catch (MissingResourceException e) { /** JVM dependent */ }
      try { add("ISO3 language", thisLocale.getISO3Language()); } catch (MissingResourceException e) { /** JVM dependent */ }
      add("Language",            thisLocale.getLanguage());
      add("Variant",             thisLocale.getVariant());

      final TimeZone tz = TimeZone.getDefault();
      add("TimeZone ID",          tz.getID());
      // The raw offset is in milliseconds, so one hour east of UTC shows as 3600000.
      add("TimeZone raw offset",  Integer.toString(tz.getRawOffset()));
      add("In daylight time",     Boolean.toString(tz.inDaylightTime(now)));
   }

   private void addScreenInfo()
   {
      // In a headless JVM there is no screen to query, so no screen entries are added.
      if (!GraphicsEnvironment.isHeadless())
      {
         final Toolkit       toolkit    = Toolkit.getDefaultToolkit();
         final int           resolution = toolkit.getScreenResolution();
         final Dimension     size       = toolkit.getScreenSize();
         add("Screen size", size.width + " x " + size.height);
         add("Screen resolution",  Integer.toString(resolution));
      }
   }

   public URL getGetVersionsSource()
   {
      final URL versionSource = RESOURCES.getResource(VERSION_COMMAND);
      return versionSource;
   }

   public void addJREProperties()
   {
      final Runtime       runtime = Runtime.getRuntime();
      // A collection is requested first so the free-memory figure is less inflated by uncollected
      // garbage.
      runtime.gc();
      add("Maximum memory", Long.toString(runtime.maxMemory()));
      add("Total memory",   Long.toString(runtime.totalMemory()));
      add("Free memory",    Long.toString(runtime.freeMemory()));
      add("Available processors",   Integer.toString(runtime.availableProcessors()));
      // Environment variables and system properties come after the four memory and processor
      // figures and make up the bulk of the list.
      add(System.getenv());
      add(System.getProperties());
   }

   /**
    * Splits a script line at the last space before a "  (" or " (" suffix. With "libfoo 1.2.3
    * (built x)", the suffix starts at index 12, so the last space before it is at 6. That yields
    * "libfoo" and "1.2.3  (built x)"; the suffix stays in the value. A line with no space before
    * that point, or one starting with its only space, becomes ("info", line).
    */
   private static Pair<String,String> parseVersionInfo(final String line)
   {
      int posParen = line.indexOf("  (");
      posParen = (posParen < 0) ? line.indexOf(" (") : posParen;
      posParen = (posParen < 0) ? line.length() : posParen;

      int posBifucate = line.substring(0, posParen).lastIndexOf(' ');
      if (posBifucate > 0)
      {
         final String first  = line.substring(0, posBifucate);
         final String second = line.substring(posBifucate + 1);
        
         return new PairImpl<String, String>(first, second);
      }
      else
      {
         return new PairImpl<String, String>("info", line);
      }
   }

   public void copyToClipboardContents()
   {
      // The clipboard text uses the same name=value lines as toString, and this model registers as
      // the clipboard owner.
      final String contents = toString();
      final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      final Transferable selection = new StringSelection(contents);
      clipboard.setContents(selection, this);
   }

   public String toString()
   {
      final StringBuilder contents = new StringBuilder(1024);
      for (Pair pair : allProperties)
      {
         // Values are appended through their string form, so a null name or value appears as
         // "null".
         contents.append(pair.getFirst()).append('=').append(pair.getSecond()).append('\n');
      }

      return contents.toString();
   }

   public void lostOwnership(final Clipboard clipboard, final Transferable contents)
   {
      /** Ignore */
   }

   /**
    * Returns true whenever --version is present, ignoring case, so the caller can skip starting
    * the UI. Adding --verbose prints the full environment, script output included, and also starts
    * the logging thread through populate.
    */
   public static boolean checkForVersionRequest(final String [] args, final String applicationTitle)
   {
      if (StringUtilities.containsIgnoreCase(args, "--version"))
      {
         if (StringUtilities.containsIgnoreCase(args, "--verbose"))
         {
            final EnvironmentModel env = new EnvironmentModel();
            env.populate(true);
            System.out.println(env.toString());
         }
         else
         {
            System.out.println(applicationTitle + ' ' + RESOURCES.getString("product.version") + " (" + RESOURCES.getString("project.scm.tag") + ')');
         }
         return true;
      }
      
      return false;
   }

   public List<Pair<String, String>> getProperties()
   {
      // The read-only list is a view of the live list, so entries added later by a background
      // populate show up through it.
      return Collections.unmodifiableList(allProperties);
   }

   /**
    * Appends every line its stream yields to the list it was given, and logs a read error instead
    * of throwing.
    */
   private class GetVersionReader
   implements ExternalCommand.StreamReader
   {
      private final List<String> output;

      GetVersionReader(final List<String> output)
      {
         this.output = output;
      }

      public void processStream(final BufferedReader reader)
      {
         try
         {
            String line;
            while ((line=reader.readLine()) != null)
            {
               output.add(line);
            }
         }
         catch(IOException e)
         {
            log.error(e.getMessage(), e);
         }
      }

      public void stopProcessing()
      {
         /** Ignoring */
      }
   }

   private List<String> execute(final String ... commandAndArgs)
   throws BaseException
   {
      // stdout and stderr readers share this one list, so lines from both streams land in it in
      // whatever order they are read.
      final List<String> output = new ArrayListModel();
      final ExternalCommand externalCommand = new ExternalCommand(commandAndArgs);
      externalCommand.setStderrReader(new GetVersionReader(output));
      externalCommand.setStdoutReader(new GetVersionReader(output));
      try
      {
         externalCommand.run();
         log.info("isRunning:" + externalCommand.isRunning() + " isClosed:" + externalCommand.isClosed());
         // The readers are drained before the exit value is read, so output is complete when the
         // status is checked.
         externalCommand.waitOnReaders();
         int exitValue = externalCommand.getExitValue();
         log.info("Done waiting, exitValue:" + exitValue);
         if (exitValue != 0)
         {
            // This exception is caught by the catch below and rewrapped as a "Failed to run"
            // exception with this one as its cause.
            throw new BaseException("Command " + commandAndArgs[0] + " failed with exit code " + exitValue);
         }
      }
      catch(Throwable ex)
      {
         throw new BaseException("Failed to run " + commandAndArgs[0], ex);
      }
      finally
      {
         // The command is closed on every path, including success, nonzero exit and exceptions.
         externalCommand.close();
      }
      return output;
   }
}
