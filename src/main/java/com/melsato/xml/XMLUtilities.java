package com.melsato.xml;

import com.melsato.BaseException;
import com.melsato.FileUtilsImpl;
import com.melsato.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A container class for static xml manipulation utility methods.
 */
public class XMLUtilities {

    private static final Log LOG = LogFactory.getLog(XMLUtilities.class);

    private static final String UTF_16 = "=UTF-16";
    private static final String UTF_8  = "=UTF-8";

    // Private Constructor (can't instantiate this class);
    private XMLUtilities() {

    }

    public static Document createDomDocument() {
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setNamespaceAware(true);
            builderFactory.setValidating(true);

            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            return builder.newDocument();
        }
        catch (ParserConfigurationException e) {
            LOG.error(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Finds every attribute below the root that has no namespace URI and re-creates it
     * as an explicitly namespace-less attribute (via setAttributeNS with a null namespace).
     * @param root  Root of xml tree
     */
    public static void fixupNoNamespaceAttrs(Element root) {
        NodeList nl = root.getElementsByTagName("*");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            Map<String,String> replace = new HashMap<String,String>();
            NamedNodeMap attrs = e.getAttributes();
            for (int j = 0; j <attrs.getLength(); j++) {
                Attr attr = (Attr) attrs.item(j);
                if (null==attr.getNamespaceURI()) {
                    replace.put(attr.getName(), attr.getValue());
                }
            }
            Iterator<Map.Entry<String, String>> it = replace.entrySet().iterator();
            while(it.hasNext()){
                Entry<String,String> entry = it.next();
                e.removeAttribute(entry.getKey());
                e.setAttributeNS(null, entry.getKey(), entry.getValue());
            }
        }
    }

    public static Document transform(Document sourceDoc, File xslFile) throws BaseException {

        Source xsltSource = new StreamSource(xslFile);
        return transform(sourceDoc, xsltSource);
    }

    public static Document transform(Document sourceDoc, InputStream xsltSource) throws BaseException {

        return transform(sourceDoc, new StreamSource(xsltSource));
    }

    public static Document transform(Document sourceDoc, Source sourceXsl) throws BaseException {
        if (LOG.isDebugEnabled()) {
            traceXML(sourceDoc);
        }

        DOMSource source;
        DOMResult result = null;
        Transformer xFormer = null;
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            xFormer = factory.newTransformer(sourceXsl);
            source = new DOMSource(sourceDoc);
            result = new DOMResult();
            xFormer.transform(source, result);
        }
        catch (TransformerConfigurationException e) {
            LOG.error(e.getMessageAndLocation());
            throw new BaseException(e.getMessageAndLocation(), e);
        }
        catch (TransformerException e) {
            LOG.error(e.getMessageAndLocation());
            throw new BaseException(e.getMessageAndLocation(), e);
        }
        return (Document) result.getNode();
    }

    private static void traceXML(Document sourceDoc) {
        String xmlStr = toString(sourceDoc);
        int fullLength = xmlStr.length();

        // If the system property is not set, then 1000 is truncation length.
        String truncateValue = System.getProperty(XMLUtilities.class.getName() + ".traceXML.truncate");
        int length = truncateValue == null ? 1000 : Integer.parseInt(truncateValue);

        // If negative: print entire document.
        if (length >= 0) {
            if (length > fullLength) length = fullLength; // set max
            xmlStr = xmlStr.substring(0, length) + "[...]";
        }
        LOG.debug("Applying this xml document to stylesheet (length=" + fullLength + " bytes):\n" + xmlStr);
    }

