/*
 * Immutable description of one configuration offered for a data source or request: its key,
 * whether it can be executed, a status message with its id, estimated time and space, and display
 * and description texts. ProcessorManager builds one instance per record of a server reply and
 * hands the list to the model, which keeps it per ProcessorInfoOptions request. Equality over all
 * fields lets lists of these be compared or used in sets and maps.
 */
package com.melsato.processor;

import java.io.Serializable;
import java.util.Objects;

public class ProcessorInfo implements Serializable
{

  private static final long serialVersionUID = 6068513825096863711L;

  /**
   * Shared placeholder for "no configuration": executable, zero estimates and message id, key
   * "none" and display text "None"; as a value object it equals any instance built with the same
   * eight values.
   */
  public static final ProcessorInfo NONE = new ProcessorInfo( "none", true, "", 0, 0, 0, "None", "" );

  private final String key;
  private final boolean executable;
  private final String message;
  private final int estimatedTime;
  private final int estimatedSpace;
  private final int messageId;
  private final String displayText;
  private final String description;

  public ProcessorInfo( String key, boolean executable, String message, int estimatedTime, int estimatedSpace,
                        int messageId, String displayText, String description )
  {
    this.key = key;
    this.executable = executable;
    this.message = message;
    this.estimatedTime = estimatedTime;
    this.estimatedSpace = estimatedSpace;
    this.messageId = messageId;
    this.displayText = displayText;
    this.description = description;
  }

  /**
   * Two instances are equal only when all eight fields match; hashCode hashes the same eight
   * fields, so equal instances give equal hashes as HashMap and HashSet require.
   */
  @Override
  public boolean equals( Object info )
  {
    if ( !( info instanceof ProcessorInfo ) )
    {
      return false;
    }
    ProcessorInfo otherInfo = (ProcessorInfo) info;
    return key.equals( otherInfo.key ) &&
                   executable == otherInfo.isExecutable() &&
                   message.equals( otherInfo.getMessage() ) &&
                   estimatedTime == otherInfo.getEstimatedTime() &&
                   estimatedSpace == otherInfo.getEstimatedSpace() &&
                   messageId == otherInfo.messageId &&
                   displayText.equals( otherInfo.getDisplayText() ) &&
                   description.equals( otherInfo.getDescription() );
  }

  @Override
  public int hashCode()
  {
    return Objects.hash( key, executable, message, estimatedTime, estimatedSpace, messageId, displayText,
                         description );
  }

  public String getKey()
  {
    return key;
  }

  public boolean isExecutable()
  {
    return executable;
  }

  public String getMessage()
  {
    return message;
  }

  public int getEstimatedSpace()
  {
    return estimatedSpace;
  }

  public int getEstimatedTime()
  {
    return estimatedTime;
  }

  public int getMessageId()
  {
    return messageId;
  }

  public String getDisplayText()
  {
    return displayText;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * Prints every field in declaration order with strings quoted; the capacity of 200 is only the
   * starting size, and the builder grows for longer texts.
   */
  @Override
  public String toString()
  {
    StringBuilder dump = new StringBuilder( 200 );
    dump.append( "ProcessorInfo" );
    dump.append( "{key='" ).append( key ).append( '\'' );
    dump.append( ", executable=" ).append( executable );
    dump.append( ", message='" ).append( message ).append( '\'' );
    dump.append( ", estimatedTime=" ).append( estimatedTime );
    dump.append( ", estimatedSpace=" ).append( estimatedSpace );
    dump.append( ", messageId=" ).append( messageId );
    dump.append( ", displayText='" ).append( displayText ).append( '\'' );
    dump.append( ", description='" ).append( description ).append( '\'' );
    dump.append( '}' );
    return dump.toString();
  }
}
