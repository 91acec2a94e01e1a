package com.belribex.lolicam;

/**
 * Made by CameraPreview when its tag asks for video recording. Its record path never starts
 * encoding and never hands this a frame, so it encodes nothing: the preview is not recorded.
 */
public final class VideoEncoder {
}
