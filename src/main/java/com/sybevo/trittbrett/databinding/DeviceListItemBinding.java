/*
 * Binds a device_list_item row, a LinearLayout root holding three text views and a divider view,
 * to typed final fields. A row is created through either inflate overload or by calling bind on an
 * existing root. bind either returns a binding with every field set or throws naming the first
 * view it could not find.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sybevo.trittbrett.R;

public final class DeviceListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView connectTextView;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView deviceRssi;

  /**
   * Typed as a plain View, so only base View properties are available without a cast.
   */
  @NonNull
  public final View verticalDivider;

  private DeviceListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView connectTextView,
      @NonNull TextView deviceName, @NonNull TextView deviceRssi, @NonNull View verticalDivider) {
    this.rootView = rootView;
    this.connectTextView = connectTextView;
    this.deviceName = deviceName;
    this.deviceRssi = deviceRssi;
    this.verticalDivider = verticalDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout_ attributes on the row's root element are dropped, because
    // the inflater has no parent to build LayoutParams from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's LayoutParams, while false makes inflate
    // return the row root. Attaching happens only on request, and parent must then be non-null.
    View root = inflater.inflate(R.layout.device_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceListItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first null breaks to the throw with id naming that view.
    // For example, a missing device_rssi stops the search before vertical_divider is looked for.
    missingId: {
      id = R.id.connect_textView;
      TextView connectTextView = ViewBindings.findChildViewById(rootView, id);
      if (connectTextView == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.device_rssi;
      TextView deviceRssi = ViewBindings.findChildViewById(rootView, id);
      if (deviceRssi == null) {
        break missingId;
      }

      id = R.id.vertical_divider;
      View verticalDivider = ViewBindings.findChildViewById(rootView, id);
      if (verticalDivider == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four lookups succeed, so a wrong root type
      // surfaces here as ClassCastException.
      return new DeviceListItemBinding((LinearLayout) rootView, connectTextView, deviceName,
          deviceRssi, verticalDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
