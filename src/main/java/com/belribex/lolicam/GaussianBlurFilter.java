/*
 * Builds and runs a one-direction Gaussian blur pass. The constructor generates a GLSL fragment
 * shader with the sample offsets and weights baked in as literals, compiles it, and looks up its
 * locations. With the fixed defaults (sigma 6, minimum weight 1/256), the paired-sample generator
 * is chosen, giving radius 14 and 15 texture fetches. setTexelSize sets the step, and draw uploads
 * it as stepOffset and renders a quad at 1024x1024, optionally into a frame buffer. Because
 * stepOffset sets the direction, a size with one axis at zero blurs along the other axis only.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.math.BigDecimal;
import java.nio.FloatBuffer;
import java.util.Locale;

public final class GaussianBlurFilter {

    /**
     * Upper bound for minWeight; the constructor lowers minWeight to this value if it is larger.
     */
    private static final float DEFAULT_MIN_BLUR_RECOGNIZED_DECIBEL = 1f / 128;
    private static final float DEFAULT_BLUR_RADIUS = 6f;
    /**
     * Fixed viewport size used by draw and passed to GlUtil.readPixels, independent of the texel
     * size.
     */
    private static final int targetWidth = 1024;
    private static final int targetHeight = 1024;

    /**
     * Reciprocals of the sizes given to setTexelSize. Both stay 0 until that method is called, so
     * until then every tap samples the same coordinate.
     */
    private float texelWidth;
    private float texelHeight;
    private float factorOne = 1f;
    private float factorTwo = 1f;
    private float factorThree = 1f;
    private float factorFour = 1f;
    private float sigma = 1f;
    /**
     * Smallest Gaussian weight still kept as a tap; a smaller value gives a larger radius in
     * computeBlurRadius.
     */
    private float minWeight = 1f / 128;

    private int program;
    private int positionAttribute;
    private int texCoordAttribute;
    private int inputTextureUniform;
    private int stepOffsetUniform;

    private boolean useOptimized = false;

    public GaussianBlurFilter() {
        sigma = DEFAULT_BLUR_RADIUS;
        // 1/256 is below the 1/128 bound, so the clamp on the next line leaves it unchanged.
        minWeight = 1f / 256;
        if (minWeight > DEFAULT_MIN_BLUR_RECOGNIZED_DECIBEL) minWeight = DEFAULT_MIN_BLUR_RECOGNIZED_DECIBEL;
        // Set before buildShader runs, since buildShader reads it to pick the generator.
        useOptimized = true;
        final String vertexShader =
                "attribute vec4 position;\n" +
                        "attribute vec2 coord;\n" +
                        "\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "\n" +
                        "void main(){\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = coord;\n" +
                        "}";
        // The shader text depends on sigma, minWeight and useOptimized, so those must hold their
        // final values before this call. Changing them later has no effect on the compiled
        // program.
        String fragmentShader = buildShader();
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        positionAttribute = GLES20.glGetAttribLocation(program, "position");
        texCoordAttribute = GLES20.glGetAttribLocation(program, "coord");
        inputTextureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        stepOffsetUniform = GLES20.glGetUniformLocation(program, "stepOffset");
    }

    public final void setTexelSize(final int w, final int h) {
        // A zero size yields 0 instead of dividing by zero. For example, setTexelSize(512, 0)
        // gives (0.001953125, 0): a step of one texel along x and none along y.
        texelWidth = w == 0 ? 0 : 1.0f / w;
        texelHeight = h == 0 ? 0 : 1.0f / h;
    }

    public final int draw(final int texture, final FloatBuffer vertexBuffer, final FloatBuffer textureBuffer, int frameBufferTexture, int frameBuffer) {
        if (vertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (textureBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }

        final boolean requireFrameBuffer = (frameBufferTexture != -1) && (frameBuffer != -1);

        GLES20.glUseProgram(program);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttribute);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(inputTextureUniform, 0);

        // Uploaded after glUseProgram because glUniform writes to the program currently in use.
        GLES20.glUniform2f(stepOffsetUniform, texelWidth, texelHeight);
        if (requireFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        }
        // Always 1024x1024, whatever size the input texture has.
        GLES20.glViewport(0, 0, targetWidth, targetHeight);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.readPixels(targetWidth, targetHeight, null);

        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(texCoordAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (requireFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);

        return requireFrameBuffer ? frameBufferTexture : texture;
    }

    // ------------------------------------------------------------------------

    private String buildShader() {
        // With useOptimized true, the paired-sample shader is built; otherwise the shader takes
        // one fetch per kernel tap.
        return useOptimized ? generateOptimizedShader(sigma, minWeight) : generateGaussianShader(sigma, minWeight);
    }

    /**
     * Solves the Gaussian density exp(-r²/2σ²)/sqrt(2πσ²) for the distance r where it falls to
     * minWeight. For σ = 6 and minWeight = 1/256: sqrt(2π·36) ≈ 15.04, times 1/256 ≈ 0.0588, ln ≈
     * -2.834, times -72 ≈ 204.0, sqrt ≈ 14.28, floor 14. A sigma below 1 gives radius 0, which
     * means a single center tap.
     */
    private static int computeBlurRadius(final float sigma, final float minWeight) {
        int blurRadius = 0;
        if (sigma >= 1) {
            blurRadius = (int) Math.floor(Math.sqrt(-2.0 * Math.pow(sigma, 2) *
                    Math.log(minWeight * Math.sqrt(2 * Math.PI * Math.pow(sigma, 2)))));
            // An even radius lets the paired generator split taps 1..radius into whole pairs.
            blurRadius += blurRadius % 2; // Round odd radii up to the next even value.
        }
        return blurRadius;
    }

    private static String generateGaussianShader(final float sigma, final float minWeight) {
        final int radius = computeBlurRadius(sigma, minWeight);
        // One tap per integer offset from -radius to +radius, so radius 14 gives 29 taps.
        final int kernelSize = radius * 2 + 1;
        final double[] standardGaussian = new double[kernelSize];
        float[] weights = new float[kernelSize];

        /************************** Generate standard Gaussian ***********************/
        double sigma2 = 2.0 * sigma * sigma;
        // The density is multiplied by this factor instead of divided; any constant factor cancels
        // when each value is divided by sum below.
        double twoPiSigmaSquared = 2.0 * Math.PI * sigma * sigma;
        double sum = 0.0;

        // Compute values in left regions
        for (int i = 0; i <= radius; i++) {
            // x runs from -radius at i = 0 up to 0 at i = radius, so this loop covers the left
            // half and the center.
            int x = i - kernelSize / 2;
            standardGaussian[i] = Math.exp(-(x * x) / sigma2) * twoPiSigmaSquared;
            sum += standardGaussian[i];
        }

        // Fill in the right regions based on symmetry
        for (int i = radius + 1; i < kernelSize; i++) {
            // Mirror copy: index kernelSize-1 copies index 0, kernelSize-2 copies index 1, and so
            // on.
            standardGaussian[i] = standardGaussian[kernelSize - i - 1];
            sum += standardGaussian[i];
        }

        /**************************** Generate new weights ****************************/
        for (int i = 0, j = 0; i < kernelSize; i++) {
            standardGaussian[i] /= sum;
            weights[j++] = Float.parseFloat(String.valueOf(standardGaussian[i]));
            // Rounded to six decimals with Locale.US so the decimal separator is always a dot,
            // which GLSL literals need.
            weights[j - 1] = Float.parseFloat(String.format(Locale.US, "%." + 6 + "f", weights[j - 1]));
        }

        final StringBuilder fs = new StringBuilder();
        fs.append("precision lowp float;\n");
        fs.append("\n");
        fs.append("varying vec2 textureCoordinate;\n");
        fs.append("\n");
        fs.append("uniform sampler2D inputImageTexture;\n");
        fs.append("uniform vec2 stepOffset;\n");
        fs.append("\n");
        fs.append("void main()\n");
        fs.append("{\n");
        fs.append("\tvec4 sum = vec4(0.0);\n");
        fs.append("\tvec4 fragColor = texture2D(inputImageTexture, textureCoordinate);\n");
        fs.append("\t\n");
        // One weighted sample per kernel tap along stepOffset
        for (int i = 0; i < kernelSize; ++i) {
            // Offsets are written as an integer plus ".0" (for example -3.0), so GLSL sees a float
            // literal when scaling the vec2.
            fs.append("    sum += texture2D(inputImageTexture, textureCoordinate + stepOffset * " + (i - radius) + ".0) * " + formatFloat(weights[i]) + ";\n");
        }
        fs.append("\n");
        fs.append("\tgl_FragColor = sum;\n");
        fs.append("}");

        return fs.toString();
    }

    private static String generateOptimizedShader(final float sigma, final float minWeight) {
        final int radius = computeBlurRadius(sigma, minWeight);

        // Compute standard Gaussian weights.
        final float[] standardGaussianWeights = new float[radius + 1];
        float sumOfWeights = 0.0f;
        for (int i = 0; i < radius + 1; ++i) {
            // Gaussian density at distance i. Only the center and one side are stored, since the
            // kernel is symmetric.
            standardGaussianWeights[i] = (float) ((1.0f / Math.sqrt(2.0f * Math.PI * Math.pow(sigma, 2.0))) * Math.exp(-Math.pow(i, 2) / (2.0f * Math.pow(sigma, 2.0))));
            if (i == 0) {
                sumOfWeights += standardGaussianWeights[i];
            } else {
                // Side taps count twice because each occurs at both +i and -i, so the full
                // mirrored kernel sums to 1 after normalizing.
                sumOfWeights += 2 * standardGaussianWeights[i];
            }
        }

        // Normalize weights so that they sum up to 1 and then get normalized offsets and corresponding amounts of weights.
        for (int i = 0; i < radius + 1; ++i) {
            standardGaussianWeights[i] /= sumOfWeights;
        }

        // Number of tap pairs. radius is even from computeBlurRadius, so radius 14 gives 7.
        final int optimizedRadius = (radius / 2) + (radius % 2);
        // At most seven pairs go through the first loop; any remaining pairs are written in the
        // block further down.
        int iterations = Math.min(optimizedRadius, 7);
        final float[] optimizedWeights = new float[iterations];
        final float[] offsets = new float[iterations * 2 + 1];

        for (int i = 0; i < iterations; ++i) {
            final int index = i * 2 + 1;
            optimizedWeights[i] = standardGaussianWeights[index] + standardGaussianWeights[index + 1];
            // Weighted mean position of taps index and index+1. For example, weights 0.06 and 0.04
            // at positions 1 and 2 give (0.06 + 0.08) / 0.10 = 1.4. A fetch there, between the two
            // texels, stands in for both when the texture uses linear filtering.
            offsets[i * 2 + 1] = (standardGaussianWeights[index] * index + standardGaussianWeights[index + 1] * (index + 1)) / optimizedWeights[i];
            // Slot 0 is never written. Each odd slot holds a positive offset, and the next even
            // slot holds its mirror.
            offsets[i * 2 + 2] = -offsets[i * 2 + 1];
        }

        final StringBuilder fragmentShader = new StringBuilder();
        fragmentShader.append("precision lowp float;\n");
        fragmentShader.append("\n");
        fragmentShader.append("uniform sampler2D inputImageTexture;\n");
        fragmentShader.append("uniform highp vec2 stepOffset;\n");
        fragmentShader.append("\n");
        fragmentShader.append("varying vec2 textureCoordinate;\n");
        fragmentShader.append("\n");
        fragmentShader.append("void main()\n");
        fragmentShader.append("{\n");
        fragmentShader.append("\tlowp vec4 sum = vec4(0.0);\n");
        fragmentShader.append("\t\n");
        // The center tap uses its own normalized weight, while each side fetch uses the combined
        // weight of two taps.
        fragmentShader.append("\tsum += texture2D(inputImageTexture, textureCoordinate) * " + formatFloat(standardGaussianWeights[0]) + ";\n");

        for (int i = 0; i < iterations; ++i) {
            final int index = i * 2 + 1;
            // Offsets are appended with Float.toString; only the weights go through formatFloat.
            fragmentShader.append("    sum += texture2D(inputImageTexture, textureCoordinate + stepOffset * " + offsets[index] + ") * " + formatFloat(optimizedWeights[i]) + ";\n");
            fragmentShader.append("    sum += texture2D(inputImageTexture, textureCoordinate + stepOffset * " + offsets[index + 1] + ") * " + formatFloat(optimizedWeights[i]) + ";\n");
        }

        // Sample pairs beyond the first seven are written with unformatted offsets and weights.
        if (optimizedRadius > iterations) {
            fragmentShader.append("\n");
            for (int i = iterations; i < optimizedRadius; ++i) {
                final int index = i * 2 + 1;
                final float sumOfWeights2 = standardGaussianWeights[index] + standardGaussianWeights[index + 1];
                final float offset = (standardGaussianWeights[index] * index + standardGaussianWeights[index + 1] * (index + 1)) / sumOfWeights2;
                fragmentShader.append("    sum += texture2D(inputImageTexture, textureCoordinate + stepOffset * " + offset + ") * " + sumOfWeights2 + ";\n");
                fragmentShader.append("    sum += texture2D(inputImageTexture, textureCoordinate - stepOffset * " + offset + ") * " + sumOfWeights2 + ";\n");
            }
        }
        fragmentShader.append("\n");
        fragmentShader.append("\tgl_FragColor = sum;\n");
        fragmentShader.append("}");

        return fragmentShader.toString();
    }

    /**
     * Rounds half up to six decimal places and prints in plain notation. For example, 0.1234567
     * becomes 0.123457 and 1.0 becomes 1.000000, both valid GLSL float literals.
     */
    private static String formatFloat(final double val) {
        BigDecimal ret = new BigDecimal(Double.toString(val));
        ret = ret.divide(new BigDecimal(Integer.toString(1)), 6, BigDecimal.ROUND_HALF_UP);
        return ret.toString();
    }
}
