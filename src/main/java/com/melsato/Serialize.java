package com.melsato;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Supports the serialization and unserialization of objects.
 *
 */
public final class Serialize {

 private static Log log = LogFactory.getLog(Serialize.class);

 /**
  * Converts a java object into a byte[].
  * @param obj
  * @return byte[] the serialization of obj
  * @throws BaseException - if there is a problem serializing obj.
  */
 public static byte[] objectToByteArray(final Object obj) throws BaseException {
  final ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();

  ObjectOutputStream objOutput = null;
  try {
   objOutput = new ObjectOutputStream(byteOutput);
   objOutput.writeObject(obj);
  }
  catch (final IOException ex) {
   throw new BaseException(ex);
  }
  finally {
   if (objOutput != null) {
    try {
     objOutput.close();
    }
    catch (final IOException e) {
     log.error(e.getMessage(), e);
    }
   }
  }

  return byteOutput.toByteArray();
 }

 /**
  * Generates a java object from its byte[] representation.
  * @param bytes
  * @return the unserialized object found in bytes
  * @throws BaseException - indicating a problem unserializing bytes.
  */
 public static Object byteArrayToObject(final byte[] bytes) throws BaseException {
  ObjectInputStream objInput = null;
  Object obj = null;
  final ByteArrayInputStream byteInput = new ByteArrayInputStream(bytes);

  try {
   objInput = new ObjectInputStream(byteInput);
   obj = objInput.readObject();
  }
  catch (final IOException ex) {
   throw new BaseException(ex);
  }
  catch (final ClassNotFoundException ex) {
   throw new BaseException(ex);
  }
  finally {

   if (objInput != null) {
    try {
     objInput.close();
    }
    catch (final IOException e) {
     log.error(e.getMessage(), e);
    }
   }
  }
  return obj;
 }

 
 public static Object byteArrayToObject(final ByteBuffer objectBytes) throws BaseException {
	 byte[] bytes = new byte[objectBytes.remaining()];
	 objectBytes.get(bytes, 0, bytes.length);
	 return byteArrayToObject(bytes);
 }
}
