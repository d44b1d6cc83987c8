/*
 * Base for the app's dialogs. It holds the Dialog and inflated view that subclasses create. Its
 * show methods add the fragment with commitAllowingStateLoss and skip the call when the fragment
 * is already added, visible, being removed, or flagged as shown. The isShowed flag is set after a
 * commit and cleared in onDismiss, so a second show before dismissal does nothing. An
 * IllegalStateException from the transaction is caught, and in that case the dialog is not shown.
 */
package com.zy.timetoolsgp.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class BaseDialogFragment extends DialogFragment {
    protected Dialog mDialog;
    protected View contentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowed = false;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // A null or empty tag falls back to the overload that picks a random tag.
        if (TextUtils.isEmpty(tag)) {
            show(manager);
        } else {
            try {
                if (this.isAdded() || this.isVisible() || this.isRemoving() || isShowed) {
                    return;
                }
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                // Allowing state loss lets the dialog be added after the activity has saved its
                // state, where commit() would throw.
                ft.commitAllowingStateLoss();
                // The flag is set right after commit because the transaction runs later and
                // isAdded can still be false; the flag blocks a second show in between.
                isShowed = true;
            } catch (IllegalStateException e) {
            }
        }
    }

    private boolean isShowed = false;

    public void show(FragmentManager manager) {
        try {
            if (this.isAdded() || this.isVisible() || this.isRemoving() || isShowed) {
                return;
            }
            FragmentTransaction ft = manager.beginTransaction();
            // The tag is a random number in [0, 1000) as text, so separate dialogs get distinct
            // tags except in rare collisions.
            ft.add(this, String.valueOf(Math.random() * 1000));
            ft.commitAllowingStateLoss();
            isShowed = true;

        } catch (IllegalStateException e) {
        }
    }

    /**
     * The host activity, null before onAttach and after onDetach.
     */
    public final FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * True only while the host activity is attached and not destroyed.
     */
    protected boolean activityIsNotNull() {
        return getLifecycleActivity() != null && !getLifecycleActivity().isDestroyed();
    }
}
