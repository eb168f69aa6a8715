/*
 * Binds the track_detail_fragment layout: a FrameLayout root holding a MapView, a GridView and
 * three TextViews. Both inflate overloads inflate the layout and then hand the root to bind. bind
 * looks up the five children by ID and builds the binding only when all of them are present. A
 * missing child ends in a NullPointerException naming its ID.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.sybevo.trittbrett.R;

public final class TrackDetailFragmentBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final MapView detailMapView;

    @NonNull
    public final GridView photoGridView;

    @NonNull
    public final TextView trackDistanceTextView;

    @NonNull
    public final TextView trackDurationTextView;

    @NonNull
    public final TextView trackSpeedTextView;

    /**
     * Reached only from bind, so all five views are non-null when stored.
     */
    private TrackDetailFragmentBinding(@NonNull FrameLayout rootView,
            @NonNull MapView detailMapView, @NonNull GridView photoGridView,
            @NonNull TextView trackDistanceTextView, @NonNull TextView trackDurationTextView,
            @NonNull TextView trackSpeedTextView) {
        this.rootView = rootView;
        this.detailMapView = detailMapView;
        this.photoGridView = photoGridView;
        this.trackDistanceTextView = trackDistanceTextView;
        this.trackDurationTextView = trackDurationTextView;
        this.trackSpeedTextView = trackSpeedTextView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrackDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): the root is created detached and without a
        // parent's layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TrackDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false, so bind receives the layout root itself rather than the
        // parent; attaching is done separately below.
        View root = inflater.inflate(R.layout.track_detail_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TrackDetailFragmentBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing and reports its ID.
        int id;
        // Lookups run map, grid, then the three text views. The first null breaks out with id
        // still set to that view's ID, so later views are not checked.
        missingId: {
            id = R.id.detail_mapView;
            MapView detailMapView = ViewBindings.findChildViewById(rootView, id);
            if (detailMapView == null) {
                break missingId;
            }

            id = R.id.photo_gridView;
            GridView photoGridView = ViewBindings.findChildViewById(rootView, id);
            if (photoGridView == null) {
                break missingId;
            }

            id = R.id.track_distance_textView;
            TextView trackDistanceTextView = ViewBindings.findChildViewById(rootView, id);
            if (trackDistanceTextView == null) {
                break missingId;
            }

            id = R.id.track_duration_textView;
            TextView trackDurationTextView = ViewBindings.findChildViewById(rootView, id);
            if (trackDurationTextView == null) {
                break missingId;
            }

            id = R.id.track_speed_textView;
            TextView trackSpeedTextView = ViewBindings.findChildViewById(rootView, id);
            if (trackSpeedTextView == null) {
                break missingId;
            }

            // Requires the layout's root element to be a FrameLayout.
            return new TrackDetailFragmentBinding((FrameLayout) rootView, detailMapView,
                    photoGridView, trackDistanceTextView, trackDurationTextView, trackSpeedTextView);
        }
        // Only reached through a break, so id names the view that was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
