/*
 * Shows a bottom-sheet list of ringtones. Tapping a row saves its index under Ring_id in
 * preferences, plays a preview and moves the highlight. Titles and URIs come from SystemUtils as
 * two lists read by the same index, so they must stay in the same order. The achieve button closes
 * the dialog and stops any preview; because each tap is saved at once, closing keeps the last
 * choice.
 */
package com.zy.timetoolsgp.dialogs;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.adapters.RingListAdapter;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.SystemUtils;

import java.util.ArrayList;

public class ChoiceRingDialog extends BaseDialogFragment {

    ListView mListView;
    ArrayList<String> ringTitleList = new ArrayList<>();
    ArrayList<Uri> ringUriList = new ArrayList<>();
    /**
     * Index into both ringTitleList and ringUriList, restored from preferences with a default of
     * 0, the first ring.
     */
    int ringId = 0;
    RingListAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate so the saved choice and the lists are ready before onCreateDialog
        // builds the adapter.
        ringId = SharedPreferencesUtil.getInt("Ring_id",0);
        ringTitleList = SystemUtils.getRingTitleList();
        ringUriList = SystemUtils.getRingUriList();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_choice_ring, null);
        Dialog dialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = DpiUtils.getWidth();
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.dialog_anim);


        TextView achieveTv = contentView.findViewById(R.id.achieve_tv);
        achieveTv.setOnClickListener(view->{
            dismiss();
            // Stops the preview started by a row tap, so sound does not go on after the dialog
            // closes.
            SystemUtils.stopRing();
        });

        mListView = contentView.findViewById(R.id.ring_ls);
        mAdapter = new RingListAdapter(getContext(), ringTitleList);
        mAdapter.choice_id = ringId;
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            ringId = position;
            // Saved immediately, so no confirmation step is needed for the choice to persist.
            SharedPreferencesUtil.putInt("Ring_id",position);
            // Playback runs 100 ms later on this thread's looper. The lambda reads ringId when it
            // runs, so two taps within that time both play the later row.
            new Handler().postDelayed(()->SystemUtils.playRing(ringUriList.get(ringId),false), 100);
            mAdapter.choice_id = position;
            mAdapter.notifyDataSetChanged();
        });
        return dialog;
    }

}
