/*
 * Builds an HTML string of bold "name: value" lines, each escaped with XMLUtilities.toHTML and
 * ended by a br tag. Optional raw HTML can come before and after the lines, and the whole is
 * wrapped in an html element.
 */
package com.melsato;

import com.melsato.xml.XMLUtilities;

public class HTMLBuilder {
    final StringBuilder message = new StringBuilder();

    private HTMLBuilder addHTML(String html) {
        if( html != null ) {            
            message.append(html);
        }
        return this;
    }
    
    private void pairLine(final String name,
                          final String value) {
        message.append("<strong>").append(XMLUtilities.toHTML(name)).append("</strong>").append(": ").append(
                XMLUtilities.toHTML(value)).append("<br>");
    }
    
    private HTMLBuilder encodeValues(String[][] values) {
        for (String[] textPair: values) {
            // Each inner array needs at least two entries: index 0 is the name and index 1 the
            // value. Any further entries are ignored.
            pairLine(textPair[0], textPair[1]);
        }
        return this;
    }

    private HTMLBuilder wrap(String token) {
        // Inserting at index 0 in reverse order leaves '<', token, '>' as the prefix. For example,
        // the token "html" yields <html>…</html>.
        message.insert(0, '>').insert(0, token).insert(0,'<');
        message.append("</").append(token).append('>');
        return this;
    }
    
    public static String toString(String[][] values) {
        return toString(null, values, null);
    }

    public static String toString(String preHTML,String[][] values, String postHTML) {
        HTMLBuilder builder = new HTMLBuilder();
        builder.addHTML(preHTML).encodeValues(values).addHTML(postHTML).wrap("html");       
        return builder.message.toString();
    }
}
