/*
 * Groups the identity of one configuration query (request id, run directory, and the ptpSize and
 * ptpRegions it was asked with) with the list of ProcessorInfo results the model collects for it.
 */
package com.melsato.processor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProcessorInfoOptions
{

  private final String reqId;
  private final File runDir;
  private final String ptpSize;
  private final String ptpRegions;
  private final List<ProcessorInfo> processorInfos;


  public ProcessorInfoOptions( String reqId, String ptpSize, String ptpRegions, File runDir )
  {
    this.reqId = reqId;
    this.ptpSize = ptpSize;
    this.ptpRegions = ptpRegions;
    this.runDir = runDir;

    processorInfos = new ArrayList<ProcessorInfo>();
  }


  /**
   * Returns the live list rather than a copy, so additions made through it change this object's
   * contents.
   */
  public List<ProcessorInfo> getProcessorInfos()
  {
    return processorInfos;
  }

  public String getPtpRegions()
  {
    return ptpRegions;
  }

  public String getPtpSize()
  {
    return ptpSize;
  }

  public File getRunDir()
  {
    return runDir;
  }

  public String getReqId()
  {
    return reqId;
  }
}
