/*
 * Holds typed references to the 37 child views of the dashboard_fragment layout under a
 * ConstraintLayout root, so callers reach the buttons, text views, map and speedometer parts
 * without repeated lookups. Both inflate overloads inflate the layout detached, optionally add it
 * to a parent, and pass the root to bind. bind can also be called on a view inflated elsewhere. It
 * searches for every required view in a fixed order, builds the binding only once all are found,
 * and otherwise throws naming the first missing ID. All fields are final, so a binding never
 * changes after construction.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.sybevo.trittbrett.R;

public final class DashboardFragmentBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which is how callers get the whole dashboard to
   * place into a fragment or parent.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is set once by bind and is never null after a successful bind. Its declared
   * type must match the element in the layout, because the generic lookup result is cast on
   * assignment and a mismatch throws ClassCastException inside bind.
   */
  @NonNull
  public final Button batteryButton;

  @NonNull
  public final ImageView batteryImageView;

  @NonNull
  public final ImageButton bikeButton;

  /**
   * Declared as a plain View, so only base View members such as visibility or alpha are available
   * without a cast.
   */
  @NonNull
  public final View blurView;

  @NonNull
  public final ImageButton cameraButton;

  @NonNull
  public final ImageButton centerHornButton;

  @NonNull
  public final ImageView cockpitImageView;

  @NonNull
  public final LinearLayout dashboardLayout;

  @NonNull
  public final TextView deviceNameTextView;

  @NonNull
  public final Button distanceButton;

  @NonNull
  public final TextView distanceTextView;

  @NonNull
  public final Button energyButton;

  @NonNull
  public final TextView energyTextView;

  @NonNull
  public final ImageButton gaugeButton;

  @NonNull
  public final Button gearButton;

  @NonNull
  public final Button headlightButton;

  @NonNull
  public final ImageButton infoButton;

  @NonNull
  public final ImageButton leftHornButton;

  @NonNull
  public final Button lockButton;

  @NonNull
  public final LinearLayout lockLinearLayout;

  /**
   * Holds the Google Maps view. The binding only keeps the reference, so the owner still has to
   * forward lifecycle calls such as onCreate, onResume and onDestroy to it for the map to work.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final ImageView needleImageView;

  @NonNull
  public final ImageButton recordButton;

  @NonNull
  public final ImageButton rightHornButton;

  @NonNull
  public final TextView rssiTextView;

  @NonNull
  public final Button settingsButton;

  @NonNull
  public final TextView signalLevelTextView;

  @NonNull
  public final LinearLayout speedLinearLayout;

  @NonNull
  public final TextView speedTextView;

  @NonNull
  public final TextView speedUnitTextView;

  /**
   * A ConstraintLayout nested somewhere under the root ConstraintLayout, so it is a different view
   * from the one getRoot returns.
   */
  @NonNull
  public final ConstraintLayout speedometerView;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final Button trackButton;

  @NonNull
  public final LinearLayout trackLinearLayout;

  @NonNull
  public final ImageButton trackListButton;

  @NonNull
  public final ConstraintLayout trackView;

  @NonNull
  public final ImageButton volumeButton;

  /**
   * Private so that instances come only from bind, which guarantees every argument was found. The
   * parameters follow the same order as the fields and as the call in bind, so adding a view means
   * changing all three together.
   */
  private DashboardFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button batteryButton, @NonNull ImageView batteryImageView,
      @NonNull ImageButton bikeButton, @NonNull View blurView, @NonNull ImageButton cameraButton,
      @NonNull ImageButton centerHornButton, @NonNull ImageView cockpitImageView,
      @NonNull LinearLayout dashboardLayout, @NonNull TextView deviceNameTextView,
      @NonNull Button distanceButton, @NonNull TextView distanceTextView,
      @NonNull Button energyButton, @NonNull TextView energyTextView,
      @NonNull ImageButton gaugeButton, @NonNull Button gearButton,
      @NonNull Button headlightButton, @NonNull ImageButton infoButton,
      @NonNull ImageButton leftHornButton, @NonNull Button lockButton,
      @NonNull LinearLayout lockLinearLayout, @NonNull MapView mapView,
      @NonNull ImageView needleImageView, @NonNull ImageButton recordButton,
      @NonNull ImageButton rightHornButton, @NonNull TextView rssiTextView,
      @NonNull Button settingsButton, @NonNull TextView signalLevelTextView,
      @NonNull LinearLayout speedLinearLayout, @NonNull TextView speedTextView,
      @NonNull TextView speedUnitTextView, @NonNull ConstraintLayout speedometerView,
      @NonNull TextView statusTextView, @NonNull Button trackButton,
      @NonNull LinearLayout trackLinearLayout, @NonNull ImageButton trackListButton,
      @NonNull ConstraintLayout trackView, @NonNull ImageButton volumeButton) {
    this.rootView = rootView;
    this.batteryButton = batteryButton;
    this.batteryImageView = batteryImageView;
    this.bikeButton = bikeButton;
    this.blurView = blurView;
    this.cameraButton = cameraButton;
    this.centerHornButton = centerHornButton;
    this.cockpitImageView = cockpitImageView;
    this.dashboardLayout = dashboardLayout;
    this.deviceNameTextView = deviceNameTextView;
    this.distanceButton = distanceButton;
    this.distanceTextView = distanceTextView;
    this.energyButton = energyButton;
    this.energyTextView = energyTextView;
    this.gaugeButton = gaugeButton;
    this.gearButton = gearButton;
    this.headlightButton = headlightButton;
    this.infoButton = infoButton;
    this.leftHornButton = leftHornButton;
    this.lockButton = lockButton;
    this.lockLinearLayout = lockLinearLayout;
    this.mapView = mapView;
    this.needleImageView = needleImageView;
    this.recordButton = recordButton;
    this.rightHornButton = rightHornButton;
    this.rssiTextView = rssiTextView;
    this.settingsButton = settingsButton;
    this.signalLevelTextView = signalLevelTextView;
    this.speedLinearLayout = speedLinearLayout;
    this.speedTextView = speedTextView;
    this.speedUnitTextView = speedUnitTextView;
    this.speedometerView = speedometerView;
    this.statusTextView = statusTextView;
    this.trackButton = trackButton;
    this.trackLinearLayout = trackLinearLayout;
    this.trackListButton = trackListButton;
    this.trackView = trackView;
    this.volumeButton = volumeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build LayoutParams from, so layout_ attributes
    // on the root element are dropped. Use the three-argument overload when those attributes
    // matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is still passed so the root gets LayoutParams from it, while false keeps inflate
    // returning the layout root rather than parent.
    View root = inflater.inflate(R.layout.dashboard_fragment, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, because addView is
      // called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardFragmentBinding bind(@NonNull View rootView) {
    // id always holds the ID of the most recent lookup, so when a break leaves the labeled block,
    // id names the view that was not found.
    int id;
    // Each null lookup breaks to the throw below, and reaching the return means all 37 views were
    // found. Example: if battery_button is present but battery_imageView is absent, the second
    // check breaks with id set to R.id.battery_imageView, and no later view is searched.
    missingId: {
      id = R.id.battery_button;
      // findChildViewById searches the views below rootView, not rootView itself, so a view is
      // found only if it is a descendant of the root.
      Button batteryButton = ViewBindings.findChildViewById(rootView, id);
      if (batteryButton == null) {
        break missingId;
      }

      id = R.id.battery_imageView;
      ImageView batteryImageView = ViewBindings.findChildViewById(rootView, id);
      if (batteryImageView == null) {
        break missingId;
      }

      id = R.id.bike_button;
      ImageButton bikeButton = ViewBindings.findChildViewById(rootView, id);
      if (bikeButton == null) {
        break missingId;
      }

      id = R.id.blur_view;
      View blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.camera_button;
      ImageButton cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.center_horn_button;
      ImageButton centerHornButton = ViewBindings.findChildViewById(rootView, id);
      if (centerHornButton == null) {
        break missingId;
      }

      id = R.id.cockpit_imageView;
      ImageView cockpitImageView = ViewBindings.findChildViewById(rootView, id);
      if (cockpitImageView == null) {
        break missingId;
      }

      id = R.id.dashboard_layout;
      LinearLayout dashboardLayout = ViewBindings.findChildViewById(rootView, id);
      if (dashboardLayout == null) {
        break missingId;
      }

      id = R.id.device_name_textView;
      TextView deviceNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameTextView == null) {
        break missingId;
      }

      id = R.id.distance_button;
      Button distanceButton = ViewBindings.findChildViewById(rootView, id);
      if (distanceButton == null) {
        break missingId;
      }

      id = R.id.distance_textView;
      TextView distanceTextView = ViewBindings.findChildViewById(rootView, id);
      if (distanceTextView == null) {
        break missingId;
      }

      id = R.id.energy_button;
      Button energyButton = ViewBindings.findChildViewById(rootView, id);
      if (energyButton == null) {
        break missingId;
      }

      id = R.id.energy_textView;
      TextView energyTextView = ViewBindings.findChildViewById(rootView, id);
      if (energyTextView == null) {
        break missingId;
      }

      id = R.id.gauge_button;
      ImageButton gaugeButton = ViewBindings.findChildViewById(rootView, id);
      if (gaugeButton == null) {
        break missingId;
      }

      id = R.id.gear_button;
      Button gearButton = ViewBindings.findChildViewById(rootView, id);
      if (gearButton == null) {
        break missingId;
      }

      id = R.id.headlight_button;
      Button headlightButton = ViewBindings.findChildViewById(rootView, id);
      if (headlightButton == null) {
        break missingId;
      }

      id = R.id.info_button;
      ImageButton infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.left_horn_button;
      ImageButton leftHornButton = ViewBindings.findChildViewById(rootView, id);
      if (leftHornButton == null) {
        break missingId;
      }

      id = R.id.lock_button;
      Button lockButton = ViewBindings.findChildViewById(rootView, id);
      if (lockButton == null) {
        break missingId;
      }

      id = R.id.lock_linearLayout;
      LinearLayout lockLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (lockLinearLayout == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.needle_imageView;
      ImageView needleImageView = ViewBindings.findChildViewById(rootView, id);
      if (needleImageView == null) {
        break missingId;
      }

      id = R.id.record_button;
      ImageButton recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.right_horn_button;
      ImageButton rightHornButton = ViewBindings.findChildViewById(rootView, id);
      if (rightHornButton == null) {
        break missingId;
      }

      id = R.id.rssi_textView;
      TextView rssiTextView = ViewBindings.findChildViewById(rootView, id);
      if (rssiTextView == null) {
        break missingId;
      }

      id = R.id.settings_button;
      Button settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.signal_level_textView;
      TextView signalLevelTextView = ViewBindings.findChildViewById(rootView, id);
      if (signalLevelTextView == null) {
        break missingId;
      }

      id = R.id.speed_linearLayout;
      LinearLayout speedLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (speedLinearLayout == null) {
        break missingId;
      }

      id = R.id.speed_textView;
      TextView speedTextView = ViewBindings.findChildViewById(rootView, id);
      if (speedTextView == null) {
        break missingId;
      }

      id = R.id.speed_unit_textView;
      TextView speedUnitTextView = ViewBindings.findChildViewById(rootView, id);
      if (speedUnitTextView == null) {
        break missingId;
      }

      id = R.id.speedometer_view;
      ConstraintLayout speedometerView = ViewBindings.findChildViewById(rootView, id);
      if (speedometerView == null) {
        break missingId;
      }

      id = R.id.status_textView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.track_button;
      Button trackButton = ViewBindings.findChildViewById(rootView, id);
      if (trackButton == null) {
        break missingId;
      }

      id = R.id.track_linearLayout;
      LinearLayout trackLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackLinearLayout == null) {
        break missingId;
      }

      id = R.id.track_list_button;
      ImageButton trackListButton = ViewBindings.findChildViewById(rootView, id);
      if (trackListButton == null) {
        break missingId;
      }

      id = R.id.track_view;
      ConstraintLayout trackView = ViewBindings.findChildViewById(rootView, id);
      if (trackView == null) {
        break missingId;
      }

      // volume_button is the last lookup. If only it is missing, all 36 earlier searches still run
      // before the throw.
      id = R.id.volume_button;
      ImageButton volumeButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeButton == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here. A root of another type that contains every
      // child passes all lookups and then throws ClassCastException on this line.
      return new DashboardFragmentBinding((ConstraintLayout) rootView, batteryButton,
          batteryImageView, bikeButton, blurView, cameraButton, centerHornButton, cockpitImageView,
          dashboardLayout, deviceNameTextView, distanceButton, distanceTextView, energyButton,
          energyTextView, gaugeButton, gearButton, headlightButton, infoButton, leftHornButton,
          lockButton, lockLinearLayout, mapView, needleImageView, recordButton, rightHornButton,
          rssiTextView, settingsButton, signalLevelTextView, speedLinearLayout, speedTextView,
          speedUnitTextView, speedometerView, statusTextView, trackButton, trackLinearLayout,
          trackListButton, trackView, volumeButton);
    }
    // getResourceName turns the numeric ID into its package:type/entry name so the message is
    // readable. It throws Resources.NotFoundException instead if the ID is not known to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws rather than return a partly filled binding, which is what keeps every
    // field of a returned binding non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
