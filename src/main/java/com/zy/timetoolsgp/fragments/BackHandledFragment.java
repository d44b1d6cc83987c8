/*
 * Base for fragments that take part in back-key handling. On creation it requires the host
 * activity to implement BackHandledInterface and keeps it. On every start it registers itself with
 * that host as the selected fragment. Subclasses supply onBackPressed, which returns whether they
 * handled the press.
 */
package com.zy.timetoolsgp.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zy.timetoolsgp.interfaces.BackHandledInterface;

public abstract class BackHandledFragment extends Fragment {

    protected BackHandledInterface mBackHandledInterface;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failing at creation means onStart can use mBackHandledInterface without a null check.
        if(!(getLifecycleActivity() instanceof BackHandledInterface)){
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        }else{
            this.mBackHandledInterface = (BackHandledInterface)this.getLifecycleActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the fragment started most recently is the one the host
        // holds as selected.
        mBackHandledInterface.setSelectedFragment(this);
    }

    protected abstract boolean onBackPressed();

    /**
     * The host activity, null before onAttach and after onDetach.
     */
    public final FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
