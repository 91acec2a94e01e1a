package com.belribex.lolicam;

/**
 * Made by CameraPreview when its tag asks for video recording. The record path is unfinished
 * (no encoder surface is ever created), so there is no recording for this to track.
 */
public final class RecordTracker {
}
