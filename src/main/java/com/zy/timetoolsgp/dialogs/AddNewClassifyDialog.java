/*
 * Bottom dialog for creating or editing a category with a name and an icon. The icon grid starts
 * with a slot at index 0 that asks the host, through AddNewClassifyAction, to pick a picture,
 * followed by twenty built-in heads. Picking a head stores its name string as the bean's icon
 * path, while a picture from the host arrives through setClassify_mipmap_path. Whether save adds
 * or updates depends on isNewBean, derived in onCreate from the bean id being -1. Dismissing for
 * any reason notifies the host through the same callback interface.
 */
package com.zy.timetoolsgp.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sheldonchen.itemdecorations.decorations.GridLayoutDivider;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.adapters.WidgetBgRvAdapter;
import com.zy.timetoolsgp.beans.ClassifyBean;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.manager.ClassifyMgr;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.ToastUtils;

import java.util.Arrays;
import java.util.List;

public class AddNewClassifyDialog extends BaseDialogFragment {
    private EditText tittleEt;
    private RecyclerView classifyHeadRv;
    /**
     * The bean being built or edited; save writes the typed name into it and hands it, or its name
     * and icon path, to ClassifyMgr.
     */
    private ClassifyBean mClassifyBean=null;

    /**
     * True when the bean has id -1; set in onCreate, so it only holds a meaningful value once the
     * fragment is created.
     */
    boolean isNewBean=true;

    public static AddNewClassifyDialog getInstance(){
        return new AddNewClassifyDialog();
    }

    public static AddNewClassifyDialog getInstance(ClassifyBean classifyBean){
        return new AddNewClassifyDialog(classifyBean);
    }

    /**
     * The no-argument form starts from a new ClassifyBean, whose id decides in onCreate whether
     * this counts as a new category.
     */
    public AddNewClassifyDialog(){
        mClassifyBean=new ClassifyBean();
    }

    /**
     * The edit form keeps the passed bean itself, so the name and icon changes made in save land
     * on that same object.
     */
    public AddNewClassifyDialog(ClassifyBean classifyBean){
        mClassifyBean=classifyBean;
    }

    private AddNewClassifyAction mAddNewClassifyAction;

    /**
     * Host callbacks: choiceSystemPic fires when grid slot 0 is tapped, and dismiss fires from
     * onDismiss.
     */
    public interface AddNewClassifyAction{
        void choiceSystemPic();
        /**当弹窗被取消时回调此方法*/
        void dismiss();
    }

    public void setAddNewClassifyAction(AddNewClassifyAction mAddNewClassifyAction) {
        this.mAddNewClassifyAction = mAddNewClassifyAction;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNewBean= mClassifyBean.getId() == -1;
    }

