/*
 * Shows a bottom sheet that lists background-music names for the current language, headed by a
 * "nothing" entry, in a RecyclerView with thin grey dividers. Names and paths come from the bean
 * held by NetDataMgr, chosen by the LANGUAGE code in LocalDataMgr, so that bean has to be loaded
 * before the dialog is built. Tapping a row marks it selected in BgmRvAdapter and reports its
 * position and path through OnSelectBgmChanged.change at once. Cancel and finish only dismiss and
 * notify, so the caller decides whether to keep the last reported choice. selectIndex holds the
 * selected position and is applied in initView, or directly by setSelect once the adapter exists.
 */
package com.zy.timetoolsgp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sheldonchen.itemdecorations.decorations.LinearLayoutDivider;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.adapters.BgmRvAdapter;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.DpiUtils;

import java.util.ArrayList;
import java.util.List;

public class ChoiceBgmDialog extends BaseDialogFragment {

    private OnSelectBgmChanged mOnSelectDataChanged;

    public void setOnSelectDataChanged(OnSelectBgmChanged onSelectDataChanged) {
        mOnSelectDataChanged = onSelectDataChanged;
    }

    private BgmRvAdapter lBgmRvAdapter;
    /**
     * Adapter position of the selected row, where 0 is the "nothing" entry and n is the n-th music
     * name.
     */
    private int selectIndex = 0;

    /**
     * Before the dialog is created this only stores the index. Afterwards it also refreshes the
     * whole list so the old selection mark clears.
     */
    public void setSelect(int index) {
        selectIndex = index;
        if (lBgmRvAdapter != null) {
            lBgmRvAdapter.setChoice_id(selectIndex);
            lBgmRvAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_choice_bgm, null);
        mDialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(contentView);
        // Outside taps are ignored, so the dialog closes only through cancel or finish, and both
        // of those notify the listener.
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();  //得到当前窗体
        WindowManager.LayoutParams params = window.getAttributes();  //得到窗口的布局参数
        params.gravity = Gravity.BOTTOM;
        params.width = DpiUtils.getWidth();
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_anim);

        initView();

        return mDialog;
    }

    private void initView() {
        contentView.findViewById(R.id.cancel).setOnClickListener(view -> {
            mDialog.dismiss();
            if (mOnSelectDataChanged != null) mOnSelectDataChanged.cancel();
        });

        contentView.findViewById(R.id.finish).setOnClickListener(view -> {
            mDialog.dismiss();
            if (mOnSelectDataChanged != null) mOnSelectDataChanged.finish();
        });
        RecyclerView bgmRv = contentView.findViewById(R.id.bgm_rv);

        bgmRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        new LinearLayoutDivider.Builder().setDividerThickness(DpiUtils.dipTopx(0.5F)).setDividerColor(ContextCompat.getColor(getContext(), R.color.grey_dadada)).apply(bgmRv);

        List<String> bgmNames = new ArrayList<>();
        // The codes zh, tw, ja and ko each pick their own name list; any other value falls back to
        // the en list.
        switch (LocalDataMgr.getInstance().LANGUAGE) {
            case "zh":
                bgmNames.addAll(NetDataMgr.getInstance().getBacklogBgmBean().getData().getList().getZhcn());
                break;
            case "tw":
                bgmNames.addAll(NetDataMgr.getInstance().getBacklogBgmBean().getData().getList().getZhtw());
                break;
            case "ja":
                bgmNames.addAll(NetDataMgr.getInstance().getBacklogBgmBean().getData().getList().getJa());
                break;
            case "ko":
                bgmNames.addAll(NetDataMgr.getInstance().getBacklogBgmBean().getData().getList().getKo());
                break;
            default:
                bgmNames.addAll(NetDataMgr.getInstance().getBacklogBgmBean().getData().getList().getEn());
                break;

        }
        // Inserting at index 0 moves each fetched name to adapter position index+1.
        bgmNames.add(0, getContext().getString(R.string.nothing));
        lBgmRvAdapter = new BgmRvAdapter(getContext(), bgmNames);
        lBgmRvAdapter.setChoice_id(selectIndex);
        bgmRv.setAdapter(lBgmRvAdapter);
        // Each tap redraws the selection mark with a full data-set refresh and notifies the
        // listener at once, before finish is pressed.
        lBgmRvAdapter.setOnItemClickListener((view, position, item) -> {
            lBgmRvAdapter.setChoice_id(position);
            lBgmRvAdapter.notifyDataSetChanged();
            // Position 0 reports an empty path. For position > 0 the path comes from get_$0() at
            // position-1, so that list must be in the same order as each name list. For example,
            // position 3 shows the third name and reads get_$0().get(2).
            String path = "";
            if (position > 0)
                if (NetDataMgr.getInstance().getBacklogBgmBean() != null)//先判断是否有选择，在判断列表数据是否为空
                    path = NetDataMgr.getInstance().getBacklogBgmBean().getData().getList().get_$0().get(position - 1);
            if (mOnSelectDataChanged != null) mOnSelectDataChanged.change(position, path);
        });
    }

    //---------------------------------------------------------设置回调---------------------------------------------------------
    public interface OnSelectBgmChanged<T> {
        void change(int pos, T item);

        void cancel();

        void finish();
    }
}
