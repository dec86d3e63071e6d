/*
 * Answers ExoPlayer's DRM requests for one PlaybackConfig. Key requests go to the config's license
 * URL through LicenseTransport.post, labeled as JSON for ClearKey and as raw bytes for other
 * schemes. Any failure becomes a MediaDrmCallbackException, the type the callback contract
 * declares, with the cause attached. Provisioning uses ExoPlayer's own HTTP callback.
 */
package com.tordemex.adamantium.ui;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

final class PanelDrmCallback implements MediaDrmCallback {
  private final PlaybackConfig config;

  PanelDrmCallback(PlaybackConfig config) {
    this.config = config;
  }

  @Override
  public byte[] executeKeyRequest(
    UUID uuid,
    ExoMediaDrm.KeyRequest request
  ) throws MediaDrmCallbackException {
    try {
      return LicenseTransport.post(
        config.licenseUrl,
        config.licenseHeaders,
        request.getData(),
        C.CLEARKEY_UUID.equals(uuid)
          ? "application/json"
          : "application/octet-stream"
      );
    } catch (Exception error) {
      // The DataSpec and Uri only name the license URL in the error. The exception carries no
      // response headers and reports zero bytes loaded.
      DataSpec dataSpec = new DataSpec.Builder()
        .setUri(config.licenseUrl)
        .build();
      throw new MediaDrmCallbackException(
        dataSpec,
        Uri.parse(config.licenseUrl),
        Collections.<String, List<String>>emptyMap(),
        0,
        error
      );
    }
  }

  @Override
  public byte[] executeProvisionRequest(
    UUID uuid,
    ExoMediaDrm.ProvisionRequest request
  ) throws MediaDrmCallbackException {
    // Provisioning posts to the URL carried in the request, so the empty default license URL is
    // not used. A new callback and data source are created on each call.
    return new HttpMediaDrmCallback(
      "",
      new DefaultHttpDataSource.Factory()
    ).executeProvisionRequest(uuid, request);
  }
}
