// Stand-in for the NexPlayer SDK's OpenGL renderer; the stand-in renderer never uses OpenGL.
package com.lanlaza.nexplayerengine;

public class GLRenderer {
    public interface IListener {
        void onGLChangeSurfaceSize(int width, int height);
    }
}
