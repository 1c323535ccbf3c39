/*
 * Tests a GPU edge detector under Robolectric's GLES20 shadow. One test runs detection on a
 * generated texture and expects a separate, positive result texture. The other installs a shadow
 * whose status queries fail on demand, so the constructor's shader setup can be made to fail at
 * compile time and then at link time.
 */
package com.velnenor.generativeartwork.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@RunWith(RobolectricTestRunner.class)
public class EdgeDetectorTest {

    /** Robolectric's GLES20 shadow, reporting a failed compile or link as a test asks. */
    @Implements(GLES20.class)
    public static class FailingGLES20 extends ShadowGLES20 {
        /**
         * Status name whose query reports GL_FALSE; queries for any other name report GL_TRUE.
         */
        static int failedStatus;

        @Implementation
        protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
            params[offset] = pname == failedStatus ? GLES20.GL_FALSE : GLES20.GL_TRUE;
        }

        @Implementation
        protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
            params[offset] = pname == failedStatus ? GLES20.GL_FALSE : GLES20.GL_TRUE;
        }
    }

    @Test
    public void detectsEdgesIntoItsOwnTexture() {
        int[] input = new int[1];
        GLES20.glGenTextures(1, input, 0);

        EdgeDetector detector = new EdgeDetector(64, 32);
        detector.setInputImg(input[0]);
        detector.detectEdges();

        int result = detector.getRezImg();
        assertTrue(result > 0);
        // The result must be a new texture, not the input written in place.
        assertNotEquals(input[0], result);
        detector.releaseResources();
    }

    @Test
    @Config(shadows = FailingGLES20.class)
    public void shaderThatDoesNotCompileOrLinkFailsNamingTheClass() {
        String[] expected = {
            "Failed to create shader objects for: ",
            "Failed to create shader program for: "
        };
        int[] statuses = {GLES20.GL_COMPILE_STATUS, GLES20.GL_LINK_STATUS};
        for (int i = 0; i < statuses.length; i++) {
            // Setting the compile status first makes shader compilation fail. Setting the link
            // status lets compiling pass and fails only linking, so each case reaches a different
            // message.
            FailingGLES20.failedStatus = statuses[i];
            try {
                new EdgeDetector(8, 8);
                fail("no failure for status " + statuses[i]);
            } catch (RuntimeException e) {
                assertEquals(expected[i] + EdgeDetector.class.getName(), e.getMessage());
            }
        }
    }
}
