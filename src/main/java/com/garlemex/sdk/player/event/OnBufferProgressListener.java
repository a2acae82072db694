/*
 * Callback reporting how far buffering has got, as a percent.
 */
package com.garlemex.sdk.player.event;

public interface OnBufferProgressListener {

    void onBufferProgress(double bufferPercent);
}
