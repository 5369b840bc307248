package com.pelrario.brokenscreenprank.service;

/**
 * The actions BrokenScreenService takes: start the prank in the foreground, or stop it.
 */
public class BrokenScreenActions {
    public static final String startForegroundAction = "com.pelrario.brokenscreenprank.service.action.startForeground";
    public static final String stopForegroundAction = "com.pelrario.brokenscreenprank.service.action.stopForeground";
}
