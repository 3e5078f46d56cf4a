package com.ixsano.standalone.ui.model;

/**
 * Only two states exist.
 */
public enum State {

    /** Microprobe system is idle, no activity */
    Idle,
    
    /** Microprobe system is waiting for some process to finish */
    Wait
    
}
