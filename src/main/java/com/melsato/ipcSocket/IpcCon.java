/*
 * Holds the shared vocabulary of the IPC socket messaging layer as compile-time constants: integer
 * message numbers grouped by the process that sends or receives them, queue name strings,
 * file-buffer and checkpoint mode codes, and a magic-number setting. The only behavior is the
 * static toString(int), which turns a few message numbers into short readable labels and yields an
 * empty string for all others. Every field is a static final primitive or String with a constant
 * initializer, so other classes get the values inlined when they are compiled, and changing a
 * value here means rebuilding those classes too.
 */
package com.melsato.ipcSocket;

/**
 * IpcCon.java contains constants and utilities for the IPC socket
 * messaging system.  It also includes the IPC queue name
 * definitions for all of the processes.
 */
@SuppressWarnings( { "ClassWithTooManyFields" })
public class IpcCon
{   
    // Boolean switch kept next to the magic value; since it is a constant true, any test of it in
    // another class is folded away when that class is compiled.
    public static final boolean IPC_USE_MAGIC_NUMBER = true;
    // The hex literal is above Integer.MAX_VALUE, so Java stores it as a negative int; widening it
    // to long sign-extends it instead of giving the unsigned 32-bit value, so compare it as an
    // int.
    public static final int IPC_MAGIC_NUMBER = 0xDEADBEEF;
    
    // File buffer modes...
    public static final int PUT_FIRST = 1;
    // The two buffer modes are distinct nonzero codes, 1 and 2, so a zero value matches neither of
    // them.
    public static final int PUT_LAST = 2;
    
    // Checkpoint modes
    public static final int IPC_CHECKPOINT_OFF = 0;
    // Off is 0, so an int field left at Java's default value of zero already means checkpointing
    // is disabled.
    public static final int IPC_CHECKPOINT_ARGUMENTS = 1;
    
    // Misc...
    public static final String DASHES =
         "---------------------------------------------------------------------------\n";
    public static final int MAX_CHECKPOINT_ENTRIES = 10000;
    
    // argumentLists - Column Types...
    public static final int TYPE_ARG = 0;
    
    // IC Interface message definitions...
    
        // Incoming...
    public static final int ICM_LABELED_WARNING_ISSUED          = 1515;
    // Message numbers are plain ints, and in the shown values each manager's messages sit in their
    // own block, such as 1506 to 1690 for the IC interface and 48xx for the data manager, so the
    // leading digits point to the group.
    public static final int ICM_EXECUTE_RUNSCRIPT_2             = 1565;
    public static final int ICM_RUN_COMPLETE_USER_ACK           = 1564;
    public static final int ICM_ABORT_ACK                       = 1566;
    public static final int ICM_PROGRESS_STATUS_MSG             = 1579;
    public static final int ICM_RUN_STATUS_MSG                  = 1682;
    public static final int ABORT_RUN_MSG                       = 1602;
    public static final int IMAGEFILE_WRITTEN_MSG               = 1684;
    
            // Exit messages to the DM...
    public static final int ICM_REGISTER                        = 1562;
    public static final int ICM_UNREGISTER                      = 1506;
    public static final int ICM_STATUS_REQUEST_MSG              = 1662;
    public static final int ICM_STATUS_UPDATE_MSG               = 1680;
    public static final int UNLOCK_CAMERA_DOOR_MSG              = 1595;
    public static final int INSTRUMENT_CHECK_MSG                = 1605;
    public static final int OVERRIDE_CARTRIDGE_SENSE_MSG        = 1596;
    public static final int OVERRIDE_WARNING_MSG                = 1598;
    public static final int ICM_SYSTEM_HALTED_MSG               = 1593;
    public static final int MOVE_SWITCH_MSG                     = 1630;
    public static final int PUMPFLOW_MSG                        = 1640;
    public static final int SET_CAMERA_EXPOSURE_MSG             = 1666;
    public static final int START_CAMERA_ACQUISITION_MSG        = 1667;
    public static final int STOP_EXPOSURE_MSG                   = 1617;
    public static final int STOP_EXPOSURE_RESPONSE              = 1672;
    public static final int ICM_LOAD_SET_PARAMS                 = 1618;
    public static final int ICM_LOAD_CAMERA_PARAMS              = 1571;
    public static final int CAMERA_CLEAR_RESPONSE_MSG           = 1675;
    public static final int QUADRANT_EQUALIZATION_REQUEST_MSG   = 1622;
    public static final int QUADRANT_EQUALIZATION_RESPONSE      = 1690;
    
