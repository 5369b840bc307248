/*
 * Receives the drawable id of the frame tapped in a strip.
 */
package com.pelrario.brokenscreenprank.listeners;

public interface FrameSelectListener {
    void onFrameSelected(int frameId);
}
