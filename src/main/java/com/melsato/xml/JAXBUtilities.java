package com.melsato.xml;

import com.melsato.BaseException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ContentHandler;

/**
 * Common jaxb functions.
 *
 */
@SuppressWarnings("unchecked")
public class JAXBUtilities
{
    private static final Log LOG = LogFactory.getLog(JAXBUtilities.class);

    /**
     * Unmarshall xml file at path to java object using jaxb.
     *
     * @param sourceFilePath Pathname of xml file
     * @param contextPath jaxb context path
     * @return The unmarshalled java object
     * @throws BaseException on error
     */
    public static Object xmlToObj(String sourceFilePath, String contextPath) throws BaseException
    {
        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(sourceFilePath);
        } catch (FileNotFoundException ex) {
            throw new BaseException(ex);
        }
        Object obj = null;
        try {
            // Documents read from a file are always checked with the validation event handler.
            obj = xmlToObj(inputStream, contextPath, true);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ex) {
                // A failure to close is logged, not thrown, so it never replaces the unmarshalled
                // result or an exception already in flight.
                LOG.error(ex);
            }
        }
        return obj;
    }

    /**
     * Unmarshall the document in inputStream to a java object using jaxb.
     *
     * @param inputStream Input stream with xml document
     * @param contextPath jaxb context path
     * @param validate install the validation event handler
     * @return The unmarshalled java object
     * @throws BaseException on error
     */
    public static Object xmlToObj(InputStream inputStream, String contextPath, boolean validate) throws BaseException
    {
        try {
            // A new JAXBContext is built on every call.
            JAXBContext context = JAXBContext.newInstance(contextPath);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            if (validate) {
                // Without validate the unmarshaller keeps its default event handler.
                unmarshaller.setEventHandler(new XmlValidationEventHandler());
            }
            return unmarshaller.unmarshal(inputStream);
        } catch (JAXBException ex) {
            throw new BaseException(ex);
        }
    }

    /**
     * Marshall a jaxb java object to xml at path using jaxb.
     *
     * @param obj Java object to marshall.
     * @param destFilePath Destination file path.
     * @param contextPath jaxb context path
     * @throws BaseException on error
     */
    public static void objToXml(Object obj, String destFilePath, String contextPath) throws BaseException
    {
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(destFilePath);
        } catch (FileNotFoundException ex) {
            throw new BaseException(ex);
        }
        try {
            // Output written to a file is always indented.
            objToXml(obj, outputStream, true, contextPath);
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                // A close failure is only logged, so it does not hide a marshalling exception.
                LOG.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Marshall a jaxb java object to xml using jaxb.
     *
     * @param obj Java object to marshall.
     * @param outputStream Output stream to send results into.
     * @param contextPath jaxb context path
     * @throws BaseException on error
     */
    public static void objToXml(Object obj, OutputStream outputStream, String contextPath) throws BaseException
    {
        // Output to a stream is not indented.
        objToXml(obj, outputStream, false, contextPath);
    }

    /**
     * Marshall a jaxb java object to xml using jaxb.
     *
     * @param obj Java object to marshall.
     * @param outputStream Output stream to send results into.
     * @param contextPath jaxb context path
     * @param formatOutput Whether to indent, add linebreaks
     * @throws BaseException on error
     */
    public static void objToXml(Object obj, OutputStream outputStream, boolean formatOutput, String contextPath) throws BaseException
    {
        Marshaller marshaller = createMarshaller(formatOutput, contextPath);
        try {
            marshaller.marshal(obj, outputStream);
        } catch (JAXBException ex) {
            throw new BaseException(ex);
        }
    }

    /**
     * Marshall a jaxb java object to xml, sending the output to contentHandler.
     *
     * @param obj Java object to marshall.
     * @param contentHandler ContentHandler to send results into.
     * @param formatOutput Whether to indent, add linebreaks
     * @param contextPath jaxb context path
     * @throws BaseException on error
     */
    public static void objToXml(Object obj, ContentHandler contentHandler, boolean formatOutput, String contextPath) throws BaseException
    {
        Marshaller marshaller = createMarshaller(formatOutput, contextPath);
        try {
            marshaller.marshal(obj, contentHandler);
        } catch (JAXBException ex) {
            throw new BaseException(ex);
        }
    }

    private static Marshaller createMarshaller(boolean formatOutput, String contextPath) throws BaseException
    {
        Marshaller marshaller;
        try {
            JAXBContext context = JAXBContext.newInstance(contextPath);
            marshaller = context.createMarshaller();
            // The validation event handler is installed whatever formatOutput is.
            marshaller.setEventHandler(new XmlValidationEventHandler());
        } catch (JAXBException ex) {
            throw new BaseException(ex);
        }
        try {
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatOutput);
            // With JAXB_FRAGMENT false the marshaller writes a complete document, including the
            // start and end document events.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.FALSE);
        } catch (PropertyException ex) {
            throw new BaseException(ex);
        }
        return marshaller;
    }

    /**
     * Copy the structure of one jaxb object into another.  Source and destination packages are expected
     * to hold matching XXXType classes and an ObjectFactory with createXXX methods.
     *
     * @param srcObj Source object to copy
     * @param className Short name of the java class for objects we're to copy.  Should be the same for source
     * and destination.
     * @param srcPkg Package holding srcObj
     * @param destPkg Package to hold the destObj
     * @return copy of source
     * @throws BaseException on error
     */
    public static Object jaxbCopy(Object srcObj, String className, String srcPkg, String destPkg) throws BaseException
    {
        final String METHOD_ERROR = "Method not found: ";
        /* The source class */
        Class srcClass;
        /* The destination class */
        Class destClass;
        /* The destination factory class. */
        Class destFactoryClass;
        Method createMethod;

        Object srcPropObj;
        Object destPropObj;
        Object destObj;
        Method destMethod;

        /* Locate the source class in the source package */
        String fullClassName = srcPkg + '.' + className + "Type";
        // For className "Order" and srcPkg "p.src" this loads "p.src.OrderType"; the destination
        // uses "p.dst.OrderType" and "p.dst.ObjectFactory.createOrder()".
        try {
            srcClass = Class.forName(fullClassName);
        } catch (ClassNotFoundException ex) {
            throw new BaseException("Class not found: " + fullClassName, ex);
        }
        /* Locate the destination class in the destination package */
        fullClassName = destPkg + '.' + className + "Type";
        try {
            destClass = Class.forName(fullClassName);
        } catch (ClassNotFoundException ex) {
            throw new BaseException("Class not found: " + fullClassName, ex);
        }
        /* Locate the destination ObjectFactory class */
        String methodName = "create" + className;
        fullClassName = destPkg + ".ObjectFactory";
        try {
            destFactoryClass = Class.forName(fullClassName);
        } catch (ClassNotFoundException ex) {
            throw new BaseException("Class not found: " + fullClassName, ex);
        }
        /* Locate the factory class create method */
        try {
            // The factory create method must take no arguments.
            createMethod = destFactoryClass.getMethod(methodName);
        } catch (NoSuchMethodException ex) {
            throw new BaseException(METHOD_ERROR + methodName + " in class " + className, ex);
        }
        /* Create an instance of the class ObjectFactory.  We'll use this to create our destination
         * object.
         */
        Object destFactory;
        try {
            // ObjectFactory needs an accessible no-argument constructor.
            destFactory = destFactoryClass.newInstance();
        } catch (InstantiationException ex) {
            throw new BaseException(ex);
        } catch (IllegalAccessException ex) {
            throw new BaseException(ex);
        }
        /* Create the destination XXXType object. */
        try {
            destObj = createMethod.invoke(destFactory);
        } catch (IllegalAccessException ex) {
            throw new BaseException(ex);
        } catch (InvocationTargetException ex) {
            throw new BaseException(ex);
        }
        /* Get class methods that we'll copy references into our destination object. */
        final Method[] srcMethods = srcClass.getDeclaredMethods();
        // These one-element arrays are reused for every property; each branch sets them before
        // use.
        final Object[] destArgs = new Object[1];
        final Class[] destArgTypes = new Class[1];
        /* Loop through all non-setter methods, copying non-null values */
        for (Method srcMethod : srcMethods) {
            /* Ignore "setXXX" methods */
            String srcMethodName = srcMethod.getName();
            // Setters are skipped. Only methods declared on the source class itself are visited,
            // so inherited getters are not copied.
            if (srcMethodName.startsWith("set")) {
                continue;
            }
            String retClassName = srcMethod.getReturnType().getName();
            if (retClassName.startsWith(srcPkg)) {
                /* Here, we have a getXXX method returning a jaxb-based class
                 */
                String propClassName = srcMethodName.replaceFirst("get", "");
                // A property such as getShipTo becomes setShipTo on the destination, and its type
                // becomes ShipToType in the destination package.
                String destMethodName = srcMethodName.replaceFirst("get", "set");
                try {
                    srcPropObj = srcMethod.invoke(srcObj);
                    // A null nested property is left unset on the destination.
                    if (srcPropObj != null) {
                        /* Copy the object found in the first class, placing it into the second. */
                        destPropObj = JAXBUtilities.jaxbCopy(srcPropObj, propClassName, srcPkg, destPkg);
                        destArgs[0] = destPropObj;
                        // getMethod matches parameter types exactly, so the setter must take
                        // exactly the destination FooType class.
                        destArgTypes[0] = Class.forName(destPkg + '.' + propClassName + "Type");
                        destMethod = destClass.getMethod(destMethodName, destArgTypes);
                        destMethod.invoke(destObj, destArgs);
                    }
                } catch (NoSuchMethodException ex) {
                    throw new BaseException(ex);
                } catch (IllegalAccessException ex) {
                    throw new BaseException(ex);
                } catch (InvocationTargetException ex) {
                    throw new BaseException(ex);
                } catch (ClassNotFoundException ex) {
                    throw new BaseException(ex);
                }
            } else if (retClassName.equals("java.util.List")) {
                /* Copy each list element into the destination's live list */
                String propClassName = srcMethodName.replaceFirst("get", "");
                try {
                    // List properties have no setter; the element type name comes from the getter,
                    // so getEntry means each element is copied as EntryType.
                    final List srcList = (List)srcMethod.invoke(srcObj);
                    destMethod = destClass.getMethod(srcMethodName);
                    List destList = (List)destMethod.invoke(destObj);
                    for (Object source: srcList) {
                        destPropObj = jaxbCopy(source, propClassName, srcPkg, destPkg);
                        destList.add(destPropObj);
                    }
                } catch (NoSuchMethodException e) {
                    throw new BaseException(e);
                } catch (IllegalAccessException e) {
                    throw new BaseException(e);
                } catch (InvocationTargetException e) {
                    throw new BaseException(e);
                }
            } else if (srcMethod.getReturnType().isPrimitive() || retClassName.equals("java.lang.String") || retClassName.equals("java.util.Calendar")) {
                /* Primitives, strings and calendars are copied directly */
                String destMethodName;
                Method destPrimitiveMethod;
                /* Change "isX" or "getX" method name to "setX" */
                if (retClassName.equals("boolean")) {
                    // A primitive boolean getter is named isX, so isActive maps to setActive.
                    destMethodName = srcMethodName.replaceFirst("is", "set");
                } else {
                    destMethodName = srcMethodName.replaceFirst("get", "set");
                }
                try {
                    destArgs[0] = srcMethod.invoke(srcObj);
                    // invoke boxes primitives, so they are never null here; only String or
                    // Calendar values can be null, and then no setter is called.
                    if (destArgs[0] != null) {
                        // The setter must take exactly the getter's return type, for example an
                        // int getter needs setX(int).
                        destArgTypes[0] = srcMethod.getReturnType();
                        destPrimitiveMethod = destClass.getMethod(destMethodName, destArgTypes);
                        destPrimitiveMethod.invoke(destObj, destArgs);
                    }
                } catch (NoSuchMethodException e) {
                    throw new BaseException(e);
                } catch (IllegalAccessException e) {
                    throw new BaseException(e);
                } catch (InvocationTargetException e) {
                    throw new BaseException(e);
                }
            }
        }
        return destObj;
    }
}
