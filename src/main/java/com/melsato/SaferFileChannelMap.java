package com.melsato;

import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SaferFileChannelMap
{
  private static final Log LOG = LogFactory.getLog(SaferFileChannelMap.class);

  /**
   * Map a file channel into memory.
   * If the first attempt fails with an IOException (other than a
   * ClosedByInterruptException), calls System.gc() and System.runFinalization()
   * prior to a second attempt at mapping the channel.
   * 
   * @param fileChannel
   * @param mode
   * @param position
   * @param size
   * @return the mapped buffer
   * @throws IOException
   */
  public static MappedByteBuffer map(FileChannel fileChannel, FileChannel.MapMode mode, long position, long size) throws IOException {
    MappedByteBuffer buffer;
    try {
      buffer = fileChannel.map(mode, position, size);
    } catch (IOException e1) {
      LOG.debug("map - first attempt at mapping failed", e1);
      if (e1 instanceof ClosedByInterruptException) {
        LOG.warn("map:"+e1);
        throw e1;
      }

      System.gc();
      System.runFinalization();
      try {
        buffer = fileChannel.map(mode, position, size);
        LOG.debug("map - second attempt at mapping succeeded");
      } catch (IOException e2) {
        LOG.error("map - second attempt at mapping failed also", e2);
        throw e2;
      }
    }
    return buffer;
  }
}
