/*
 * Receives the zero-based position of the tapped thumbnail.
 */
package com.pelrario.brokenscreenprank.texture;

public interface OnTextureSelectedListener {
    void onTextureSelected(int index);
}
