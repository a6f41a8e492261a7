/*
 * Callback through which recording tasks report a CameraPreview's recorder state changes.
 */
package cn.co.solnedex.android.ultimate.gpuimage.camera;

import cn.co.solnedex.android.ultimate.gpuimage.core_config.RecorderMessageState;

public interface RecorderStateListener {
    void onStateChanged(CameraPreview preview, RecorderMessageState state);
}
