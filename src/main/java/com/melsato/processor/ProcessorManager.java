/*
 * Client-side controller for a remote job processor reached through an RPC Client. initialize
 * creates and starts the client, forwards its ServerAvailable events to
 * ProcessorModel.setProcessorAlive, and starts a Timer that every POLL_PERIOD either checks
 * availability or refreshes the model's job of interest. Job and configuration requests send a
 * named method with positional arguments and decode the flat Object[] reply into Job or
 * ProcessorInfo updates written into the shared model. initialize must run before any request,
 * because every request goes through the client it creates; release stops the poller, detaches the
 * listener and releases the model.
 */
package com.melsato.processor;

import com.melsato.StringUtilities;
import com.melsato.observer.ChangeEvent;
import com.melsato.observer.EventHub;
import com.melsato.observer.ModelListener;
import com.melsato.observer.ModelListenerAdapter;
import com.melsato.processor.connection.Client;
import com.melsato.processor.connection.ConnectionException;
import com.melsato.processor.connection.ConnectionFactory;
import com.melsato.processor.connection.Context;
import com.melsato.processor.connection.Getter;
import com.melsato.processor.connection.RpcClient;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessorManager implements IProcessorManager
{
  /**
   * Poll interval in milliseconds, as java.util.Timer expects, so the status task runs every 27
   * seconds.
   */
  private static final long POLL_PERIOD = 27000;
  /**
   * Value the server puts at index 0 of a successful enqueue reply.
   */
  private static final String ENQUEUE_STATUS_OK = "OK";
  /**
   * Tag name searched for in the version string, as "<manager>" and "</manager>".
   */
  private static final String MANAGER = "manager";

  private final Log log = LogFactory.getLog( getClass() );
  private final Resources resources = ResourceFactory.get( getClass() );
  private final ProcessorModel model;
  /**
   * Kept in a field so that release can remove the same instance that initialize registered.
   */
  private final ModelListener clientListener;

  /**
   * Both stay null until initialize runs; release checks for that before touching them.
   */
  private Client client;
  private Timer scheduler;

  public ProcessorManager( ProcessorModel model )
  {
    this.model = model;
    this.clientListener = new ModelListenerAdapter()
    {
      @Override
      public void receiveChange( ChangeEvent event )
      {
        // Only server availability changes are forwarded; the event's new value is unboxed as the
        // Boolean availability flag.
        if ( event.getProperty() == RpcClient.Property.ServerAvailable )
        {
          ProcessorManager.this.model.setProcessorAlive( (Boolean) event.getNewValue() );
        }
      }
    };
  }

  @Override
  public synchronized void initialize( Context context )
  {
    log.debug( "Initialize" );
    // The listener is attached only after client.initialize returns, so availability events raised
    // during that call do not reach the model.
    client = ConnectionFactory.createClient( ConnectionFactory.Type.RPC, context );
    client.initialize();
    EventHub<Client> events = client.getEventHub();
    events.addListener( clientListener );

    //request process job status poller
    scheduler = new Timer();
    // A delay of 0 makes the first status poll run at once on the Timer's own background thread,
    // and it then repeats every POLL_PERIOD.
    scheduler.schedule( new StatusUpdateTask(), 0, POLL_PERIOD );
  }

  /**
   * Also works before initialize: a missing scheduler or client is only logged, and model.release
   * runs in every case. Timer.cancel lets a poll that is already running finish.
   */
  public synchronized void release()
  {
    log.debug( "Release" );
    if ( scheduler != null )
    {
      scheduler.cancel();
    }
    else
    {
      log.debug( "release - scheduler null" );
    }
    if ( client != null )
    {
      client.getEventHub().removeListener( clientListener );
    }
    else
    {
      log.debug( "release - client null" );
    }
    model.release();
  }

  @Override
  public ProcessorModel getModel()
  {
    return model;
  }

  /**
   * Notifies the server with the run directory in forward-slash form; a ConnectionException is
   * logged and not passed to the caller.
   */
  @Override
  public void runStarting( File runDir )
  {

    try
    {
      client.sendMessage( Messages.RunStartingMethod.getMethodName(), toFowardSlashes( runDir ) );
    }
    catch ( ConnectionException e )
    {
      log.error( e.getMessage(), e );
    }
  }

  @Override
  public void runComplete( File runDir )
  {
    try
    {
      client.sendMessage( Messages.RunCompleteMethod.getMethodName(), toFowardSlashes( runDir ) );
    }
    catch ( ConnectionException e )
    {
      log.error( e.getMessage(), e );
    }
  }

  /**
   * Turns every backslash into a slash, e.g. C:\data\run1 becomes C:/data/run1, so the server
   * receives a single path style.
   */
  private static String toFowardSlashes( File path )
  {
    return path.getPath().replace( '\\', '/' );
  }

  /**
   * Clearing the job of interest first makes the poller check availability instead of refreshing
   * the old job while this request runs, and the field stays cleared if the request cannot
   * connect.
   */
  @Override
  public synchronized void enqueueJob( File dataDirectory, String analType, String jobName )
  {
    model.setJobOfInterest( null );
    Object[] response;
    try
    {
      // Arguments are the data directory, analysis type, job name, an empty string, and the
      // user.name system property, or "" when that property is unset.
      response = (Object[]) client.sendMessage( Messages.StartMethod.getMethodName(),
              toFowardSlashes( dataDirectory ), analType, jobName, "",
              ( System.getProperty( "user.name" ) != null ) ? System.getProperty( "user.name" ) : "" );
    }
    catch ( ConnectionException e )
    {
      log.error( e.getMessage(), e );
      return;
    }
    // Success needs at least four reply elements with "OK" first. The new job id is read from
    // index 2, and the job starts with message id 0 and an empty message before becoming the job
    // of interest.
    if ( isValidResponse( response, 4 ) && ENQUEUE_STATUS_OK.equals( response[0] ) )
    {
      String jobId = (String) response[2];
      Job job = new Job( jobId );
      job.setName( jobName );
      job.setDataDirectory( dataDirectory );
      job.setAnalysisConfig( analType );
      job.setStatusMessageId( 0 );
      job.setStatusMessage( "" );
      model.addJob( job );
      model.setJobOfInterest( job );
      log.debug( "response idx:" + response[2] );
      log.debug( "getting job id: " + job.getJobId() );
    }
    else
    {
      // On failure, a reply of four or more elements carries the message id at index 1, the
      // template at index 2 and comma-separated parameters at index 3. Each $n is replaced by the
      // n-th parameter, e.g. "Cannot read $1 in $2" with "a.dat,run1" becomes "Cannot read a.dat
      // in run1". A shorter or null reply yields an empty message and id 0.
      boolean complete = isValidResponse( response, 4 );
      String message = complete ? (String) response[2] : "";
      String msgParams = complete ? (String) response[3] : "";
      String[] params = msgParams.split( "," );
      for ( int i = 0; i < params.length; i++ )
      {

        message = message.replace( "$" + ( i + 1 ), params[i] );
      }
      // The failed job has an empty id, so when the poller refreshes it, updateJob sees an empty
      // context and returns without contacting the server.
      Job job = new Job( "" );
      job.setStatusMessageId( complete ? (Integer) response[1] : 0 );
      job.setStatusMessage( message );
      job.setState( JobState.Failed );
      log.error( job.getStatusMessage() );
      model.addJob( job );
      model.setJobOfInterest( job );
    }
  }

  /**
   * The server answers with a Boolean: true marks the job Aborted and false marks it Unknown. The
   * job and the job of interest are changed only when the model holds that id.
   */
  @Override
  public void abortJob( String jobId )
  {
    try
    {
      boolean result = (Boolean) client.sendMessage( Messages.JobAbortMethod.getMethodName(), jobId );
      Job job = model.getJob( jobId );
      if ( job != null )
      {
        if ( result )
        {
          job.setState( JobState.Aborted );
        }
        else
        {
          job.setState( JobState.Unknown );
        }
        model.setJobOfInterest( null );
      }
    }
    catch ( ConnectionException e )
    {
      log.error( e.getMessage(), e );
    }
  }

  public List<Job> updateJobs()
  {
    // "*" queries all jobs, "SOURCE" queries by data directory, and "JOBID" queries by a single
    // id. The context of "*" is "*" too, since an empty context skips the server.
    return updateJob( "*", "*", false );
  }

  public List<Job> updateJobs( File sourceContext )
  {
    return updateJob( "SOURCE", toFowardSlashes( sourceContext ), false );
  }

  /**
   * Passes jobIdOnly so that only the reply block matching the model's job of interest is applied.
   */
  public List<Job> updateJob( String jobId )
  {
    return updateJob( "JOBID", jobId, true );
  }

  /**
   * A null or empty context returns an empty list without a server call, and so does a
   * ConnectionException; the list returned in those cases is immutable.
   */
  private List<Job> updateJob( String criteria, String context, boolean jobIdOnly )
  {
    if ( context != null && context.length() > 0 )
    {
      try
      {
        Object[] response = (Object[]) client.sendMessage( Messages.QueryJobStatusMethod.getMethodName(), criteria,
                context );
        return handleJobStatus( response, jobIdOnly );
      }
      catch ( ConnectionException e )
      {
        log.error( e.getMessage(), e );
      }
    }
    return Collections.emptyList();
  }

  /**
   * The first data path in forward-slash form is the request key. Empty options are registered
   * under it before querying, so the key exists even when the query fails. All paths go to the
   * server as one space-separated string.
   */
  @Override
  public synchronized void requestConfigList( File[] dataPath, int flowsCount )
  {
    ProcessorInfoOptions infoOptions =
            new ProcessorInfoOptions( toFowardSlashes( dataPath[0] ), "", "", dataPath[0] );
    model.addProcessorInfos( toFowardSlashes( dataPath[0] ), infoOptions );
    Object[] response;
    try
    {
      // isSupportedVersion makes its own version call, and only a supported processor is sent
      // flowsCount as an extra argument.
      if ( isSupportedVersion() )
      {
        response = (Object[]) client.sendMessage( Messages.QueryBySourceMethod.getMethodName(),
                toLinuxCmdString( dataPath ), flowsCount );
        handleConfigurations( toFowardSlashes( dataPath[0] ), response );
      }
      else
      {
        response = (Object[]) client.sendMessage( Messages.QueryBySourceMethod.getMethodName(),
                toLinuxCmdString( dataPath ) );
        handleConfigurations( toFowardSlashes( dataPath[0] ), response );
      }
    }
    catch ( ConnectionException e )
    {
      log.error( e.getMessage(), e );
    }
  }

  /**
   * For example, the paths a\x and b become "a/x b"; trim drops the separator appended after the
   * last path.
   */
  private static String toLinuxCmdString( File[] dataPath )
  {
    StringBuilder sb = new StringBuilder( 200 );
    for ( File file : dataPath )
    {
      // The paths are separated by spaces.
      sb.append( toFowardSlashes( file ) ).append( ' ' );
    }
    return sb.toString().trim();
  }

  /**
   * The request key joins ptpSize and regionFormat with a colon, e.g. "s" and "r" give "s:r". Its
   * options are put into the model's map before the query, replacing any earlier entry under that
   * key.
   */
  @Override
  public void requestConfigList( String ptpSize, String regionFormat, int numOfFlows, int ptpPitch )
  {
    String reqUID = ptpSize + ':' + regionFormat;
    ProcessorInfoOptions coptions = new ProcessorInfoOptions( reqUID, ptpSize, regionFormat, new File( "" ) );
    model.getAllProcessorInfos().put( reqUID, coptions );

    Object[] response;
    // A null ptpSize, or -1 for either count, skips the server call and only logs a warning.
    if ( ptpSize != null && numOfFlows != -1 && ptpPitch != -1 )
    {
      try
      {
        response = (Object[]) client.sendMessage( Messages.QueryByPtp.getMethodName(), ptpSize, regionFormat,
                numOfFlows, ptpPitch );
        handleConfigurations( reqUID, response );
      }
      catch ( ConnectionException e )
      {
        log.error( requestConfigListError( ptpSize, numOfFlows, ptpPitch ) + '\n' + e.getMessage(), e );
      }
    }
    else
    {
      log.warn( requestConfigListError( ptpSize, numOfFlows, ptpPitch ) );
    }
  }

  private static String requestConfigListError( String ptpSize, int numOfFlows, int ptpPitch )
  {
    return StringUtilities.replace( "Could not query processes with ptpSize: % numOfFlows: % ptpPitch: %", "%", ptpSize,
            numOfFlows, ptpPitch );
  }

  /**
   * Each configuration is a record of 9 values: key, time, space, executable flag, message id,
   * message, message parameters, display text and description. When the length is not a multiple
   * of 9 but is a multiple of 7, records have 7 values and the last two texts are empty. So 18
   * values give two 9-value records, 14 give two 7-value records, and 63 give seven 9-value
   * records. Values past the last whole record are ignored. A reply shorter than 2 leaves the
   * model untouched.
   */
  private void handleConfigurations( String UID, Object[] response )
  {
    if ( isValidResponse( response, 2 ) )
    {
      int count = response.length / 9;
      int msgLength = 9;
      boolean olderVersion = false;
      if ( response.length % 9 > 0 && response.length % 7 == 0 )
      {
        count = response.length / 7;
        msgLength = 7;
        olderVersion = true;
      }
      List<ProcessorInfo> processorInfos = new ArrayList<ProcessorInfo>( count );
      for ( int i = 0; i < count; i++ )
      {
        int startIdx = i * msgLength;
        String key = (String) response[startIdx + 0];
        int estimatedTime = (Integer) response[startIdx + 1];
        int estimatedSpace = (Integer) response[startIdx + 2];
        boolean executable = (Boolean) response[startIdx + 3];
        int messageId = (Integer) response[startIdx + 4];
        String message = (String) response[startIdx + 5];
        String parameters = (String) response[startIdx + 6];
        String keyDescription = ( olderVersion ) ? "" : (String) response[startIdx + 7];
        String detailedDescription = ( olderVersion ) ? "" : (String) response[startIdx + 8];

        ProcessorInfo config = new ProcessorInfo( key, executable, parseMessage( message, parameters ), estimatedTime,
                estimatedSpace, messageId, keyDescription, detailedDescription );
        processorInfos.add( config );
      }
      model.setProcessorInfos( UID, processorInfos );
    }
  }

  /**
   * Each "$" followed by one digit becomes a "%" placeholder, which StringUtilities.replace fills
   * from the comma-separated parameters; only one digit is matched, so "$12" leaves "%2".
   */
  private String parseMessage( String message, String parameters )
  {
    Object[] parameterArray = parameters.split( "," );

    String result = StringUtilities.replace( message.replaceAll( "\\$[0-9]", "%" ), "%", parameterArray );
    log.debug( result );
    return result;
  }

  /**
   * The reply is a run of blocks, one per job, each as long as JobStatusParameters has constants,
   * and it is used only if its length is an exact multiple of that size. A block whose status
   * parses to NoJobs ends the scan, and the blocks before it are kept. With jobIdOnly, every block
   * except the one for the job of interest is skipped, and all are skipped when there is no job of
   * interest.
   */
  private List<Job> handleJobStatus( Object[] response, boolean jobIdOnly )
  {
    List<Job> updatedJobs = new ArrayList<Job>( 1 );
    int paramBlockLength = JobStatusParameters.values().length;
    if ( isValidResponse( response, paramBlockLength ) && response.length % paramBlockLength == 0 )
    {
      int jobsCount = response.length / paramBlockLength;
      for ( int i = 0; i < jobsCount; i++ )
      {
        int startIdx = i * paramBlockLength;
        String jobId = (String) response[startIdx + JobStatusParameters.ID.ordinal()];
        Object[] jobResponse = new Object[paramBlockLength];
        System.arraycopy( response, startIdx, jobResponse, 0, paramBlockLength );
        if ( JobState.NoJobs == JobState.parse( jobResponse[JobStatusParameters.Status.ordinal()].toString() ) )
        {
          break;
        }
        Job interest = model.getJobOfInterest();
        if ( jobIdOnly && ( interest == null || !jobId.equals( interest.getJobId() ) ) )
        {
          continue;
        }
        // The job is listed before its fields are filled in; generateJob supplies the model's Job
        // for this id.
        Job job = model.generateJob( jobId );
        updatedJobs.add( job );
        updateJob( jobResponse, job );
      }
    }
    return updatedJobs;
  }

  /**
   * Values are read by the ordinal of each JobStatusParameters constant, so that enum's
   * declaration order must match the server's field order.
   */
  private void updateJob( Object[] response, Job job )
  {
    if ( log.isDebugEnabled() )
    {
      StringBuilder sb = new StringBuilder( 300 );
      sb.append( "Updating job: " );
      for( Object value : response )
      {
        sb.append( value ).append( ", " );
      }
      // Drops the ", " appended after the last value.
      sb.setLength( sb.length() - 2 );
      log.debug( sb.toString() );
    }
    job.setAnalysisConfig( (String) response[JobStatusParameters.TypeKey.ordinal()] );
    job.setState( JobState.parse( response[JobStatusParameters.Status.ordinal()].toString() ) );
    job.setDataDirectory( new File( (String) response[JobStatusParameters.OutputDirectory.ordinal()] ) );
    int time = (Integer) response[JobStatusParameters.EstimatedTime.ordinal()];
    job.setRemainingTime( time );
    job.setStepNumber( (Integer) response[JobStatusParameters.CurrentStep.ordinal()] );
    job.setTotalSteps( (Integer) response[JobStatusParameters.TotalSteps.ordinal()] );
    job.setStepName( (String) response[JobStatusParameters.StepName.ordinal()] );
    job.setPercentComplete( (Double) response[JobStatusParameters.PercentComplete.ordinal()] );
    // The old checksum is read before it is overwritten, so a change can be detected. Metrics are
    // fetched again only when it changed and Getter reports the current metrics as incomplete.
    int oldCheckSum = job.getMetricsCheckSum();
    job.setMetricsCheckSum( (Integer) response[JobStatusParameters.MetricsCheckSum.ordinal()] );
    job.setWarningCount( (Integer) response[JobStatusParameters.WarningsCount.ordinal()] );
    job.setStatusMessageId( (Integer) response[JobStatusParameters.LastErrorId.ordinal()] );
    job.setStatusMessage( (String) response[JobStatusParameters.LastErrorText.ordinal()] );


    if ( oldCheckSum != job.getMetricsCheckSum() && !Getter.isMetricsComplete( job.getMetricsInfo() ) )
    {
      requestMetrics( job.getJobId() );
    }
    // Changes to the job of interest are announced through model.updateJobOfInterest only after
    // all fields are set.
    if ( job.equals( model.getJobOfInterest() ) )
    {
      model.updateJobOfInterest();
    }
  }

  /**
   * Only jobs the model holds are queried; on a ConnectionException the job's metrics stay as they
   * were.
   */
  @Override
  public void requestMetrics( String jobId )
  {
    Job job = model.getJob( jobId );
    if ( job != null )
    {
      try
      {
        job.setMetricsInfo( client.getMetrics( jobId ) );
      }
      catch ( ConnectionException e )
      {
        log.error( "Could not obtain metrics info for job: " + jobId, e );
      }
    }
  }

  /**
   * Returns an empty string both for an id the model does not hold and when the server cannot be
   * reached.
   */
  public String requestLog( String jobId )
  {
    Job job = model.getJob( jobId );
    if ( job != null )
    {
      try
      {
        return client.getLog( jobId );
      }
      catch ( ConnectionException e )
      {
        log.error( "Could not log for job: " + jobId, e );
        return "";
      }
    }
    return "";
  }

  /**
   * False for a null reply or for one shorter than minimum.
   */
  private static boolean isValidResponse( Object[] response, int minimum )
  {
    return response != null && response.length >= minimum;
  }


  /**
   * Queries jobs by data directory and returns a job only when exactly one matches; none or
   * several give null.
   */
  @Override
  public Job getEnqueued( File dataDirectory )
  {
    List<Job> jobs = updateJobs( dataDirectory );
    return jobs.size() == 1 ? jobs.get( 0 ) : null;
  }

  @Override
  public void requestLog()
  {
    Job job = model.getJobOfInterest();
    if ( job != null )
    {
      // Inside this block the local log holds the text and shadows the logger field; an empty
      // string is stored when fetching fails.
      String log = requestLog( job.getJobId() );
      job.setLog( log );
    }
  }

  /**
   * Compares versions as plain strings, lexicographically, so the processor counts as supported
   * when its version sorts at or after the configured one. A failed version call yields null and
   * therefore false.
   */
  public boolean isSupportedVersion()
  {
    String supportedVersion = resources.getString( "run.processor.supported.version" );
    String processorVersion = getProcessorVersion();
    return processorVersion != null && supportedVersion.compareTo( processorVersion ) <= 0;
  }

  private String getProcessorVersion()
  {
    try
    {
      return parseManagerVersion( client.getVersion() );
    }
    catch ( ConnectionException e )
    {
      log.error( e.getMessage() );
      return null;
    }
  }

  /**
   * Returns the text between <manager> and </manager>, e.g. "<manager>2.1</manager>" gives "2.1";
   * the offset skips the 9-character opening tag. Without both tags it returns "".
   */
  private static String parseManagerVersion( String version )
  {
    int start = version.indexOf( "<" + MANAGER + ">" );
    int end = version.indexOf( "</" + MANAGER + ">" );
    if ( start != -1 && end != -1 )
    {
      return version.substring( start + MANAGER.length() + 2, end );
    }
    return "";
  }

  /**
   * Runs on the Timer thread. With no job of interest it only checks availability and logs a
   * failure as a warning; otherwise it refreshes that job by id through the jobIdOnly query.
   */
  private class StatusUpdateTask extends TimerTask
  {
    @Override
    public void run()
    {
      Job interest = model.getJobOfInterest();
      if ( interest == null )
      {
        try
        {
          client.checkAvailability();
        }
        catch ( ConnectionException e )
        {
          log.warn( e.getMessage() );
        }
      }
      else
      {
        updateJob( interest.getJobId() );
      }
    }
  }
}
