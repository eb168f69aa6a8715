/*
 * Holds typed references to the root FrameLayout of the settings_fragment layout and ten of its
 * child views: three SwitchCompat toggles and seven LinearLayout rows. Both inflate overloads
 * create the view tree and end in bind. Callers can also pass an existing tree straight to bind.
 * bind resolves every child by resource ID before calling the private constructor, so an instance
 * exists only when all ten views were found; otherwise it throws. The fields are public and final,
 * so callers read the views directly from the binding.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sybevo.trittbrett.R;

public final class SettingsFragmentBinding implements ViewBinding {
    /**
     * Root of the inflated layout, kept private and reached only through getRoot, which returns it
     * as the concrete FrameLayout type.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final SwitchCompat codeSwitch;

    @NonNull
    public final LinearLayout fwUpdate;

    @NonNull
    public final LinearLayout hornRecorder;

    @NonNull
    public final LinearLayout lockCode;

    @NonNull
    public final LinearLayout motorSound;

    @NonNull
    public final LinearLayout selfCheck;

    @NonNull
    public final LinearLayout speedUnit;

    @NonNull
    public final LinearLayout startMode;

    @NonNull
    public final SwitchCompat startModeSwitch;

    @NonNull
    public final SwitchCompat unitSwitch;

    private SettingsFragmentBinding(@NonNull FrameLayout rootView, @NonNull SwitchCompat codeSwitch,
            @NonNull LinearLayout fwUpdate, @NonNull LinearLayout hornRecorder,
            @NonNull LinearLayout lockCode, @NonNull LinearLayout motorSound,
            @NonNull LinearLayout selfCheck, @NonNull LinearLayout speedUnit,
            @NonNull LinearLayout startMode, @NonNull SwitchCompat startModeSwitch,
            @NonNull SwitchCompat unitSwitch) {
        this.rootView = rootView;
        this.codeSwitch = codeSwitch;
        this.fwUpdate = fwUpdate;
        this.hornRecorder = hornRecorder;
        this.lockCode = lockCode;
        this.motorSound = motorSound;
        this.selfCheck = selfCheck;
        this.speedUnit = speedUnit;
        this.startMode = startMode;
        this.startModeSwitch = startModeSwitch;
        this.unitSwitch = unitSwitch;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout params and attachment is false here, so addView
        // below adds the view only when attachToParent is true; parent must then be non-null.
        View root = inflater.inflate(R.layout.settings_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsFragmentBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing and reports its ID.
        int id;
        // Each lookup sets id first, so on a break the variable still holds the ID that failed.
        // The checks run in this order, so if fw_update and lock_code are both absent, the message
        // names fw_update.
        missingId: {
            id = R.id.code_switch;
            SwitchCompat codeSwitch = ViewBindings.findChildViewById(rootView, id);
            if (codeSwitch == null) {
                break missingId;
            }

            id = R.id.fw_update;
            LinearLayout fwUpdate = ViewBindings.findChildViewById(rootView, id);
            if (fwUpdate == null) {
                break missingId;
            }

            id = R.id.horn_recorder;
            LinearLayout hornRecorder = ViewBindings.findChildViewById(rootView, id);
            if (hornRecorder == null) {
                break missingId;
            }

            id = R.id.lock_code;
            LinearLayout lockCode = ViewBindings.findChildViewById(rootView, id);
            if (lockCode == null) {
                break missingId;
            }

            id = R.id.motor_sound;
            LinearLayout motorSound = ViewBindings.findChildViewById(rootView, id);
            if (motorSound == null) {
                break missingId;
            }

            id = R.id.self_check;
            LinearLayout selfCheck = ViewBindings.findChildViewById(rootView, id);
            if (selfCheck == null) {
                break missingId;
            }

            id = R.id.speed_unit;
            LinearLayout speedUnit = ViewBindings.findChildViewById(rootView, id);
            if (speedUnit == null) {
                break missingId;
            }

            id = R.id.start_mode;
            LinearLayout startMode = ViewBindings.findChildViewById(rootView, id);
            if (startMode == null) {
                break missingId;
            }

            id = R.id.start_mode_switch;
            SwitchCompat startModeSwitch = ViewBindings.findChildViewById(rootView, id);
            if (startModeSwitch == null) {
                break missingId;
            }

            id = R.id.unit_switch;
            SwitchCompat unitSwitch = ViewBindings.findChildViewById(rootView, id);
            if (unitSwitch == null) {
                break missingId;
            }

            // The cast assumes the layout's root element is a FrameLayout; any other root type
            // fails here with a ClassCastException.
            return new SettingsFragmentBinding((FrameLayout) rootView, codeSwitch, fwUpdate,
                    hornRecorder, lockCode, motorSound, selfCheck, speedUnit, startMode,
                    startModeSwitch, unitSwitch);
        }
        // getResourceName gives the full package:type/entry name, so the message ends in id/
        // followed by the missing entry, such as id/code_switch.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
