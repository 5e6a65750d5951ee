/*
 * Defines integer codes for radio command completions, events and queries, plus two lookup arrays
 * indexed by those codes. Each code from 0 to 33 is an index into COMMAND_TABLE, which holds that
 * code's name as text, and into COMMAND_TIMEOUT, which holds a timeout value for that code. The
 * codes and both arrays must stay aligned, so a new code needs an entry at the same position in
 * each array. FM_CMD_NONE lies outside that range and cannot be used as an index.
 */
package com.motorola.android.fmradio;

public interface FMRadioManagerOPT {

   /**
    * Interface fields are implicitly public, static and final, so every implementer shares these
    * values as constants.
    */
   static int FM_CMD_TUNE_COMPLETE               = 0;
   static int FM_CMD_SEEK_COMPLETE               = 1;
   static int FM_CMD_SCAN_COMPLETE               = 2;
   static int FM_CMD_ABORT_COMPLETE              = 3;
   static int FM_CMD_RDS_PS_AVAILABLE            = 4;
   static int FM_CMD_RDS_RT_AVAILABLE            = 5;
   static int FM_CMD_RDS_PI_AVAILABLE            = 6;
   static int FM_CMD_RDS_PTY_AVAILABLE           = 7;
   static int FM_CMD_RDS_RTPLUS_AVAILABLE        = 8;
   static int FM_CMD_ENABLE_COMPLETE             = 9;
   static int FM_CMD_DISABLE_COMPLETE            = 10;
   static int FM_CMD_GET_AUDIOTYPE_DONE          = 11;
   static int FM_CMD_GET_FREQ_DONE               = 12;
   static int FM_CMD_GET_MUTE_DONE               = 13;
   static int FM_CMD_GET_VOLUME_DONE             = 14;
   static int FM_CMD_GET_AUDIOMODE_DONE          = 15;
   static int FM_CMD_GET_RSSI_DONE               = 16;
   static int FM_CMD_SET_AUDIOMODE_DONE          = 17;
   static int FM_CMD_SET_AUDIOMUTE_DONE          = 18;
   static int FM_CMD_SET_BAND_DONE               = 19;
   static int FM_CMD_ENABLE_RDS_DONE             = 20;
   static int FM_CMD_DISABLE_RDS_DONE            = 21;
   static int FM_CMD_SET_VOLUME_DONE             = 22;
   static int FM_CMD_SCANNING                    = 23;
   static int FM_CMD_GET_BAND_DONE               = 24;
   /**
    * Codes 25 to 33 name queried values rather than _DONE events, but they keep the same numbering
    * and array positions.
    */
   static int FM_CMD_GET_MAX_FREQ                = 25;
   static int FM_CMD_GET_MIN_FREQ                = 26;
   static int FM_CMD_GET_RDS_PI                  = 27;
   static int FM_CMD_GET_RDS_PS                  = 28;
   static int FM_CMD_GET_RDS_PTY                 = 29;
   static int FM_CMD_GET_RDS_RT                  = 30;
   static int FM_CMD_GET_RDS_RTPLUS              = 31;
   static int FM_CMD_GET_STEP_UNIT               = 32;
   static int FM_CMD_IS_RDS_ENABLED              = 33;
   /**
    * Marks that no command is pending; indexing either array with it throws
    * ArrayIndexOutOfBoundsException.
    */
   static int FM_CMD_NONE                        = -1;

   /**
    * Same values as FMRADIO_SEEK_DIRECTION_UP and FMRADIO_SEEK_DIRECTION_DOWN in FMRadioUtil, so
    * the two sets can be compared directly.
    */
   static int FM_SEEK_DIR_UP = 0;
   static int FM_SEEK_DIR_DOWN = 1;

   /**
    * Position i holds the name of the code whose value is i, turning a numeric code into readable
    * text; for example, FM_CMD_SCAN_COMPLETE is 2 and COMMAND_TABLE[2] is "FM_CMD_SCAN_COMPLETE".
    * It has 34 entries, one for each code from 0 to 33.
    */
   static String[] COMMAND_TABLE = {
                      "FM_CMD_TUNE_COMPLETE",                                      
                      "FM_CMD_SEEK_COMPLETE",                                      
                      "FM_CMD_SCAN_COMPLETE",                                      
                      "FM_CMD_ABORT_COMPLETE",                                     
                      "FM_CMD_RDS_PS_AVAILABLE",                                   
                      "FM_CMD_RDS_RT_AVAILABLE",                                   
                      "FM_CMD_RDS_PI_AVAILABLE",                                   
                      "FM_CMD_RDS_PTY_AVAILABLE",                                  
                      "FM_CMD_RDS_RTPLUS_AVAILABLE",                               
                      "FM_CMD_ENABLE_COMPLETE",                                    
                      "FM_CMD_DISABLE_COMPLETE",                                   
                      "FM_CMD_GET_AUDIOTYPE_DONE",                                 
                      "FM_CMD_GET_FREQ_DONE",                                      
                      "FM_CMD_GET_MUTE_DONE",                                      
                      "FM_CMD_GET_VOLUME_DONE",                                    
                      "FM_CMD_GET_AUDIOMODE_DONE",                                 
                      "FM_CMD_GET_RSSI_DONE",                                      
                      "FM_CMD_SET_AUDIOMODE_DONE",                                 
                      "FM_CMD_SET_AUDIOMUTE_DONE",                                 
                      "FM_CMD_SET_BAND_DONE",                                      
                      "FM_CMD_ENABLE_RDS_DONE",                                    
                      "FM_CMD_DISABLE_RDS_DONE",                                   
                      "FM_CMD_SET_VOLUME_DONE",                                    
                      "FM_CMD_SCANNING",                                           
                      "FM_CMD_GET_BAND_DONE",                                      
                      "FM_CMD_GET_MAX_FREQ",                                       
                      "FM_CMD_GET_MIN_FREQ",                                       
                      "FM_CMD_GET_RDS_PI",                                         
                      "FM_CMD_GET_RDS_PS",                                         
                      "FM_CMD_GET_RDS_PTY",                                        
                      "FM_CMD_GET_RDS_RT",                                         
                      "FM_CMD_GET_RDS_RTPLUS",                                     
                      "FM_CMD_GET_STEP_UNIT",                                      
                      "FM_CMD_IS_RDS_ENABLED",                                     
    
   };


   /**
    * Matches COMMAND_TABLE by index and also has 34 entries. Most codes get 500. Seek completion
    * (index 1) and enable completion (index 9) get 15000, and scan completion (index 2) and
    * scanning (index 23) get 1000; for example, COMMAND_TIMEOUT[FM_CMD_ENABLE_COMPLETE] is
    * COMMAND_TIMEOUT[9], which is 15000.
    */
   static int[] COMMAND_TIMEOUT = {
                       500,    
		       15000,
                       1000,
                       500,
                       500,
		       500,
		       500,
	               500,
		       500,
		       15000,
		       500,
		       500,
	               500,
		       500,
		       500,
	               500,
		       500,
		       500,
		       500,
		       500,
		       500,
		       500,
		       500,
		       1000,
		       500,
		       500,
		       500,
		       500,
		       500,
		       500,
		       500,
		       500,
		       500,
                       500,
   };

}
