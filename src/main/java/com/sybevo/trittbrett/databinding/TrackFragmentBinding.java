/*
 * Binds the track_fragment layout, whose FrameLayout root holds one RecyclerView, trackList.
 * inflate creates the view tree and passes its root to bind. bind fails with a
 * NullPointerException naming track_list if that child is absent.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sybevo.trittbrett.R;

public final class TrackFragmentBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView trackList;

    /**
     * Only bind reaches this, after trackList has been found.
     */
    private TrackFragmentBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView trackList) {
        this.rootView = rootView;
        this.trackList = trackList;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrackFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TrackFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout root, which bind needs. Attaching
        // to parent happens afterwards and needs a non-null parent.
        View root = inflater.inflate(R.layout.track_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TrackFragmentBinding bind(@NonNull View rootView) {
        // Leaves the block if the required view is missing and reports its ID.
        int id;
        // With only one required view, a break can only carry R.id.track_list into the error
        // message.
        missingId: {
            id = R.id.track_list;
            RecyclerView trackList = ViewBindings.findChildViewById(rootView, id);
            if (trackList == null) {
                break missingId;
            }

            // Fails with ClassCastException if the root element is not a FrameLayout.
            return new TrackFragmentBinding((FrameLayout) rootView, trackList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
