package com.melriza.prismatoids.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only: libGDX's AndroidGraphics checks for GL ES 2.0 through EGLContext (javax.*), which
 * Robolectric never loads into its sandbox, so the check fails with UnsatisfiedLinkError. It is
 * answered here instead (notes/robolectric.md).
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        // Always true, so the launcher starts on any configuration Robolectric gives.
        return true;
    }
}
