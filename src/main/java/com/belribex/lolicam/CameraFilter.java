/*
 * Runs a chain of GLES20 camera effects on an input texture. Each enabled effect renders into one
 * of two full-size framebuffers, and the two alternate so that a pass never writes the texture it
 * reads. onSurfaceCreated builds only the programs whose names appear in the effect string,
 * onSurfaceChanged sizes the framebuffers, and onDrawFrame applies beautify, dream, LUT, blend,
 * aberration, bling and vignette in that order, leaving the result in outputTexture. Public
 * setters queue their work onto the GL thread through the GLSurfaceView and then request a render.
 * The bling effect finds corner points in a downscaled copy of the raw input, reads them back to
 * the CPU and draws star sprites at those positions.
 */
package com.belribex.lolicam;

import android.content.Context;
import com.belribex.lolicam.ShaderResources.RawShaderIds;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class CameraFilter implements GlPipeline.GlRenderer {
	/**
	 * Package-private. It is null unless the effect string contains "filter", and it is created
	 * together with lutFilter, so both are present or both are null.
	 */
	BlendFilter blendFilter;
	
	private Context context;
	private GLSurfaceView glView;
	private GlProgram resultReader;
	private DreamBlendFilter dreamGlowFilter;
	private LutFilterProgram lutFilter;
	
	
	private DreamBlurFilter dreamBlurFilter;
	private AberrationFilter aberrationFilter;
	private SingleTextureProgram grayScaleFilter;

	private IntensityFilterProgram vignetteFilter;
	private IntensityFilterProgram beautifyFilter;
	
	/**
	 * Index, 0 or 1, into the two 512x512 bling buffers. It toggles before every bling pass, so
	 * each pass writes the buffer its input did not come from.
	 */
	private int passIndex;
	private FloatBuffer texCoordBuffer;
	private FloatBuffer vertexBuffer;
	private StarFilter starFilter;
	private FloatBuffer pointCoordBuffer;
	private int[] largeTextureIds;
	private int[] smallFramebufferIds;
	private int[] frameTextureIds;
	private int blendTextureId;
	private int lutTextureId;
	private int viewHeight;
	private int viewWidth;
	/**
	 * Index, 0 or 1, into the two full-size frame buffers. It follows the same toggle-before-draw
	 * rule as passIndex.
	 */
	private int ringIndex;
	/**
	 * Holds up to 512 points as x,y pairs in 0..1 space, filled from the 128x128 corner readback.
	 * It is allocated on the first bling frame and then reused.
	 */
	private float[] brightPoints;
	private ByteBuffer pixelBuffer;
	private int[] largeFramebufferIds;
	private int[] smallTextureIds;
	private int[] fboIds;
	private ThresholdEdgeProgram nonMaxSuppressFilter;
	private SensitivityProgram harrisFilter;
	/**
	 * The threshold handed to the non-maximum pass. A value of 0 turns the whole bling branch off.
	 */
	private float blingIntensity;
	private BlurFilter gaussianBlurFilter;
	private ThresholdEdgeProgram derivativeFilter;
	/**
	 * Set by the caller before each onDrawFrame. outputTexture is read afterwards and equals
	 * inputTexture when no pass ran.
	 */
	public int inputTexture;
	public int outputTexture;
	/**
	 * Matched by substring in onSurfaceCreated. A null argument becomes an empty string, which
	 * enables no effects.
	 */
	private final String effectNames;

	public CameraFilter(GLSurfaceView view, String effects) {
		this.context = view.getContext();
		this.glView = view;
		this.vertexBuffer = GlUtil.createFloatBuffer(GlCoords.VERTEX_COORDS);
		this.texCoordBuffer = GlUtil.createFloatBuffer(GlCoords.TEX_COORDS);
		this.effectNames = effects == null ? "" : effects;
	}

	/**
	 * Updates only a blend filter that is already enabled, for example after setBlendImage. It
	 * needs vertex and fragment to have at least two entries and size to have at least four: view
	 * size, image size, then the scale rectangle.
	 */
	public final void setBlendTransform(final int[] vertex, final int[] fragment, final int[] size) {
		if (vertex == null || fragment == null || size == null) {
			return;
		}
		glView.queueEvent(new Runnable() {
			public final void run() {
				if (blendFilter == null) {
					return;
				}
				if (!blendFilter.enabled) {
					return;
				}
				blendFilter.setViewSize(vertex[0], vertex[1]);
				blendFilter.setImageSize(fragment[0], fragment[1]);
				blendFilter.setScaleRect(size[0], size[1], size[2], size[3]);
				blendFilter.enabled = true;
			}
		});
		glView.requestRender();
	}

	/**
	 * A null filterData disables both the LUT and the blend passes and zeroes their shared
	 * intensity. The adjustment is applied in either case, and a null adjustment is ignored.
	 */
	public final void setFilter(final FilterData filterData, final AdjustmentData adjustmentData) {
		glView.queueEvent(new Runnable() {
			public final void run() {
				if (filterData != null) {
					setLutImage(filterData.getLutImage());
					setBlendImage(filterData.getBlendImage(), filterData.getBlendMode(), filterData.getBlendScaleType());
					setLutIntensity(filterData.getIntensity());
				} else {
					setLutImage((byte[]) null);
					setBlendImage((byte[]) null, (String) null, (String) null);
					setLutIntensity(0.0F);
				}
				applyAdjustment(adjustmentData);
			}
		});
		glView.requestRender();
	}

	/**
	 * These helpers upload textures, so they are called from runnables queued on the GL thread.
	 * The LUT bitmap goes into the texture allocated in onSurfaceCreated, and a null image only
	 * disables the pass.
	 */
	final void setLutImage(byte[] imageData) {
		if (lutFilter == null) {
			return;
		}
		if (imageData == null) {
			lutFilter.enabled = false;
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		GlUtil.loadTexture(lutTextureId, bitmap, false);
		lutFilter.enabled = true;
	}

	final void setBlendImage(byte[] imageData, String blendMode, String scaleType) {
		if (blendFilter == null) {
			return;
		}
		if (imageData == null) {
			blendFilter.enabled = false;
			return;
		}
		// The blend image is stretched over the whole view at first, with a scale rectangle from
		// (0,0) to the view size. setBlendTransform can later replace the view size, image size
		// and rectangle.
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		GlUtil.loadTexture(blendTextureId, bitmap, false);
		blendFilter.setBlendMode(blendMode);
		blendFilter.setBlendScaleType(scaleType);
		blendFilter.setViewSize(viewWidth, viewHeight);
		blendFilter.setImageSize(bitmap.getWidth(), bitmap.getHeight());
		blendFilter.setScaleRect(0.0F, 0.0F, viewWidth, viewHeight);
		blendFilter.enabled = true;
	}

	/**
	 * One value drives both the LUT and the blend passes. Because either pass is skipped at zero,
	 * an intensity of 0 removes both from the frame.
	 */
	final void setLutIntensity(float intensity) {
		if (lutFilter == null || blendFilter == null) {
			return;
		}
		lutFilter.intensity = intensity;
		blendFilter.intensity = intensity;
	}
	
	/**
	 * Each sub-setter returns early when its filter was never created, so adjustments for effects
	 * missing from the effect string are dropped.
	 */
	final void applyAdjustment(AdjustmentData adjustmentData) {
		if (adjustmentData == null) {
			return;
		}
		applyAberration(adjustmentData.getAberrationIntensity());
		applyVignette(adjustmentData.getVignetteIntensity());
		applyBeautify(adjustmentData.getBeatifyIntensity());
		applyDream(adjustmentData.getDreamIntensity());
		applyBling(adjustmentData.getBlingIntensity());
	}

	public final void setIntensity(final float intensity) {
		glView.queueEvent(new Runnable() {
			public final void run() {
				setLutIntensity(intensity);
			}
		});
		glView.requestRender();
	}

	public final void setAdjustment(final AdjustmentData adjustmentData) {
		glView.queueEvent(new Runnable() {
			public final void run() {
				applyAdjustment(adjustmentData);
			}
		});
		glView.requestRender();
	}

	@Override
	public final void onSurfaceCreated() {
		Log.e("CameraFilter", "CameraFilter onSurfaceCreated: " + effectNames);
		// The vertex shader is shared by every single-pass effect. Each shader source is stored
		// encrypted and is decrypted by loadAssetText.
		String vertexShader = loadAssetText(RawShaderIds.vertex);
		
		// The tests are substring checks, so a string such as "filter,dream" builds the LUT, blend
		// and dream programs. Effects that are not built stay null, and every later use checks for
		// null.
		if (effectNames.contains("filter")) {
			String lutVertexSrc = loadAssetText(RawShaderIds.lut_v);
			String lutFragmentSrc = loadAssetText(RawShaderIds.lut_f);
			lutFilter = new LutFilterProgram(lutVertexSrc, lutFragmentSrc);
			lutTextureId = GlUtil.createTexture();
			lutFilter.lutTextureId = lutTextureId;
			String blendVertexSrc = loadAssetText(RawShaderIds.scale_blend_v);
			String blendFragmentSrc = loadAssetText(RawShaderIds.scale_blend_f);
			blendFilter = new BlendFilter(blendVertexSrc, blendFragmentSrc);
			blendTextureId = GlUtil.createTexture();
			blendFilter.blendTextureId = blendTextureId;
		}
		
		if (effectNames.contains("beauty")) {
			String beautifyFragmentSrc = loadAssetText(RawShaderIds.beautify);
			beautifyFilter = new IntensityFilterProgram(vertexShader, beautifyFragmentSrc);
		}
		
		if (effectNames.contains("aberration")) {
			String aberrationFragmentSrc = loadAssetText(RawShaderIds.aberration);
			aberrationFilter = new AberrationFilter(vertexShader, aberrationFragmentSrc);
		}
		
		if (effectNames.contains("vignette")) {
			String vignetteFragmentSrc = loadAssetText(RawShaderIds.vignette);
			vignetteFilter = new IntensityFilterProgram(vertexShader, vignetteFragmentSrc);
		}
		
		if (effectNames.contains("dream")) {
			String blur1FragmentSrc = loadAssetText(RawShaderIds.blur1);
			dreamBlurFilter = new DreamBlurFilter(vertexShader, blur1FragmentSrc);
			String blur2FragmentSrc = loadAssetText(RawShaderIds.blur2);
			dreamGlowFilter = new DreamBlendFilter(vertexShader, blur2FragmentSrc);
		}
		
		// Bling needs six programs plus a star sprite texture. The sprite image itself is a
		// decrypted raw resource.
		if (effectNames.contains("bling")) {
			String grayscaleVertexSrc = loadAssetText(RawShaderIds.gray_scale_v);
			String grayscaleFragmentSrc = loadAssetText(RawShaderIds.gray_scale_f);
			grayScaleFilter = new SingleTextureProgram(grayscaleVertexSrc, grayscaleFragmentSrc);
			
			String derivativeVertexSrc = loadAssetText(RawShaderIds.xy_derivative_v);
			String derivativeFragmentSrc = loadAssetText(RawShaderIds.xy_derivative_f);
			derivativeFilter = new ThresholdEdgeProgram(derivativeVertexSrc, derivativeFragmentSrc);
			String blurVertexSrc = loadAssetText(RawShaderIds.blur_v);
			String blurFragmentSrc = loadAssetText(RawShaderIds.blur_f);
			gaussianBlurFilter = new BlurFilter(blurVertexSrc, blurFragmentSrc);
			String harrisVertexSrc = loadAssetText(RawShaderIds.harris_v);
			String harrisFragmentSrc = loadAssetText(RawShaderIds.harris_f);
			harrisFilter = new SensitivityProgram(harrisVertexSrc, harrisFragmentSrc);
			String nonMaxVertexSrc = loadAssetText(RawShaderIds.non_maximum_v);
			String nonMaxFragmentSrc = loadAssetText(RawShaderIds.non_maximum_f);
			nonMaxSuppressFilter = new ThresholdEdgeProgram(nonMaxVertexSrc, nonMaxFragmentSrc);
			String starVertexSrc = loadAssetText(RawShaderIds.star_v);
			String starFragmentSrc = loadAssetText(RawShaderIds.star_f);
			starFilter = new StarFilter(starVertexSrc, starFragmentSrc);
			int starTextureId = GlUtil.createTexture();
			byte[] starImageData = decryptAes(GlUtil.readRawResource(context, RawShaderIds.star));
			Bitmap starBitmap = BitmapFactory.decodeByteArray(starImageData, 0, starImageData.length);
			GlUtil.loadTexture(starTextureId, starBitmap, true);
			starFilter.starTextureId = starTextureId;
		}
		resultReader = new GlProgram(true);
	}

	@Override
	public final void onSurfaceChanged(int width, int height) {
		Log.e("CameraFilter", "CameraFilter onSurfaceChanged");
		viewWidth = width;
		viewHeight = height;
		// Framebuffers from any earlier size are released first. On the very first surface change
		// these arrays are still null.
		GlUtil.deleteFramebuffers(frameTextureIds, fboIds);
		frameTextureIds = new int[2];
		fboIds = new int[2];
		GlUtil.createFramebuffers(frameTextureIds, fboIds, viewWidth, viewHeight);
		if (aberrationFilter != null) {
			aberrationFilter.setSize(width, height);
		}
		if (dreamBlurFilter != null && dreamGlowFilter != null) {
			dreamBlurFilter.setSize(width, height);
			dreamGlowFilter.setSize(width, height);
		}
		if (starFilter != null) {
			// The star sprite scales with view width, so a width of 1080 gives 1080 / 512 * 100 ≈
			// 210.9.
			starFilter.size = width / 512.0F * 100.0F;
			// The fixed-size bling buffers are built only when bling exists, and they are rebuilt
			// on every surface change.
			initSmallBuffers();
			initLargeBuffers();
		}
	}

	private void initSmallBuffers() {
		int fboWidth = 128;
		int fboHeight = 128;
		GlUtil.deleteFramebuffers(smallTextureIds, smallFramebufferIds);
		smallTextureIds = new int[1];
		smallFramebufferIds = new int[1];
		GlUtil.createFramebuffers(smallTextureIds, smallFramebufferIds, fboWidth, fboHeight);
	}

	private void initLargeBuffers() {
		int fboWidth = 512;
		int fboHeight = 512;
		GlUtil.deleteFramebuffers(largeTextureIds, largeFramebufferIds);
		largeTextureIds = new int[2];
		largeFramebufferIds = new int[2];
		GlUtil.createFramebuffers(largeTextureIds, largeFramebufferIds, fboWidth, fboHeight);
	}

	private void advancePingPong() {
		passIndex++;
		if (passIndex >= 2) {
			passIndex = 0;
		}
	}

	@Override
	public final void onDrawFrame() {
		int currentTexture = inputTexture;

		if (beautifyFilter != null && !beautifyFilter.isSkipped()) {
			advanceRingIndex();
			currentTexture = beautifyFilter.draw(currentTexture, this.vertexBuffer, this.texCoordBuffer,
					viewWidth, viewHeight, this.frameTextureIds[this.ringIndex], this.fboIds[this.ringIndex]);
		}
		
		if (dreamBlurFilter != null && dreamGlowFilter != null && !dreamGlowFilter.isSkipped()) {
			advanceRingIndex();
			int blurredTexture = dreamBlurFilter.draw(currentTexture, this.vertexBuffer, this.texCoordBuffer,
					viewWidth, viewHeight, this.frameTextureIds[this.ringIndex], this.fboIds[this.ringIndex]);
			advanceRingIndex();
			// The glow pass blends the blurred image with the unprocessed camera input, not with
			// the beautified result. The blurred texture stays in the other ring buffer, so it is
			// still readable here.
			this.dreamGlowFilter.sourceTexture = this.inputTexture;
			currentTexture = dreamGlowFilter.draw(blurredTexture, this.vertexBuffer, this.texCoordBuffer,
					viewWidth, viewHeight, this.frameTextureIds[this.ringIndex], this.fboIds[this.ringIndex]);
		}
		
		if (lutFilter != null && lutFilter.intensity != 0.0F && lutFilter.enabled) {
			advanceRingIndex();
			currentTexture = lutFilter.draw(currentTexture, this.vertexBuffer, this.texCoordBuffer,
					viewWidth, viewHeight, this.frameTextureIds[this.ringIndex], this.fboIds[this.ringIndex]);
		}
		
		if (blendFilter != null && blendFilter.intensity != 0.0F && blendFilter.enabled) {
			advanceRingIndex();
			currentTexture = blendFilter.draw(currentTexture, this.vertexBuffer, this.texCoordBuffer,
					viewWidth, viewHeight, this.frameTextureIds[this.ringIndex], this.fboIds[this.ringIndex]);
		}
		
		if (aberrationFilter != null && !aberrationFilter.isSkipped()) {
			advanceRingIndex();
			currentTexture = aberrationFilter.draw(currentTexture, this.vertexBuffer, this.texCoordBuffer,
					viewWidth, viewHeight, this.frameTextureIds[this.ringIndex], this.fboIds[this.ringIndex]);
		}
		
		// Corner detection works on the raw inputTexture, so earlier colour passes do not affect
		// where stars appear. The stars are then drawn over currentTexture.
		if (this.blingIntensity != 0.0F && this.grayScaleFilter != null && this.derivativeFilter != null
				&& this.gaussianBlurFilter != null && this.harrisFilter != null && this.nonMaxSuppressFilter != null && this.starFilter != null) {
			advancePingPong();
			int currentInput = grayScaleFilter.draw(this.inputTexture, this.vertexBuffer, this.texCoordBuffer,
					this.largeTextureIds[this.passIndex], this.largeFramebufferIds[this.passIndex]);
			advancePingPong();
			derivativeFilter.resetTexelSize();
			currentInput = derivativeFilter.draw(currentInput, this.vertexBuffer, this.texCoordBuffer,
					this.largeTextureIds[this.passIndex], this.largeFramebufferIds[this.passIndex]);
			advancePingPong();
			// The blur runs as two separable passes, first horizontal and then vertical, each at
			// the 512-pixel buffer resolution.
			gaussianBlurFilter.setTexelSize(512, 0);
			currentInput = gaussianBlurFilter.draw(currentInput, this.vertexBuffer, this.texCoordBuffer,
					this.largeTextureIds[this.passIndex], this.largeFramebufferIds[this.passIndex]);
			advancePingPong();
			gaussianBlurFilter.setTexelSize(0, 512);
			currentInput = gaussianBlurFilter.draw(currentInput, this.vertexBuffer, this.texCoordBuffer,
					this.largeTextureIds[this.passIndex], this.largeFramebufferIds[this.passIndex]);
			advancePingPong();
			harrisFilter.sensitivity = 3.0F;
			currentInput = harrisFilter.draw(currentInput, this.vertexBuffer, this.texCoordBuffer,
					this.largeTextureIds[this.passIndex], this.largeFramebufferIds[this.passIndex]);
			advancePingPong();
			nonMaxSuppressFilter.resetTexelSize();
			nonMaxSuppressFilter.threshold = this.blingIntensity;
			currentInput = nonMaxSuppressFilter.draw(currentInput, this.vertexBuffer, this.texCoordBuffer,
					this.largeTextureIds[this.passIndex], this.largeFramebufferIds[this.passIndex]);
			int width = 128;
			int height = 128;
			if (this.pixelBuffer == null) {
				this.pixelBuffer = ByteBuffer.allocate(width * height * 4);
			}
			((Buffer) pixelBuffer).rewind();
			resultReader.draw(currentInput, this.vertexBuffer, this.texCoordBuffer,
					width, height, this.smallTextureIds[0], this.smallFramebufferIds[0], this.pixelBuffer, null, null);
			byte[] pixelData = this.pixelBuffer.array();
			if (this.brightPoints == null) {
				this.brightPoints = new float[256 * 4];
			}
			// Collect normalized coordinates of detected corner pixels as star positions.
			int brightCount = 0;
			int pointIndex = 0;
			// Only the first byte of each RGBA pixel is tested. For i = 5376 the byte column is
			// 5376 % 512 = 256, so pixel column 64 gives x = 0.5, and row 5376 / 512 = 10 gives y
			// ≈ 0.078.
			for (int i = 0; i < pixelData.length; i += 4) {
				int intensity = pixelData[i] & 255;
				if (intensity > 0) {
					int x = i % (width * 4);
					int y = i / (width * 4);
					float normalizedX = (float) (x / 4) / (float) width;
					int nextIndex = pointIndex + 1;
					this.brightPoints[pointIndex] = normalizedX;
					this.brightPoints[nextIndex] = (float) y / (float) height;
					pointIndex = nextIndex + 1;
					brightCount++;
					// The cap of 512 points fills exactly the 1024 floats of brightPoints, so the
					// loop cannot write past its end.
					if (brightCount >= 512) {
						break;
					}
				}
			}
			advanceRingIndex();
			// This copies the current frame into the next ring buffer without a readback. The star
			// pass then draws into that same framebuffer, with no ring advance between them, so
			// the stars land on top of the copy.
			resultReader.draw(currentTexture, this.vertexBuffer, this.texCoordBuffer,
					viewWidth, viewHeight, this.frameTextureIds[this.ringIndex], this.fboIds[this.ringIndex], null, null, null);
			GLES20.glEnable(GLES20.GL_BLEND);
			// Additive blending adds the sprite colour, weighted by its alpha, onto the frame.
			// Blending is switched off again after the star draw so that later passes overwrite
			// instead of blending.
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			starFilter.pointCount = brightCount;
			// The point buffer is created on the first bling frame with room for 1024 floats. From
			// then on it is refilled in place.
			if (this.pointCoordBuffer == null) {
				this.pointCoordBuffer = GlUtil.createFloatBuffer(this.brightPoints);
			} else {
				((Buffer) this.pointCoordBuffer).rewind();
				// All 1024 floats are rewritten each frame. Entries past brightCount keep older
				// values, and starFilter.pointCount limits how many are used.
				this.pointCoordBuffer.put(this.brightPoints);
			}
			// The point positions are passed where the other passes get the quad vertices, so each
			// detected corner becomes a vertex for the star program.
			currentTexture = starFilter.draw(currentTexture, this.pointCoordBuffer, this.texCoordBuffer,
					viewWidth, viewHeight, this.frameTextureIds[this.ringIndex], this.fboIds[this.ringIndex]);
			GLES20.glDisable(GLES20.GL_BLEND);
		}
		
		if (vignetteFilter != null && !vignetteFilter.isSkipped()) {
			advanceRingIndex();
			currentTexture = vignetteFilter.draw(currentTexture, this.vertexBuffer, this.texCoordBuffer,
					viewWidth, viewHeight, this.frameTextureIds[this.ringIndex], this.fboIds[this.ringIndex]);
		}
		this.outputTexture = currentTexture;
	}

	@Override
	public final void onDispose() {
		Log.e("CameraFilter", "CameraFilter onSurfaceDestroyed");
		// Only framebuffers are released here. Nulling the arrays lets the next onSurfaceChanged
		// recreate them from scratch.
		GlUtil.deleteFramebuffers(frameTextureIds, fboIds);
		GlUtil.deleteFramebuffers(smallTextureIds, smallFramebufferIds);
		GlUtil.deleteFramebuffers(largeTextureIds, largeFramebufferIds);
		frameTextureIds = null;
		fboIds = null;
		smallTextureIds = null;
		smallFramebufferIds = null;
		largeTextureIds = null;
		largeFramebufferIds = null;
	}

	/**
	 * Toggles between 0 and 1. Calling it before a draw points the output at the buffer the
	 * previous pass did not write.
	 */
	private void advanceRingIndex() {
		ringIndex++;
		if (ringIndex >= 2) {
			ringIndex = 0;
		}
	}

	private void applyAberration(float intensity) {
		if (aberrationFilter == null) {
			return;
		}
		// Setting 40 gives 40 * 0.5 / 100 = 0.2, and -40 gives 0.5 * -40 / 100 = -0.2.
		float mappedValue = mapIntensity(intensity, -0.5F, 0.5F);
		aberrationFilter.intensity = mappedValue;
	}

	private void applyVignette(float intensity) {
		if (vignetteFilter == null) {
			return;
		}
		float mappedValue = mapIntensity(intensity, -1.0F, 1.0F);
		vignetteFilter.intensity = mappedValue;
	}

	private void applyBeautify(float intensity) {
		if (beautifyFilter == null) {
			return;
		}
		// The setting is inverted, so 30 gives 1 - 0.3 = 0.7. Zero stays 0, and 100 gives 0.01
		// instead of 0.
		float normalizedValue = intensity / 100.0F;
		float resultValue;
		if (normalizedValue == 0.0F) {
			resultValue = 0.0F;
		} else if (normalizedValue == 1.0F) {
			resultValue = 0.01F;
		} else {
			resultValue = 1.0F - normalizedValue;
		}
		beautifyFilter.intensity = resultValue;
	}

	private void applyDream(float intensity) {
		if (dreamBlurFilter == null || dreamGlowFilter == null) {
			return;
		}
		// Because the minimum is 0, negative settings map to zero, and 100 maps to 1.0.
		float mappedValue = mapIntensity(intensity, 0.0F, 1.0F);
		dreamGlowFilter.intensity = mappedValue;
	}

	private void applyBling(float intensity) {
		if (intensity == 0.0F) {
			this.blingIntensity = intensity;
		} else {
			// Higher settings give a smaller threshold: 100 gives 0.04, 50 gives 0.27 and 1 gives
			// about 0.535.
			this.blingIntensity = 0.04F + 0.46F * ((100.0F - intensity) / 100.0F);
		}
	}

	private String loadAssetText(int resourceId) {
		byte[] decryptedData = decryptAes(GlUtil.readRawResource(this.context, resourceId));
		// The decrypted bytes are decoded with the platform default charset.
		return new String(decryptedData);
	}

	private static byte[] decryptAes(byte[] data) {
		String key = "AES_KEY_16_BYTES";
		try {
			// Uses AES in ECB mode with PKCS5 padding and no IV. Any exception during decryption
			// makes this return null.
			return CryptoUtils.decrypt("AES", "ECB", "PKCS5Padding", key.getBytes(), null, data);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Clamps the input to -100..100. Positive values scale linearly up to maxVal and negative ones
	 * down to minVal, so 100 gives maxVal, -100 gives minVal and 0 gives 0.
	 */
	private static float mapIntensity(float value, float minVal, float maxVal) {
		float result = 0.0F;
		if (value != 0.0F) {
			if (value < -100.0F) {
				value = -100.0F;
			} else if (value > 100.0F) {
				value = 100.0F;
			}
			if (value >= 0.0F) {
				result += value * maxVal / 100.0F;
			} else {
				result += (0.0F - minVal) * value / 100.0F;
			}
		}
		return result;
	}
}
