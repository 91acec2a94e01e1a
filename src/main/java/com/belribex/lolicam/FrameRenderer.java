package com.belribex.lolicam;

/**
 * The video-record hook of CameraPreview: called once a frame has been drawn into the encoder's
 * surface, before that surface is swapped. CameraPreview's record path never assigns one, so
 * nothing is recorded.
 */
public interface FrameRenderer {
    void render();
}
