/*
 * Binds the scan_fragment layout's six views under a FrameLayout root: a RecyclerView, a button,
 * two image views and two plain views. inflate creates the layout and passes the root to bind;
 * bind fetches the six children by ID in a fixed order and throws NullPointerException naming the
 * first one it cannot find, so a constructed binding never holds a null view.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sybevo.trittbrett.R;

public final class ScanFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView deviceList;

  @NonNull
  public final ImageView radarImageView;

  /**
   * Declared as plain View, so bind accepts any widget under radar_view and checks only that it
   * exists; sectorView is typed the same way.
   */
  @NonNull
  public final View radarView;

  @NonNull
  public final Button scanButton;

  @NonNull
  public final ImageView sectorImageView;

  @NonNull
  public final View sectorView;

  private ScanFragmentBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView deviceList,
      @NonNull ImageView radarImageView, @NonNull View radarView, @NonNull Button scanButton,
      @NonNull ImageView sectorImageView, @NonNull View sectorView) {
    this.rootView = rootView;
    this.deviceList = deviceList;
    this.radarImageView = radarImageView;
    this.radarView = radarView;
    this.scanButton = scanButton;
    this.sectorImageView = sectorImageView;
    this.sectorView = sectorView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: the root is returned detached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value the FrameLayout itself; a true attachToParent with
    // a null parent fails with NullPointerException at addView.
    View root = inflater.inflate(R.layout.scan_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.device_list;
      // Resolved first, so if device_list is absent the message names it no matter which other
      // views are also missing.
      RecyclerView deviceList = ViewBindings.findChildViewById(rootView, id);
      if (deviceList == null) {
        break missingId;
      }

      id = R.id.radar_imageView;
      ImageView radarImageView = ViewBindings.findChildViewById(rootView, id);
      if (radarImageView == null) {
        break missingId;
      }

      id = R.id.radar_view;
      View radarView = ViewBindings.findChildViewById(rootView, id);
      if (radarView == null) {
        break missingId;
      }

      id = R.id.scan_button;
      Button scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.sector_imageView;
      ImageView sectorImageView = ViewBindings.findChildViewById(rootView, id);
      if (sectorImageView == null) {
        break missingId;
      }

      id = R.id.sector_view;
      View sectorView = ViewBindings.findChildViewById(rootView, id);
      if (sectorView == null) {
        break missingId;
      }

      // Cast to FrameLayout, which throws ClassCastException for any other root type.
      return new ScanFragmentBinding((FrameLayout) rootView, deviceList, radarImageView, radarView,
          scanButton, sectorImageView, sectorView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
