/*
 * Opens an address in the user's web browser through one shared instance. Each browse overload
 * turns its argument into a URI and tries the java.awt.Desktop BROWSE action first. If that fails,
 * the error is logged and BrowserLauncher.openURL is tried, and only that failure reaches the
 * caller as a DesktopBrowserException. showError reports such an exception to the user in a dialog
 * built from resource strings.
 */
package com.melsato.ui;

import com.melsato.BaseException;
import com.melsato.StringUtilities;

import java.awt.Component;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DesktopBrowser 
{	
	private final static Log LOG = LogFactory.getLog(UIUtilities.class);

	private final Resources resources = ResourceFactory.get(getClass());
	
	private static final DesktopBrowser ourInstance = new DesktopBrowser();

	public static DesktopBrowser getInstance() 
	{
		return ourInstance;
	}

	private DesktopBrowser() 
	{
	}
	
	/**
	 * A URL that cannot be converted to a URI is reported at once, without trying either launcher.
	 */
	public void browse(URL location) throws DesktopBrowserException
	{
		try 
		{
			browse(location.toURI());
		} 
		catch (URISyntaxException e) 
		{
			throw new DesktopBrowserException("Could not the launch default desktop browser.", e, location.toString());
		}		
	}
	
	/**
	 * Null or empty strings and invalid URI syntax are rejected by toURI before any launch is
	 * tried.
	 */
	public void browse(String location) throws DesktopBrowserException
	{
		browse(toURI(location));
	}
		
	public void browse(URI location) throws DesktopBrowserException
	{
		try 
		{
			browseViaDesktop(location);
		} 
		catch (DesktopBrowserException e) 
		{
			LOG.error(e.getMessage(), e);
			browseViaRuntimeExec(location);
		}
	}
	
	/**
	 * Throws for each way the Desktop route can fail (no desktop support, no BROWSE action, or an
	 * IOException from the launch), so browse can fall back in every case.
	 */
	private void browseViaDesktop(URI location) throws DesktopBrowserException
	{		
		if (!Desktop.isDesktopSupported()) 
		{
			throw new DesktopBrowserException(resources.getString("desktop.browser.error.reason"), location.toString());	
		}
				
		Desktop desktop = Desktop.getDesktop();  
		
		if (!desktop.isSupported(Desktop.Action.BROWSE)) 
		{
			throw new DesktopBrowserException(resources.getString("desktop.browser.error.reason"), location.toString());				
		}   

		try 
		{
			desktop.browse(location);
		} 
		catch (IOException e) 
		{											
			throw new DesktopBrowserException(resources.getString("desktop.browser.error.reason"), e, location.toString());			
		}        
	}
	
	private void browseViaRuntimeExec(URI location) throws DesktopBrowserException
	{		
    	try 
    	{
    		BrowserLauncher.openURL(location.toString());
		} 
    	catch (IOException ex) 
    	{
			throw new DesktopBrowserException(resources.getString("desktop.browser.error.reason"), ex, location.toString());
		}
	}
	
	private URI toURI(String location) throws DesktopBrowserException
	{
		if (location == null || location.isEmpty()) 
		{		
			LOG.error("Browser url was not defined.");
			// The exception keeps the null or empty location as its address; showError then shows
			// a placeholder instead.
			throw new DesktopBrowserException(resources.getString("desktop.browser.error.reason"), location);
		}
		
		URI uri;
		
		try 
		{
			uri = new URI(location);
		} 
		catch (URISyntaxException e) 
		{
			LOG.error(e.getMessage(), e);
			throw new DesktopBrowserException(resources.getString("desktop.browser.error.reason"), e, location);			
		}		
		
		return uri;		
	}
	
	private final static int ERROR_MESSAGE_WIDTH = 80;
		
	public void showError(Component parent, DesktopBrowserException e)
    {
		LOG.error(e.getMessage(), e);
				
		String urStr = e.getUriString();
		
		// The resource message's % placeholders are filled by StringUtilities.replace from the
		// exception text and the address wrapped at ERROR_MESSAGE_WIDTH characters, or a
		// placeholder when the address is null or empty.
		Object[] parameters = new Object[] {
				e.getMessage(),
        		UIUtilities.wrapString((urStr != null && !urStr.isEmpty() ? e.getUriString() : "(empty address)"), ERROR_MESSAGE_WIDTH, "\n")
        };
        
        String message = resources.getString("desktop.browser.error");
        message = StringUtilities.replace(message, "%", parameters);
                                                
        JOptionPane wrappedQuestion = new JWrappedOptionPane(ERROR_MESSAGE_WIDTH);
        wrappedQuestion.setMessage(message);        
        wrappedQuestion.setMessageType(JOptionPane.ERROR_MESSAGE);
         
        JDialog dialog = wrappedQuestion.createDialog(SwingUtilities.windowForComponent(parent), resources.getString("desktop.browser.error.title"));
        // The dialog from JOptionPane.createDialog is modal, so this call returns only after the
        // user closes it.
        dialog.setVisible(true);
    }
	
	/**
	 * Inner, not static, so each instance is tied to a DesktopBrowser; it carries the failing
	 * address for showError to display.
	 */
	public class DesktopBrowserException extends BaseException
	{
	    private final String uriString;

		public DesktopBrowserException(String message, String uriString)	    
	    {
	    	super(message);
	        this.uriString = uriString;
	    }
	    	    
	    public DesktopBrowserException(String message, Throwable cause, String uriString) 
	    {
			super(message, cause);
	    	this.uriString = uriString;
		}

		public String getUriString()
		{
			return uriString;
		}
	}
}
