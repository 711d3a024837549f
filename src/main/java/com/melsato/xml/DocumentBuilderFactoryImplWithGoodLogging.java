/*
 * Document builder factory whose builders report parse problems to a commons-logging log.
 * newDocumentBuilder lets the inherited factory build the builder and then installs one shared
 * error handler, so every builder this factory returns logs each warning, error and fatal error
 * with its line and column. Errors and fatal errors are rethrown after logging, which ends the
 * parse with that exception; warnings are only logged and parsing goes on.
 */
package com.melsato.xml;

import com.sun.org.apache.xalan.internal.xsltc.compiler.util.ErrorMsg;
import com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DocumentBuilderFactoryImplWithGoodLogging
    extends DocumentBuilderFactoryImpl
{
    private static final org.apache.commons.logging.Log LOG = LogFactory.getLog(DocumentBuilderFactoryImplWithGoodLogging.class);

    public static class ErrorHandlerWithGoodLogging implements ErrorHandler
    {
        static String formatException(SAXParseException spe)
        {
            StringBuilder sb = new StringBuilder(200);
            sb.append("Line: ");
            sb.append(spe.getLineNumber());
            sb.append(" Column: ");
            sb.append(spe.getColumnNumber());
            sb.append(' ');
            sb.append(spe.getMessage());
            return sb.toString();
        }

        public void error(SAXParseException exception) throws SAXException
        {
            // When the parse exception wraps a cause, the cause's message goes in front of the
            // location text and the wrapped-message variant is logged.
            Exception wrapped = exception.getException();
            if (wrapped != null) {
                LOG.error(new ErrorMsg(ErrorMsg.ERROR_PLUS_WRAPPED_MSG, wrapped.getMessage() + ": " + formatException(exception)));
            } else {
                LOG.error(new ErrorMsg(ErrorMsg.ERROR_MSG, formatException(exception)));
            }
            // Rethrowing makes the parse call fail even on recoverable errors.
            throw exception;
        }

        public void fatalError(SAXParseException exception) throws SAXException
        {
            Exception wrapped = exception.getException();
            if (wrapped != null) {
                LOG.fatal(new ErrorMsg(ErrorMsg.FATAL_ERR_PLUS_WRAPPED_MSG, wrapped.getMessage() + ": " + formatException(exception)));
            } else {
                LOG.fatal(new ErrorMsg(ErrorMsg.FATAL_ERR_MSG, formatException(exception)));
            }
            throw exception;
        }

        public void warning(SAXParseException exception) throws SAXException
        {
            // Warnings are logged the same way but not rethrown, so parsing continues.
            Exception wrapped = exception.getException();
            if (wrapped != null) {
                LOG.warn(new ErrorMsg(ErrorMsg.WARNING_PLUS_WRAPPED_MSG, wrapped.getMessage() + ": " + formatException(exception)));
            } else {
                LOG.warn(new ErrorMsg(ErrorMsg.WARNING_MSG, formatException(exception)));
            }
        }

    }

    /**
     * One instance serves every builder; it holds no state of its own, only the static log.
     */
    private static final ErrorHandler GOOD_ERROR_HANDLER = new ErrorHandlerWithGoodLogging();

    public DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
    {
        DocumentBuilder documentBuilder = super.newDocumentBuilder();
        // Set after the parent builds the builder, so it replaces whatever handler the builder
        // had.
        documentBuilder.setErrorHandler(GOOD_ERROR_HANDLER);
        return documentBuilder;
    }
}
