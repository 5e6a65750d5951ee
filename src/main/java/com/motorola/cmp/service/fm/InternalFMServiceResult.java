/*
 * Holds one command's outcome: its command code, a changeable status flag and a result string.
 */
package com.motorola.cmp.service.fm;

public class InternalFMServiceResult {

    final public int cmd;
    public boolean statusOk;
    final public String result;

    public InternalFMServiceResult(int command, boolean status, String result) {
        cmd = command;
        statusOk = status;
        this.result = result;
    }
}