    /**
     * Serialize the dom source as a string
     * @param source    DOM Source
     * @return  XML String representation of the source document
     * @throws TransformerException
     */
    public static Object toString(Source source) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StreamResult result = new StreamResult(new StringWriter());
        transformer.transform(source, result);
        return result.getWriter().toString();
    }

    /**
	 * This method returns an xml document from a string containing the xml.
	 *
	 * @param sourceStr
	 *            String of xml.
	 * @param validating
	 *            Whether xml document MUST validate against DTD.
	 */
   public static Document loadDocument(String sourceStr, boolean validating)
		throws IOException, ParserConfigurationException, SAXException {

		InputSource source = new InputSource(new StringReader(sourceStr));
		return loadDocument(source, validating);
	}


   public static Document loadDocument(InputStream source, boolean validating) {

       DocumentBuilderFactory factory;

       try {
           factory = new DocumentBuilderFactoryImplWithGoodLogging();
           factory.setValidating(validating);
           // Do not resolve external general entities
           factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
           return factory.newDocumentBuilder().parse(source);
       }
       catch (SAXParseException saxParseException ) {
           LOG.error("Error '" + saxParseException.getMessage() + "' parsing xml at line " +
                    saxParseException.getLineNumber() + " column " + saxParseException.getColumnNumber() + ".");
       }
       catch (SAXException e) {
           LOG.error(e.getMessage(), e);
       }
       catch (ParserConfigurationException e) {
           LOG.error(e.getMessage(), e);
       }
       catch (IOException e) {
           LOG.error(e.getMessage(), e);
       }
       return null;

   }

    /**
	 * This method converts a properties object to an xml document and performs the
	 * specified XSL transform on it.
	 */
    public static Document transform(Properties props, Source xslSource) throws BaseException,
		IOException, ParserConfigurationException, SAXException {

		Document doc = toDocument(props);
		return transform(doc, xslSource);
	}

    private static int calculateBufferSize(Properties properties) {
        // upper bound of the stream that will be generated from this properties object: once
        // escaped and encoded in UTF-8, a character takes at most 6 bytes (&quot;)
        int size = 1024;
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            size += 6 * entry.getKey().toString().length();
            size += 6 * entry.getValue().toString().length();
            size += 25;
        }

        return size;
    }

	public static Document toDocument(Properties properties) throws IOException,
			ParserConfigurationException, SAXException {
		ByteBuffer buffer = ByteBuffer.allocate(calculateBufferSize(properties));
        OutputStream output = Utilities.newOutputStream(buffer);

		properties.storeToXML(output, "properties to xml");
        buffer.flip();
        // storeToXML writes UTF-8.
        String filtered = filterDocType(new String(buffer.array(), 0, buffer.limit(), "UTF-8"));
        return loadDocument(filtered, false);
	}

    /**
     * Remove the doctype tag (and the character preceding it) from the xml string.
     * @param source    XML String
     * @return  filtered XML string.
     */
    private static String filterDocType(String source) {
        int endPos = -1;
        int startPos = source.indexOf("<!DOCTYPE");

        if (startPos!=-1) {
            endPos = source.indexOf('>', startPos);
        }

        return startPos != -1 && endPos != -1
                    ? source.substring(0, startPos - 1) + source.substring(endPos +1)
                    : source;
    }

    /**
	 * Parses an xml document from the given input source.
	 *
	 * @param source
	 *            Source of the xml.
	 * @param validating
	 *            Whether xml MUST validate against DTD.
	 * @return the parsed document
	 */
    public static Document loadDocument(InputSource source, boolean validating)
			throws ParserConfigurationException, IOException, SAXException {

        DocumentBuilderFactory factory = new DocumentBuilderFactoryImplWithGoodLogging();
        factory.setValidating(validating);
        // Do not resolve external general entities
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);

        return factory.newDocumentBuilder().parse(source);

	}

	/**
	 * Write XML version of DOM tree (without xslt rendering)
	 *
	 * @param doc  document to write
	 * @param out  stream to write to
	 */
    public static void writeXml(Document doc, OutputStream out) {
        try {
            Source source = new DOMSource(doc);
            Result result = new StreamResult(out);

            // Write xml to stream
            Transformer xformer = TransformerFactory.newInstance().newTransformer();
            xformer.transform(source, result);
        }
        catch (TransformerConfigurationException e) {
            LOG.error(e);
            throw new IllegalStateException(e);
        }
        catch (TransformerException e) {
            LOG.error(e);
            throw new IllegalStateException(e);
        }
    }

	public static void xsl(File inFilename, File xslFilename,
			File outFilename, URIResolver uriResolver) {
		FileInputStream inputStream = null;
		FileInputStream xslStream = null;
		FileOutputStream outStream = null;
		try {
			inputStream = new FileInputStream(inFilename);
			xslStream = new FileInputStream(xslFilename);
			outStream = new FileOutputStream(outFilename);

			xsl(inputStream, xslStream, outStream, uriResolver);

		} catch (FileNotFoundException e) {
            LOG.error(e.getMessage(), e);
            throw new IllegalStateException(e);
		} catch (BaseException e) {
            LOG.error(e.getMessage(), e);
            throw new IllegalStateException(e);
		} finally {
			new FileUtilsImpl().close(inputStream, xslStream, outStream);
		}
	}

	public static void xsl(InputStream input, InputStream xsl,
			OutputStream output, URIResolver uriResolver) throws BaseException {

		InputStream inputStream = null;
		InputStream fileInStream = null;
		Transformer xFormer = null;
		TransformerFactory factory;
		try
        {
			factory = TransformerFactory.newInstance();

			// Load the xsl file
			xFormer = factory.newTransformer(new StreamSource(xsl));
			if (uriResolver != null) {
				xFormer.setURIResolver(uriResolver);
			}

			Source source = new StreamSource(input);
			Result result = new StreamResult(output);

			// Activate the xsl transformation
			xFormer.transform(source, result);
		}
        catch (TransformerConfigurationException e) {
			throw new BaseException(e);
		}
        catch (TransformerException e) {
			throw new BaseException(e);
		}
        finally
        {
			new FileUtilsImpl().close(inputStream, fileInStream, output);
		}
	}

	/**
	 * This method strips the encoding specification from this page: the text from
	 * the "&lt;META http-equiv=" tag up to just past the "=UTF-16" or "=UTF-8" marker.
	 * <p>
	 * e.g.:
	 * &lt;META http-equiv="Content-Type" content="text/html; charset=UTF-8"&gt;
	 *
	 * @param page  page text
	 * @return the page without the encoding tag
	 */
	public static String stripEncodingTag(final String page) {

		int index = page.indexOf("<META http-equiv=");

		int indexUTF = page.indexOf(UTF_16);

		int indexUTFEnd = indexUTF + UTF_16.length() + 2;

		if (indexUTF < 0) {
			indexUTF = page.indexOf(UTF_8);
			indexUTFEnd = indexUTF + UTF_8.length() + 2;
		}

		String txt = page;
		if (index >= 0 && indexUTF >= 2) {
			StringBuilder builder = new StringBuilder(txt.length());
			builder.append(page.substring(0, index));
			builder.append(page.substring(indexUTFEnd));
			txt = builder.toString();
		}

		return txt;
	}

    public static String toString(Document document) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            writeXml(document, outputStream);
        }
        finally {
            new FileUtilsImpl().close(outputStream);
        }

        return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String toHTML(final String rawText) {

        StringBuilder sb = new StringBuilder(rawText.length() + 200);

        boolean lastWasBlankChar = false;
        for (int i = 0; i < rawText.length(); i++) {
            char character = rawText.charAt(i);

            if (character == ' ') {
                if (lastWasBlankChar) {
                    lastWasBlankChar = false;
                    sb.append("&nbsp;");
                } else {
                    lastWasBlankChar = true;
                    sb.append(' ');
                }
            } else {
                lastWasBlankChar = false;
                //HTML Special Chars
                switch (character) {
                case '"':
                    sb.append("&quot;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '\n':
                    sb.append("<br>");
                    break;
                case '\t':
                    sb.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                    break;
                default:
                {
                    int ci = 0xffff & character;
                    if (ci < 160) {
                        // below 160: append as is
                        sb.append(character);
                    } else {
                        // otherwise use a numeric character reference
                        sb.append("&#");
                        sb.append(Integer.toString(ci));
                        sb.append(';');
                    }
                }
                    break;
                }
            }
        }

        return sb.toString();
    }
}
