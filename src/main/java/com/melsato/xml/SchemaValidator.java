package com.melsato.xml;

import com.melsato.BaseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Schema validator.  One instance is cached per Schema object.  Schema objects are thread safe, while
 * Validator objects are not, so a new Validator is created for each validation.
 *
 */
public class SchemaValidator
{
    /**
     * Associates cached schema objects with SchemaValidators
     */
    private static Map<Object, SchemaValidator> instances;

    static
    {
        // Runs once when the class loads and changes the TransformerFactory for the whole JVM:
        // every later TransformerFactory.newInstance() lookup resolves to the logging factory.
        System.setProperty("javax.xml.transform.TransformerFactory",
                "com.melsato.xml.TransformerFactoryImplWithGoodLogging");
    }

    /**
     * Cached schema factory object.  We'll use this to create schemas.
     */
    final static SchemaFactory SCHEMA_FACTORY = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

    /**
     * Retreive schema held by this validator.
     *
     * @return The schema attached to object member.
     */
    public Schema getSchema()
    {
        return schema;
    }

    /**
     * The schema we're using.  This is a thread safe object.
     */
    private final Schema schema;

    private SchemaValidator(Schema schemaSearch) throws IOException
    {
        schema = schemaSearch;
    }

    public static Schema getSchema(URL schemaFilePath) throws SAXException
    {
        synchronized (SCHEMA_FACTORY) {
            return SCHEMA_FACTORY.newSchema(schemaFilePath);
        }
    }

    public static Schema getSchema(InputStream schemaStream) throws SAXException
    {
        final InputSource is = new InputSource(schemaStream);
        final SAXSource saxSource = new SAXSource(is);
        synchronized (SCHEMA_FACTORY) {
            return SCHEMA_FACTORY.newSchema(saxSource);
        }
    }

    /**
     * Synchronized so the lazy map creation and the check-then-put happen as one step. Entries are
     * keyed by the schema object and are never removed.
     */
    public static synchronized SchemaValidator getInstance(Schema schemaSearch) throws IOException
    {
        if (instances == null) {
            /* Lazily create the cache of SchemaValidators */
            instances = new HashMap<Object, SchemaValidator>();
        }
        /* Return any previously built schema validator */
        if (instances.containsKey(schemaSearch)) {
            return instances.get(schemaSearch);
        }
        /* Caller is looking for a validator that's not in our cache. Create it, put it into the cache,
         * and return */
        SchemaValidator schemaValidator = new SchemaValidator(schemaSearch);
        instances.put(schemaSearch, schemaValidator);
        return schemaValidator;
    }

    /**
     * Generate a Validator from the cached schema and apply it to the document.
     *
     * @param source Source holding xml file against which to apply schema.
     * @throws BaseException on validation errors
     */
    public void validate(Source source) throws BaseException
    {
        // A new Validator is made on each call because one validator must not be shared between
        // threads.
        final Validator schemaValidator = schema.newValidator();
        try {
            // Both validation failures and read errors reach the caller as BaseException.
            schemaValidator.validate(source);
        } catch (SAXException e) {
            throw new BaseException(e);
        } catch (IOException e) {
            throw new BaseException(e);
        }
    }
}
