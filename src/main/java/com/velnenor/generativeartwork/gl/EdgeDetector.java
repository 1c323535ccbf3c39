/*
 * Runs a Sobel edge filter on the GPU. The constructor compiles a two-stage shader program,
 * uploads a full-screen quad into two vertex buffers, and creates a w-by-h RGBA texture attached
 * to its own framebuffer. Callers then pass an input texture name to setInputImg, call detectEdges
 * to draw the quad through the filter into that framebuffer, and read the result texture from
 * getRezImg. The constructor, detectEdges and releaseResources issue GL calls, so they need a
 * current GL context on the calling thread. The two FloatBuffers are static and shared by all
 * instances.
 */
package com.velnenor.generativeartwork.gl;

import android.opengl.GLES20;

import com.velnenor.generativeartwork.utils.Utils;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * EdgeDetector class
 * Input: RGB[A] with values in range 0..1
 * Output: RGBA with the Sobel edge strength clamped to 0..1
 */
public class EdgeDetector {

    static final String TAG = EdgeDetector.class.getName();

    /**
     * Passes the quad's clip-space positions straight through and forwards each vertex's UV to the
     * fragment stage.
     */
    private static final String VERTEX_SHADER = ""
            + "#version 100\n"
            + "attribute vec2 aCoords;\n"
            + "attribute vec2 aUVs;\n"
            + "varying vec2 vOutUVs;\n"
            + "void main() {\n"
            + "    vOutUVs = aUVs;\n"
            + "    gl_Position = vec4(aCoords, 0.0, 1.0);\n"
            + "}\n";

    /**
     * For each output pixel, samples the 3x3 neighbourhood at a fixed step of 1/1080 in UV units,
     * whatever w and h are. Each sample is reduced to the squared length of its RGB, and the
     * horizontal and vertical Sobel kernels are applied. Example on a vertical edge with a black
     * left column (0) and white centre and right columns (1+1+1 = 3): gx = 3+6+3 = 12, the gy rows
     * cancel to 0, g = 12, and the output is min(12, 1) = 1. In a flat region the weights sum to
     * zero, so the output is black. Alpha is always 1.
     */
    private static final String FRAGMENT_SHADER = ""
            + "#version 100\n"
            + "precision highp float;\n"
            + "uniform sampler2D uImage;\n"
            + "varying vec2 vOutUVs;\n"
            + "float lookup(vec2 p, float dx, float dy) {\n"
            + "    vec4 c = texture2D(uImage, p + vec2(dx, dy));\n"
            + "    return dot(c.rgb,c.rgb);\n"
            + "}"
            + "void main() {\n"
            + "    vec4 mainClr = texture2D(uImage, vOutUVs);\n"
            + "    vec4 diff = vec4(0.);\n"
            + "    float pxl = 1./1080.;\n"
            + "    vec2 p = vOutUVs;\n"
            + "    float gx = 0.0;\n"
            + "    gx += -1.0 * lookup(p, -pxl, -pxl);\n"
            + "    gx += -2.0 * lookup(p, -pxl,  0.0);\n"
            + "    gx += -1.0 * lookup(p, -pxl,  pxl);\n"
            + "    gx +=  1.0 * lookup(p,  pxl, -pxl);\n"
            + "    gx +=  2.0 * lookup(p,  pxl,  0.0);\n"
            + "    gx +=  1.0 * lookup(p,  pxl,  pxl);\n"
            + "    \n"
            + "    float gy = 0.0;\n"
            + "    gy += -1.0 * lookup(p, -pxl, -pxl);\n"
            + "    gy += -2.0 * lookup(p,  0.0, -pxl);\n"
            + "    gy += -1.0 * lookup(p,  pxl, -pxl);\n"
            + "    gy +=  1.0 * lookup(p, -pxl,  pxl);\n"
            + "    gy +=  2.0 * lookup(p,  0.0,  pxl);\n"
            + "    gy +=  1.0 * lookup(p,  pxl,  pxl);\n"
            + "    \n"
            + "    float g = sqrt(gx*gx + gy*gy);"
            + "    gl_FragColor = vec4(vec3(min(g, 1.)), 1.0);\n"
            + "}\n";