    // Data Manager messages:
        
        // Incoming...
    public static final int CAMERA_DOOR_INTERLOCK_ENABLED = 4652;
    public static final int CAMERA_DOOR_INTERLOCK_DISABLED = 4653;
    // In the shown values some requests and their replies differ by 50, for example register 4805
    // and its ack 4855, unregister 4806 and its ack 4856, and runscript requirements request 2011
    // and reply 2061.
    public static final int DATA_MGR_REGISTER         = 4805;
    public static final int DATA_MGR_REGISTER_ACK     = 4855;
    public static final int DATA_MGR_UNREGISTER       = 4806;
    public static final int DATA_MGR_UNREGISTER_ACK   = 4856;
    public static final int DATA_MGR_SYNC             = 4857;
    public static final int DATA_MGR_DATA_SETS        = 4858;
    public static final int DATA_MGR_DATA_SET_DELETE  = 4807;
    public static final int DATA_MGR_DATA_SET_COPY    = 4808;
    public static final int DATA_MGR_DATA_SET_CHANGED = 4862;
    public static final int DATA_MGR_DATA_SET_ADDED   = 4866;
    public static final int DATA_MGR_DATA_SET_DELETED = 4864;
    public static final int DATA_MGR_DATA_SET_LOCATIONS = 4859;
    public static final int DATA_MGR_ANALYSIS_SET_DELETE = 4813;
    public static final int DATA_MGR_ANALYSIS_SET_COPY = 4814;
    public static final int DATA_MGR_DATA_SET_BACKUP  = 4819;
    public static final int DATA_MGR_DISK_SPACE_REQUEST = 4820;
    public static final int DATA_MGR_SPACE_AVAILABLE  = 4874;

        // Outgoing...
    public static final int DATA_MGR_ANALYSIS_SET_CHANGED = 4863;
    public static final int DATA_MGR_ANALYSIS_SET_ADDED   = 4867;
    public static final int DATA_MGR_ANALYSIS_SET_DELETED = 4865;
    public static final int DATA_MGR_ANALYSIS_SET_LOCATIONS = 4860;
    public static final int DATA_MGR_ERROR                = 4861;
    
    // Runscript Manager messages:
    
        // Outgoing...
    public static final int RSP_GET_RUNSCRIPT_REQUIREMENTS = 2011;
    public static final int RSP_GET_RUNSCRIPT_REQUIREMENTS_2 = 2014;
    
        // Incoming...
    public static final int RSP_RUNSCRIPT_REQUIREMENTS = 2061;
    
    
        // HDM Messages:
    public static final int HDM_REGISTER = 4610;
    public static final int HD_REQUEST_STATE_MSG = 4621;
    public static final int HD_STATUS_UPDATE_MSG = 4651;
    public static final int INSTRUMENT_STATE_UPDATE = 4650;
    
    // Temperature Manager messages:
    public static final int TEMPMGR_STATUS_REGISTRATION     = 2225;
    public static final int TEMP_CHANNEL_STATUS_RESPONSE    = 2252;
    public static final int TEMP_CHANNEL_MULTICHANNEL_STATUS = 2253;
    
    // Pressure Manager messages:
    public static final int PRESSUREMGR_STATUS_REGISTRATION = 2300; // Incoming
    public static final int PRESSURE_UPDATE_MSG             = 2351; // Outgoing
    

    // GUI "Shutdown" message
    public static final int SYSTEM_SHUTDOWN_MSG = -666;
        
    // Button Manager messages:
    public static final int BUTTON_MGR_REGISTER = 2400;   // Incoming
    public static final int BUTTON_MGR_UNREGISTER = 2401; // Incoming
    public static final int BUTTON_CLICKED = 2402;        // Outgoing

    // Pump Manager messages:
    public static final int SET_PUMP_FLOWRATE_MSG = 502;
    public static final int PUMP_FLOW_SET_RESPONSE = 554;
    
