/*
 * Transformer factory that routes stylesheet and transformation problems to a commons-logging log;
 * SchemaValidator's static block names this class in the TransformerFactory system property. The
 * constructor puts a shared listener on the factory itself, and both newTransformer overloads put
 * the same listener on each transformer they return. Each message is logged with its location;
 * when the exception wraps a cause, that cause's message is passed as a second argument. Errors
 * and fatal errors are rethrown after logging; warnings only log.
 */
package com.melsato.xml;

import com.sun.org.apache.xalan.internal.xsltc.compiler.util.ErrorMsg;
import com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransformerFactoryImplWithGoodLogging
    extends TransformerFactoryImpl
{
    private static final Log LOG = LogFactory.getLog(TransformerFactoryImplWithGoodLogging.class);

    public static class ErrorListenerWithGoodLogging implements ErrorListener
    {
        public void warning(TransformerException e) throws TransformerException
        {
            Throwable wrapped = e.getException();
            if (wrapped != null) {
                // getMessageAndLocation appends the source location, when known, to the message
                // text.
                LOG.warn(new ErrorMsg(ErrorMsg.WARNING_PLUS_WRAPPED_MSG, e.getMessageAndLocation(), wrapped.getMessage()));
            } else {
                LOG.warn(new ErrorMsg(ErrorMsg.WARNING_MSG, e.getMessageAndLocation()));
            }
        }

        public void error(TransformerException e) throws TransformerException
        {
            Throwable wrapped = e.getException();
            if (wrapped != null) {
                LOG.error(new ErrorMsg(ErrorMsg.ERROR_PLUS_WRAPPED_MSG, e.getMessageAndLocation(), wrapped.getMessage()));
            } else {
                LOG.error(new ErrorMsg(ErrorMsg.ERROR_MSG, e.getMessageAndLocation()));
            }
            // Rethrowing stops the work even on recoverable errors.
            throw e;
        }

        public void fatalError(TransformerException e) throws TransformerException
        {
            Throwable wrapped = e.getException();
            if (wrapped != null) {
                LOG.fatal(new ErrorMsg(ErrorMsg.FATAL_ERR_PLUS_WRAPPED_MSG, e.getMessageAndLocation(), wrapped.getMessage()));
            } else {
                LOG.fatal(new ErrorMsg(ErrorMsg.FATAL_ERR_MSG, e.getMessageAndLocation()));
            }
            throw e;
        }
    }

    /**
     * Static and field-free, so one instance is shared by the factory and all its transformers.
     */
    private static final ErrorListener goodErrorListener = new ErrorListenerWithGoodLogging();

    public TransformerFactoryImplWithGoodLogging()
    {
        // Covers problems reported by the factory, such as while a stylesheet source is compiled.
        setErrorListener(goodErrorListener);
    }

    public Transformer newTransformer() throws TransformerConfigurationException
    {
        final Transformer transformer = super.newTransformer();
        // The listener is set on each transformer, so problems during a transform are logged the
        // same way.
        transformer.setErrorListener(goodErrorListener);
        return transformer;
    }

    public Transformer newTransformer(Source source) throws TransformerConfigurationException
    {
        // The stylesheet in source is compiled by the parent; its problems reach the factory
        // listener from the constructor.
        final Transformer transformer = super.newTransformer(source);
        transformer.setErrorListener(goodErrorListener);
        return transformer;
    }
}