    private static final int COORDS_PER_VERTEX = 2;
    private static final int COORDS_PER_UV = 2;

    private static final int NUM_ATTRIB_BUFFERS = 2;

    /**
     * Corners are in triangle-strip order (bottom-left, bottom-right, top-left, top-right), so the
     * four vertices form two triangles that cover the whole clip-space square.
     */
    private static final float[] mBackgroundCoords = new float[] {
            -1.0f, -1.0f,
             1.0f, -1.0f,
            -1.0f,  1.0f,
             1.0f,  1.0f,
    };

    /**
     * Gives the UV for each corner in the same order, mapping texture (0,0) to the bottom-left of
     * the output.
     */
    private static final float[] mBackgroundUVCoords = new float[] {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Both evaluate to 4: eight floats divided by two components per vertex.
     */
    private static final int NUM_VERTICES = mBackgroundCoords.length / COORDS_PER_VERTEX;
    private static final int NUM_UVS = mBackgroundUVCoords.length / COORDS_PER_UV;

    /**
     * Shared by every instance and wrapped only by the first constructor call; they are read only
     * when uploading to the vertex buffers.
     */
    private static FloatBuffer mVertexBuffer;
    private static FloatBuffer mUVsBuffer;

    /**
     * Holds the attribute and uniform locations. -1 marks a location that was not found, which is
     * what glGetAttribLocation and glGetUniformLocation return for a name that is not an active
     * variable of the program. checkIDs is true only when all three were found.
     */
    private static class ShaderSettings {
        public int aCoords = -1;
        public int aUVs = -1;
        public int uImage = -1;
        public boolean checkIDs() {
            return aCoords != -1 && aUVs != -1 && uImage != -1;
        }
        @Override
        public String toString() {
            return "aCoords: " + aCoords + " aUVs: " + aUVs + " uImage: " + uImage;
        }
    }

    private ShaderSettings mShdParams = new ShaderSettings();

    /**
     * Buffer names: index 0 holds the vertex positions, index 1 the UVs.
     */
    private int[] mBuffers = new int[NUM_ATTRIB_BUFFERS];

    private int mVertexShader = -1;
    private int mFragmentShader = -1;
    private int mProgram = -1;

    /**
     * Texture name set by setInputImg; it is -1 until then, so setInputImg must be called before
     * detectEdges.
     */
    private int mImage = -1;
    /**
     * Output texture and the framebuffer it is attached to, both created in the constructor.
     */
    private int mRezTex = -1;

    private int mFBO = -1;

    /**
     * Width and height size the output texture and the viewport. Any failure in shader setup
     * throws RuntimeException before the buffers, texture or framebuffer are created.
     */
    EdgeDetector(int w, int h) {

        if (mVertexBuffer == null) {
            mVertexBuffer = FloatBuffer.wrap(mBackgroundCoords);
            ((Buffer) mVertexBuffer).position(0);
        }

        if (mUVsBuffer == null) {
            mUVsBuffer = FloatBuffer.wrap(mBackgroundUVCoords);
            ((Buffer) mUVsBuffer).position(0);
        }

        mVertexShader = Utils.loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        mFragmentShader = Utils.loadShader(GLES20.GL_FRAGMENT_SHADER,
                FRAGMENT_SHADER);

        // Utils.loadShader results are treated as failed when 0, while prepareShaderProgram below
        // is checked for -1.
        if (mVertexShader == 0 || mFragmentShader == 0) {
            throw new RuntimeException("Failed to create shader objects for: " + TAG);
        }

        mProgram = Utils.prepareShaderProgram(mVertexShader, mFragmentShader);
        if (mProgram == -1) {
            throw new RuntimeException("Failed to create shader program for: " + TAG);
        }

        mShdParams.aCoords = GLES20.glGetAttribLocation(mProgram, "aCoords");
        mShdParams.aUVs = GLES20.glGetAttribLocation(mProgram, "aUVs");
        mShdParams.uImage = GLES20.glGetUniformLocation(mProgram, "uImage");

        if (!mShdParams.checkIDs()) {
            throw new RuntimeException("Couldn't found one of the Shader params (attribute,uniform) for: "
                                       + TAG + " " + mShdParams);

        }

        // Uploads 32 bytes per buffer (4 bytes x 2 components x 4 vertices). The attribute
        // pointers set here with offset 0 are bound again in detectEdges, since attribute state is
        // global and other programs can change it.
        GLES20.glGenBuffers(NUM_ATTRIB_BUFFERS, mBuffers, 0);
        Utils.checkGLErr();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers[0]);
        Utils.checkGLErr();
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, Float.BYTES * COORDS_PER_VERTEX * NUM_VERTICES,
                            mVertexBuffer, GLES20.GL_STATIC_DRAW);
        Utils.checkGLErr();
        GLES20.glVertexAttribPointer(mShdParams.aCoords, COORDS_PER_VERTEX,
                                     GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(mShdParams.aCoords);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers[1]);
        Utils.checkGLErr();
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, Float.BYTES * COORDS_PER_UV * NUM_UVS,
                            mUVsBuffer, GLES20.GL_STATIC_DRAW);
        Utils.checkGLErr();
        GLES20.glVertexAttribPointer(mShdParams.aUVs, COORDS_PER_UV, GLES20.GL_FLOAT,
                                     false, 0, 0);
        GLES20.glEnableVertexAttribArray(mShdParams.aUVs);

        int aTexIDs[] = new int[1];
        GLES20.glGenTextures(1, aTexIDs, 0);
        mRezTex = aTexIDs[0];
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mRezTex);
        // Allocates storage with null data, so the contents are undefined until detectEdges draws.
        // Clamp-to-edge keeps sampling at the border from wrapping around.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Reuses aTexIDs for the framebuffer name; mRezTex already holds the texture name.
        GLES20.glGenFramebuffers(1, aTexIDs, 0);
        mFBO = aTexIDs[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBO);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                                      GLES20.GL_TEXTURE_2D, mRezTex, 0);

        // The viewport is context state, not part of the framebuffer, and detectEdges does not set
        // it. The viewport in effect when detectEdges runs therefore decides how much of the
        // output texture is covered.
        GLES20.glViewport(0, 0, w, h);

        // Restores the default framebuffer and unbinds the array buffer, so the caller is left
        // with neither object bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void setInputImg(int img) {
        mImage = img;
    }

    /**
     * Draws the quad once through the filter, writing into the output texture. Afterwards the
     * program, framebuffer and array buffer bindings are reset to 0.
     */
    public void detectEdges() {

        GLES20.glUseProgram(mProgram);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers[0]);
        GLES20.glVertexAttribPointer(mShdParams.aCoords, COORDS_PER_VERTEX,
                                     GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(mShdParams.aCoords);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers[1]);
        GLES20.glVertexAttribPointer(mShdParams.aUVs, COORDS_PER_UV, GLES20.GL_FLOAT,
                                     false, 0, 0);
        GLES20.glEnableVertexAttribArray(mShdParams.aUVs);

        // mImage is bound to whichever texture unit is active at this point; the sampler uniform
        // then selects unit 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mImage);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(mShdParams.uImage, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBO);
        // Four vertices as a triangle strip cover the viewport, so each output pixel gets one
        // fragment.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, NUM_VERTICES);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Name of the texture that detectEdges writes to. It stays the same across calls and is
     * invalid after releaseResources.
     */
    public int getRezImg() {
        return mRezTex;
    }

    /**
     * Deletes the framebuffer before its attached texture, then both vertex buffers, and detaches
     * each shader before deleting the program and the shaders. The fields keep their old names, so
     * the object must not be used afterwards. The static FloatBuffers are not touched.
     */
    public void releaseResources() {
        int sink[] = new int[1];
        sink[0] = mFBO;
        GLES20.glDeleteFramebuffers(1, sink, 0);
        sink[0] = mRezTex;
        GLES20.glDeleteTextures(1, sink, 0);
        GLES20.glDeleteBuffers(NUM_ATTRIB_BUFFERS, mBuffers, 0);
        GLES20.glDetachShader(mProgram, mVertexShader);
        GLES20.glDetachShader(mProgram, mFragmentShader);
        GLES20.glDeleteProgram(mProgram);
        GLES20.glDeleteShader(mVertexShader);
        GLES20.glDeleteShader(mFragmentShader);
    }
}
