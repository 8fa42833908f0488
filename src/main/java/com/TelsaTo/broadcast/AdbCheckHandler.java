package com.TelsaTo.broadcast;

import java.io.Serializable;

import net.nshc.ap.adbobserver.AdbCheckListener;

/**
 * Holds the shared flag that keeps the ADB alert from being shown twice.
 */
public class AdbCheckHandler 
			implements AdbCheckListener, Serializable 
{

	// Whether the ADB alert dialog is currently shown
	public static boolean dialogShown = false;
	
	public AdbCheckHandler() {}
}
