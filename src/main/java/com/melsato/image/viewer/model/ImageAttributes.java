/*
 * Plain mutable holder for one image's size, bit depth, flow number and letter, total image count,
 * run directory and file name. Instances sort by flow number alone, so two images with the same
 * flow number compare as equal whatever their other values.
 */
package com.melsato.image.viewer.model;

import java.io.File;

/** Simple class to describe image specifications. */
public class ImageAttributes implements Comparable<ImageAttributes> {

  public static final String VALUE = "value";
  public static final String FILE_NAME = "FileName";
  public static final String NUM_OF_EXPOSURES = "NumOfExposures";
  public static final String IMAGE_NUMBER = "ImageNumber";
  public static final String IMAGE_LABEL = "ImageLabel";
  public static final String RUN_PATH = "RunPath";

  private int width;
  private int height;
  private int bitsPerPixel;
  private int flowNum;
  private String flowChar;

  private int numOfAllImages;
  private File runDir;
  private String fileName;

  public int getNumOfAllImages() {
    return this.numOfAllImages;
  }

  public File getRunDir() {
    return this.runDir;
  }

  public String getFileName() {
    return this.fileName;
  }

  public int getFlowNum() {
    return this.flowNum;
  }

  public String getFlowChar() {
    return this.flowChar;
  }

  @Override
  public int compareTo(final ImageAttributes o) {
    // Ascending by flowNum: flows 3 and 7 give -4, putting flow 3 first.
    return this.flowNum - o.flowNum;
  }

  public ImageAttributes() {
  }

  public int getWidth() {
    return this.width;
  }

  public void setWidth(final int width) {
    this.width = width;
  }

  public int getHeight() {
    return this.height;
  }

  public void setHeight(final int height) {
    this.height = height;
  }

  public int getBitsPerPixel() {
    return this.bitsPerPixel;
  }

  public void setBitsPerPixel(final int bitsPerPixel) {
    this.bitsPerPixel = bitsPerPixel;
  }

  public void setFlowNum(final int flowNum) {
    this.flowNum = flowNum;
  }

  public void setFlowChar(final String flowChar) {
    this.flowChar = flowChar;
  }

  public void setNumOfAllImages(final int numOfExposures) {
    this.numOfAllImages = numOfExposures;
  }

  public void setRunDir(final File runDir) {
    this.runDir = runDir;
  }

  /**
   * The value is kept exactly as passed, whether a bare name or a full path.
   */
  public void setFileName(final String filePath) {
    this.fileName = filePath;
  }

}