    // Temperature Manager messages
    public static final int SET_SETPOINT_MSG            = 2213;
    public static final int ENABLE_CHANNEL_REQUEST      = 2222;
    public static final int TEMPMGR_REPARSE_PARAMS_MSG  = 2226;
    
    
    // I/O Board Manager messages
    public static final int IOBOARD_PWM_CTRL_MSG         = 2101;
    public static final int IOBOARD_LED_CTRL_MSG         = 2103;
    public static final int IOBOARD_SYRINGE_BUTTONS_CTRL_MSG   = 2104;
    public static final int IOBOARD_PIEZO_CTRL_MSG       = 2119;
    public static final int IOBOARD_SET_SYRINGE_LEVEL    = 2126;
    public static final int IOBOARD_SET_WASTE_LEVEL      = 2127;
    public static final int IOBOARD_REGISTER_CLIENT_MSG  = 2128;
    public static final int IOBOARD_STATUS_RESPONSE_MSG  = 2156;
    public static final int IOBOARD_SYRINGE_POSITION_MSG = 2158;
    public static final int IOBOARD_WASTE_LEVEL_MSG      = 2159;
    public static final int IOBOARD_PLUNGER_DETECT_MSG   = 2160;
    public static final int IOBOARD_LOADINJECT_SWITCH_MSG   = 2161;
    
    // Microcontroller Message
    public static final int MICRO_CONNECTION_STATUS_MSG  = 6200;
    public static final int MICRO_CONTROLLER_STATUS_MSG  = 6201;
        
    
    // Queue Identifers...
    public static final String ICM_MAIN_INPUT_QNAME      = "inputICMQueue";
    public static final String DATAMANAGER_INPUT_QNAME   = "dataManagerInputQueue";
    public static final String HDM_MAIN_INPUT_QNAME      = "watchdogtimer_input_queue";
    public static final String PUMPMANAGER_INPUT_QNAME   = "pumpManagerMainInput";
    public static final String IOMANAGER_INPUT_QNAME     = "ioManagerMainInput";
    public static final String TEMPMANAGER_INPUT_QNAME   = "temperatureManagerMainInput";
    public static final String OILPRESSUREMANAGER_INPUT_QNAME   = "oilPressureManagerMainInput";
    public static final String BUTTONMANAGER_INPUT_QNAME = "buttonManagerMainInput";

    // These three numbers sit after the queue names but belong to the integer message set; 684
    // lies far below the other blocks, while 4660 and 4661 neighbour the 4650 to 4653 HD and
    // interlock numbers.
    public static final int HD_SHUTDOWN_INSTRUMENT_MSG   = 684;
    public static final int ACKNOWLEDGE_WARNING_MSG      = 4660;
    public static final int START_WORKFLOW               = 4661;
    
    
    // Added to handle labeled warnings:
    public static final int LABELED_WARNING_HISTORY_REQUEST = 1519;
    public static final int ICM_LABELED_WARNING_HISTORY     = 1520;

    // Static helper that labels a message number for display; because it takes an int it overloads
    // rather than overrides Object.toString. Only 11 numbers get a label, so toString(4661) gives
    // "Workflow" while toString(1515) gives an empty string.
    public static String toString(int msgNumber)
    {
        String str;
        // The case labels compile because each IpcCon message field is a compile-time constant;
        // START_WORKFLOW needs no class prefix because the switch is inside IpcCon.
        switch (msgNumber)
        {
            case IpcCon.ICM_EXECUTE_RUNSCRIPT_2:
                str = "Start script";
                break;
            case IpcCon.RSP_GET_RUNSCRIPT_REQUIREMENTS:
                str = "Run script requirements";
                break;
            case IpcCon.ABORT_RUN_MSG:
                str = "Abort";
                break;
            case IpcCon.ICM_STATUS_REQUEST_MSG:
                str = "Status request";
                break;
            case IpcCon.DATA_MGR_REGISTER:
                str = "DM Register";
                break;
            case IpcCon.DATA_MGR_DISK_SPACE_REQUEST:
                str = "Space request";
                break;
            case IpcCon.HDM_REGISTER:
                str = "HD Register";
                break;
            case IpcCon.OVERRIDE_WARNING_MSG:
                str = "Warning override";
                break;
            case IpcCon.ICM_ABORT_ACK:
                str = "Aborted";
                break;
            case IpcCon.ICM_REGISTER:
                str = "IC Register";
                break;
            case START_WORKFLOW:
                str = "Workflow";
                break;
            // Unlisted numbers, including SYSTEM_SHUTDOWN_MSG and DATA_MGR_REGISTER_ACK, map to an
            // empty string rather than null, so the result can be concatenated without a null
            // check.
            default:
                str = "";
                break;
        }
        return(str);
    }
}