    /**
     * Lets the host set the icon path after choiceSystemPic; save checks only that this path is
     * non-empty.
     */
    public void setClassify_mipmap_path(String path){
        mClassifyBean.setClassify_ico_path(path);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        contentView= LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_classify,null);
        mDialog=new Dialog(getContext(),R.style.AddClockDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity= Gravity.BOTTOM;
        params.width= DpiUtils.getWidth();
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_anim);
        initView();
        return mDialog;
    }

    private void initView(){
        contentView.findViewById(R.id.cancel_tv).setOnClickListener(v -> mDialog.dismiss());
        contentView.findViewById(R.id.add_iv).setOnClickListener(v -> save());
        tittleEt=contentView.findViewById(R.id.tittle_et);
        classifyHeadRv=contentView.findViewById(R.id.classify_head_rv);
        // Five columns; the item size below divides the remaining width by the same five.
        classifyHeadRv.setLayoutManager(new GridLayoutManager(getContext(),5));
        new GridLayoutDivider
                .Builder()
                .setSideDividerThickness(DpiUtils.dipTopx(10))
                .setDividerThickness(DpiUtils.dipTopx(10))
                .drawBottomEdgeDivider(true)
                .apply(classifyHeadRv);
        // Screen width minus 70dp, split into five equal cells; a 1080px screen at 3x density
        // gives (1080 - 210) / 5 = 174px per cell.
        int itemSize=(DpiUtils.getWidth()-DpiUtils.dipTopx(70))/5;
        // Index 0 holds 0 as the entry for the picture-choice slot, so grid index i shows head i
        // and maps to entry i - 1 of classify_mipmap_path below.
        List<Integer> datas=Arrays.asList(0,
                R.mipmap.head_1,
                R.mipmap.head_2,
                R.mipmap.head_3,
                R.mipmap.head_4,
                R.mipmap.head_5,
                R.mipmap.head_6,
                R.mipmap.head_7,
                R.mipmap.head_8,
                R.mipmap.head_9,
                R.mipmap.head_10,
                R.mipmap.head_11,
                R.mipmap.head_12,
                R.mipmap.head_13,
                R.mipmap.head_14,
                R.mipmap.head_15,
                R.mipmap.head_16,
                R.mipmap.head_17,
                R.mipmap.head_18,
                R.mipmap.head_19,
                R.mipmap.head_20
        );
        // Stored icon path strings, one per head, offset by one from the grid list because there
        // is no entry for slot 0.
        List<String> classify_mipmap_path= Arrays.asList(
                "R.mipmap.head_1",
                "R.mipmap.head_2",
                "R.mipmap.head_3",
                "R.mipmap.head_4",
                "R.mipmap.head_5",
                "R.mipmap.head_6",
                "R.mipmap.head_7",
                "R.mipmap.head_8",
                "R.mipmap.head_9",
                "R.mipmap.head_10",
                "R.mipmap.head_11",
                "R.mipmap.head_12",
                "R.mipmap.head_13",
                "R.mipmap.head_14",
                "R.mipmap.head_15",
                "R.mipmap.head_16",
                "R.mipmap.head_17",
                "R.mipmap.head_18",
                "R.mipmap.head_19",
                "R.mipmap.head_20"
        );
        WidgetBgRvAdapter adapter=new WidgetBgRvAdapter(getContext(),datas,itemSize);
        adapter.setOnItemClickListener((v, id, res) -> {
            adapter.setSelect_id(id);
            // Slot 0 keeps the current icon path and leaves it to the host to call
            // setClassify_mipmap_path; any other slot stores the matching string, so grid index 3
            // stores entry 2, "R.mipmap.head_3".
            if(id==0){
                if(mAddNewClassifyAction!=null){
                    mAddNewClassifyAction.choiceSystemPic();
                }
            }else{
                mClassifyBean.setClassify_ico_path(classify_mipmap_path.get(id-1));
            }
            // A full refresh, so the previously selected cell is redrawn as unselected.
            adapter.notifyDataSetChanged();
        });
        if(!isNewBean){
            tittleEt.setText(mClassifyBean.getName());
            // indexOf returns -1 for a path not in the list, such as one set through
            // setClassify_mipmap_path, giving selection 0, the picture slot; a head at list index
            // 4 gives selection 5.
            adapter.setSelect_id(classify_mipmap_path.indexOf(mClassifyBean.getClassify_ico_path())+1);
        }else{
            adapter.setSelect_id(0);
        }
        classifyHeadRv.setAdapter(adapter);
    }

    private void save(){
        mClassifyBean.setName(tittleEt.getText().toString());
        if(TextUtils.isEmpty(mClassifyBean.getName())){
            ToastUtils.showToast(getString(R.string.toast_input_classify_name));
            return;
        }
        // The name is checked first and then the icon, so only one toast shows at a time; the
        // typed name stays on the bean even when the save is refused.
        if(TextUtils.isEmpty(mClassifyBean.getClassify_ico_path())){
            ToastUtils.showToast(getString(R.string.toast_choice_classify_pic));
            return;
        }
        if (isNewBean) {
            // New categories are added from the name and icon path only, while edits pass the
            // whole bean, including its id.
            ClassifyMgr.getInstance().addClassify(mClassifyBean.getName(), mClassifyBean.getClassify_ico_path());
        }else{
            ClassifyMgr.getInstance().updateClassify(mClassifyBean);
        }
        mDialog.dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // This runs for the cancel button, a touch outside and a successful save alike, so the
        // host's dismiss callback does not mean the dialog was cancelled.
        super.onDismiss(dialog);
        if(mAddNewClassifyAction!=null)
            mAddNewClassifyAction.dismiss();
    }

}
