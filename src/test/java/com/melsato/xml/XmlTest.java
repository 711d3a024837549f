/*
 * Checks the XML helpers with inline documents: string and stream loading with and without DTD
 * validation, XSLT through a DOM and through streams, properties to DOM, HTML escaping, schema
 * validation, and JAXB marshalling, unmarshalling and copying between the v1 and v2 bean packages.
 * Parse and compile errors are observed through log4j. capture attaches an appender to the logging
 * factory's logger before the failing call, and the collected messages are checked for line and
 * column.
 */
package com.melsato.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsato.BaseException;
import com.melsato.xml.v1.ExtraType;
import com.melsato.xml.v1.ItemType;
import com.melsato.xml.v1.OrderType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

/** Loading and transforming XML, schema validation, JAXB, and the logging factories. */
public class XmlTest {
    /**
     * Outputs a names element with one n child holding the name attribute of every item element,
     * in document order.
     */
    private static final String XSL = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
            + "<xsl:template match='/'><names><xsl:for-each select='//item'><n><xsl:value-of select='@name'/></n></xsl:for-each></names></xsl:template>"
            + "</xsl:stylesheet>";

    private static ByteArrayInputStream stream(String text) throws Exception {
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }

    @Test
    public void loadsTransformsAndWrites() throws Exception {
        Document doc = XMLUtilities.loadDocument("<list><item name='a'/><item name='b&amp;c'/></list>", false);
        Document names = XMLUtilities.transform(doc, stream(XSL));
        // The entity in the attribute comes through decoded, so the second name reads b&c.
        assertEquals("b&c", names.getElementsByTagName("n").item(1).getTextContent());
        assertTrue(XMLUtilities.toString(names).contains("<n>a</n>"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLUtilities.xsl(stream("<list><item name='x'/></list>"), stream(XSL), out, null);
        assertTrue(out.toString("UTF-8").contains("<n>x</n>"));

        Properties properties = new Properties();
        properties.setProperty("colour", "vé & <b>");
        Document fromProperties = XMLUtilities.toDocument(properties);
        assertEquals("vé & <b>", fromProperties.getElementsByTagName("entry").item(0).getTextContent());
        // Three hundred ampersands. The length check shows the text comes back from the document
        // with nothing added or lost.
        properties.setProperty("colour", new String(new char[300]).replace('\0', '&'));
        assertEquals(300, XMLUtilities.toDocument(properties).getElementsByTagName("entry").item(0).getTextContent().length());
        assertEquals("a &lt;b&gt; &amp;", XMLUtilities.toHTML("a <b> &"));
    }

    @Test
    public void validatingLoadRefusesWhatBreaksItsDtd() throws Exception {
        String dtd = "<!DOCTYPE list [<!ELEMENT list (item+)><!ELEMENT item EMPTY><!ATTLIST item name CDATA #REQUIRED>]>";
        List<String> parseErrors = capture(DocumentBuilderFactoryImplWithGoodLogging.class);
        assertEquals(1, XMLUtilities.loadDocument(dtd + "<list><item name='a'/></list>", true).getElementsByTagName("item").getLength());
        // The invalid cases are an item lacking its required name, a list with no item, and a
        // document with no DOCTYPE at all.
        for (String invalid : new String[] {dtd + "<list><item/></list>", dtd + "<list/>", "<list><item name='a'/></list>"}) {
            try {
                XMLUtilities.loadDocument(invalid, true);
                fail("an invalid document loaded: " + invalid);
            } catch (SAXParseException expected) {
            }
            // The string overload throws the parse error, while the stream overload returns null
            // for the same input.
            assertEquals(null, XMLUtilities.loadDocument(stream(invalid), true));
        }
        assertTrue(parseErrors.toString(), parseErrors.toString().contains("Line: 1 Column: "));
    }

    @Test
    public void validatesAgainstASchema() throws Exception {
        Schema schema = SchemaValidator.getSchema(stream("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
                + "<xs:element name='qty' type='xs:int'/></xs:schema>"));
        // The schema declares qty as xs:int, so "three" must fail, surfacing as BaseException.
        SchemaValidator validator = SchemaValidator.getInstance(schema);
        validator.validate(new StreamSource(new StringReader("<qty>3</qty>")));
        try {
            validator.validate(new StreamSource(new StringReader("<qty>three</qty>")));
            fail("an invalid document passed");
        } catch (BaseException expected) {
        }
    }

    @Test
    public void jaxbRoundTripAndCopy() throws Exception {
        OrderType order = new OrderType();
        order.setId("A-1");
        order.setQty(4);
        ItemType item = new ItemType();
        item.setName("pen");
        order.setItem(item);
        ExtraType extra = new ExtraType();
        extra.setNote("gift");
        order.getExtra().add(extra);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JAXBUtilities.objToXml(order, out, true, "com.melsato.xml.v1");
        OrderType back = (OrderType) JAXBUtilities.xmlToObj(new ByteArrayInputStream(out.toByteArray()), "com.melsato.xml.v1", true);
        assertEquals("A-1", back.getId());
        assertEquals(4, back.getQty());
        assertEquals("pen", back.getItem().getName());

        // Copies the v1 order into a v2 order of the same shape under the Order element name. The
        // extra list, not checked in the round trip, is checked here.
        com.melsato.xml.v2.OrderType copy = (com.melsato.xml.v2.OrderType) JAXBUtilities.jaxbCopy(order, "Order",
                "com.melsato.xml.v1", "com.melsato.xml.v2");
        assertEquals("A-1", copy.getId());
        assertEquals(4, copy.getQty());
        assertEquals("pen", copy.getItem().getName());
        assertEquals("gift", copy.getExtra().get(0).getNote());
    }

    /** Collects the messages logged by a class. */
    static List<String> capture(Class<?> source) {
        // The list is live: it fills as the logger receives messages after this call. Each event's
        // rendered message is stored, which is why the appender needs no layout.
        final List<String> messages = new ArrayList<String>();
        Logger.getLogger(source).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) { messages.add(event.getRenderedMessage()); }
            public void close() { }
            public boolean requiresLayout() { return false; }
        });
        return messages;
    }

    @Test
    public void loggingFactoriesReportLineAndColumn() throws Exception {
        List<String> parseErrors = capture(DocumentBuilderFactoryImplWithGoodLogging.class);
        DocumentBuilder builder = new DocumentBuilderFactoryImplWithGoodLogging().newDocumentBuilder();
        try {
            builder.parse(stream("<a>\n  <b></a>"));
            fail("a broken document parsed");
        } catch (SAXParseException expected) {
        }
        assertTrue(parseErrors.toString(), parseErrors.toString().contains("Line: 2 Column: "));

        List<String> transformErrors = capture(TransformerFactoryImplWithGoodLogging.class);
        try {
            new TransformerFactoryImplWithGoodLogging().newTransformer(new StreamSource(stream(
                    "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>\n"
                    + "<xsl:template match='/'><xsl:value-of select='//['/></xsl:template></xsl:stylesheet>")));
            fail("a broken stylesheet compiled");
        } catch (Exception expected) {
        }
        assertTrue(transformErrors.toString(), transformErrors.toString().contains("line 2"));
    }
}
