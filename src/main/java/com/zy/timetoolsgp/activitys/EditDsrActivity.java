/*
 * Creates a new DjsInfo entry, or edits one passed in the intent under "djs_info", by binding a
 * title field, date and time pickers, repeat, remind and picture choosers, a category strip and a
 * top switch to editInfo, while oldInfo keeps the values from opening time for the unsaved-changes
 * check. The save button is gated in onClick by LocalDataMgr.Add_Event_Number. It may call saveDjs
 * at once, first ask to ignore battery optimisation and finish in doSomethingOnResume, or walk
 * calendar, notification and overlay permission steps that end in saveDjs. saveDjs may first show
 * an interstitial ad and re-enter itself when it ends, then writes a field map through DjsMg.
 * After a 500 ms delay it reloads the data, sets the top id, opens DetailActivity or sets result
 * 200, posts MessageEvent(10) and finishes. Back presses go through checkEdited and an ExitDialog
 * unless isBack is already set.
 */
package com.zy.timetoolsgp.activitys;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.sheldonchen.itemdecorations.decorations.LinearLayoutDivider;
import com.zy.timetoolsgp.Constants;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.adapters.ClassifyRvAdapter;
import com.zy.timetoolsgp.applovin.AppLovinAdUtil;
import com.zy.timetoolsgp.beans.ClassifyBean;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.beans.WidgetModelBean;
import com.zy.timetoolsgp.dialogs.AddNewClassifyDialog;
import com.zy.timetoolsgp.dialogs.ChoiceDateDialog;
import com.zy.timetoolsgp.dialogs.ChoicePicDialog;
import com.zy.timetoolsgp.dialogs.ChoiceRemindDialog;
import com.zy.timetoolsgp.dialogs.ChoiceRepeatDialog;
import com.zy.timetoolsgp.dialogs.ExitDialog;
import com.zy.timetoolsgp.dialogs.PermissionDialog;
import com.zy.timetoolsgp.interfaces.FullVideoListener;
import com.zy.timetoolsgp.manager.ClassifyMgr;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.manager.WidgetMgr;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.util.ToastUtils;
import com.zy.timetoolsgp.util.ViewUtils;
import com.zy.timetoolsgp.viewHolder.CustomBarViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * One onClick switch handles every row, the bar buttons and the delete button by view id; the
 * remaining overrides are hooks that BaseActivity calls during the activity's lifetime and when
 * events or picked images arrive.
 */
public class EditDsrActivity extends BaseActivity implements View.OnClickListener{
    public static final int CHOICE_PHOTO_RESULT_CODE = 1000;
    public static final int RESIZE_PHOTO_RESULT_CODE = 1001;
    public static final int RESULT_PHOTO_RESULT_CODE = 1002;

    CustomBarViewHolder mBarViewHold;
    EditText titleEt;
    ImageView picIv;
    TextView dateTv,timeTv,repeatTv,remindTv,picTv,deleteTv;
    RecyclerView classifyRv;
    SwitchCompat topSwitch;

    private DjsInfo oldInfo;//编辑前的信息
    private DjsInfo editInfo;//编辑后的信息
    /**
     * Read once from LocalDataMgr.ShowItAdWhenSave at create time. It is cleared both here and in
     * LocalDataMgr after the ad ends, so only the first save attempt shows an ad.
     */
    boolean showAdWhenSave = false;//保存的时候显示广告
    private boolean isNew = true;//是否为新建的倒数日
    /**
     * Once true, onBackPressed skips the edit check and the exit dialog and closes straight away;
     * set after a save, a delete or a confirmed discard.
     */
    private boolean isBack = false;//是否保存退出
    /**
     * Set just before the battery-optimisation request leaves the screen; doSomethingOnResume sees
     * it on return and retries the save one time.
     */
    private boolean isShowRunBackgroundDialog=false;//是否显示允许后台运行的框框
    /**
     * Any value other than 1 or 2 finishes the activity after saving without opening a page or
     * setting a result.
     */
    private int completeGotoPage = 1;//完成后跳转的页面 1 跳转详情 2 设置结果返回

    private ClassifyRvAdapter mClassifyRvAdapter = null;
    /**
     * Index 0 always holds a placeholder with id -1 and label "+", and real categories start at
     * index 1, so adapter positions and list indexes match.
     */
    private ArrayList<ClassifyBean> mClassifyBeans = new ArrayList<>();

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_edit);
        setStatusViewColorId(R.color.bg);
    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void doSomethingOnCreate() {
        FirebaseEventUtils.sendEvent("into_edit_dsr");
        showAdWhenSave = LocalDataMgr.getInstance().ShowItAdWhenSave;
        Intent intent = getIntent();
        completeGotoPage = intent.getIntExtra("CompleteGotoPageAddDsr", 1);
        editInfo = (DjsInfo) intent.getSerializableExtra("djs_info");
        // No entry in the intent means a new entry: both copies start as fresh DjsInfo objects and
        // isNew stays true.
        if (editInfo == null) {
            oldInfo = new DjsInfo();
            editInfo = new DjsInfo();
        }else{
            // The snapshot copies fields and array elements one by one instead of sharing
            // editInfo's arrays, so later date edits on editInfo can't change oldInfo and
            // checkEdited can still see them.
            oldInfo = new DjsInfo();
            oldInfo.title = editInfo.title;
            oldInfo.start_date[0] = editInfo.start_date[0];
            oldInfo.start_date[1] = editInfo.start_date[1];
            oldInfo.start_date[2] = editInfo.start_date[2];
            oldInfo.target_date[0] = editInfo.target_date[0];
            oldInfo.target_date[1] = editInfo.target_date[1];
            oldInfo.target_date[2] = editInfo.target_date[2];
            oldInfo.remindType = editInfo.remindType;
            oldInfo.repeatType = editInfo.repeatType;
            oldInfo.isTop = editInfo.isTop;
            oldInfo.path = editInfo.path;
            oldInfo.detail_bg_id = editInfo.detail_bg_id;
            oldInfo.mipmap_id = editInfo.mipmap_id;
            // isNew decides whether saveDjs adds or refreshes, whether the delete button shows,
            // and how the top id and the "curr" page index are found after saving.
            isNew = false;
        }

        //标题
        View view = findViewById(R.id.title_bar_layout);
        mBarViewHold = new CustomBarViewHolder(view);
        mBarViewHold.titleTv.setText(R.string.add_event);
        mBarViewHold.leftIv.setVisibility(View.VISIBLE);
        mBarViewHold.rightTv.setVisibility(View.VISIBLE);
        mBarViewHold.rightTv.setText(R.string.save);
        mBarViewHold.rightTv.setTextColor(ContextCompat.getColor(this,R.color.white));
        mBarViewHold.rightTv.setBackgroundResource(R.drawable.save_bg);
        // Padding of the save label is 10 dp left and right and 2 dp top and bottom, converted to
        // pixels for this screen.
        int px = DpiUtils.dipTopx(2);
        int px2 = DpiUtils.dipTopx(10);
        mBarViewHold.rightTv.setPadding(px2,px,px2,px);
        mBarViewHold.leftIv.setOnClickListener(this);
        mBarViewHold.rightTv.setOnClickListener(this);
        mBarViewHold.bar.setBackgroundResource(R.color.bg);

        classifyRv = findViewById(R.id.classify_rv);
        classifyRv.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
        // Adds a 10 dp gap between the horizontally laid out category chips.
        new LinearLayoutDivider.Builder().setOrientation(LinearLayoutManager.HORIZONTAL).setDividerThickness(DpiUtils.dipTopx(10)).apply(classifyRv);

        //刷新分类类别
        mClassifyBeans.clear();
        // The placeholder is re-inserted at position 0 every time the list is rebuilt, here and in
        // eventBusCall, because a click on position 0 opens the add-category dialog.
        mClassifyBeans.add(new ClassifyBean(-1, "+", ""));
        mClassifyBeans.addAll(ClassifyMgr.getInstance().getClassifyBeans());
        mClassifyRvAdapter = new ClassifyRvAdapter(mContext,mClassifyBeans, R.layout.item_classify_rv);

        int selectPosition;
        // New entry: position 1, the first real category, is the default, and the loop looks for
        // LocalDataMgr.SHOW_CLASSIFY_ID while skipping the placeholder. Example: list [+, A(3),
        // B(7)] with SHOW_CLASSIFY_ID 7 gives position 2 and classify_id 7; with no match,
        // position 1 gives classify_id 3.
        if (isNew) {
            selectPosition = 1;
            for (ClassifyBean classifyBean : mClassifyBeans) {
                if (classifyBean.getId() != -1) {
                    if (classifyBean.getId() == LocalDataMgr.getInstance().SHOW_CLASSIFY_ID) {
                        selectPosition = mClassifyBeans.indexOf(classifyBean);
                        break;
                    }
                }
            }
            if (mClassifyBeans.size() > selectPosition) {
                editInfo.classify_id = mClassifyBeans.get(selectPosition).getId();
            }else{
                selectPosition = 0;
                editInfo.classify_id = 1;
            }
        }else{
            // Editing: the stored classify_id is looked up. With no match, position 1 is
            // highlighted while editInfo.classify_id keeps its stored value.
            selectPosition = 1;
            for (ClassifyBean classifyBean : mClassifyBeans) {
                if(classifyBean.getId() == editInfo.classify_id){
                    selectPosition = mClassifyBeans.indexOf(classifyBean);
                    break;
                }
            }
        }
        // setSelector_id receives a list position, not a category id; the item click handler
        // passes positions in the same way.
        mClassifyRvAdapter.setSelector_id(selectPosition);
        mClassifyRvAdapter.setOnItemClickListener((view1, position, classifyBean) ->{
            if (position == 0) {
                // The dialog is kept in a field so that hadChoiceSystemPic sends a picked image to
                // this dialog instead of to the entry's picture; its dismiss callback clears the
                // field to restore normal routing.
                mAddNewClassifyDialog = AddNewClassifyDialog.getInstance();
                mAddNewClassifyDialog.setAddNewClassifyAction(new AddNewClassifyDialog.AddNewClassifyAction() {
                    @Override
                    public void choiceSystemPic() {
                        gotoChoiceSystemPic();
                    }

                    @Override
                    public void dismiss() {
                        mAddNewClassifyDialog = null;
                    }
                });
                mAddNewClassifyDialog.show(getSupportFragmentManager());
            }else{
                // Choosing a real category stores its id and redraws the whole list so the
                // highlight moves.
                editInfo.classify_id = classifyBean.getId();
                mClassifyRvAdapter.setSelector_id(position);
                mClassifyRvAdapter.notifyDataSetChanged();
            }
        });
        classifyRv.setAdapter(mClassifyRvAdapter);
        // Scrolls the horizontal strip so the selected chip is visible on open.
        classifyRv.scrollToPosition(selectPosition);

        //标题EditText
        titleEt = findViewById(R.id.djs_title_et);
        titleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Over the limit measured by AppUtils.getLength, the last character is dropped.
                // setText runs this watcher again, so a long paste is trimmed one character per
                // pass until it fits, with a toast on each pass.
                if(AppUtils.getLength(s.toString())>15){
                    ToastUtils.showToast(getString(R.string.out_max_length));
                    String newStr = s.toString().substring(0,s.length()-1);
                    titleEt.setText(newStr);
                }else{
                    // setText moves the cursor to the start, so the pass that accepts the text
                    // puts it back at the end; only an accepted text reaches editInfo.title.
                    titleEt.setSelection(s.length());
                    editInfo.title = s.toString();
                }
            }
        });

        //日期点击事件
        findViewById(R.id.djs_date_rl).setOnClickListener(this);
        //时间点击事件
        findViewById(R.id.djs_time_rl).setOnClickListener(this);
        //重复设置
        findViewById(R.id.djs_repeat_rl).setOnClickListener(this);
        //提醒设置
        findViewById(R.id.djs_remind_rl).setOnClickListener(this);
        //图片点击
        findViewById(R.id.djs_pic_rl).setOnClickListener(this);
        dateTv = findViewById(R.id.date_tv);
        timeTv = findViewById(R.id.time_tv);
        repeatTv = findViewById(R.id.repeat_tv);
        remindTv = findViewById(R.id.remind_tv);
        picTv = findViewById(R.id.pic_tv);
        picIv = findViewById(R.id.pic_iv);
        topSwitch = findViewById(R.id.top_switch);

        //置顶开关事件
        topSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Keeps editInfo.isTop in step with the switch; saveDjs reads the switch again anyway
            // before writing.
            editInfo.isTop = isChecked;
            FirebaseEventUtils.sendEvent("click_dsr_edit_top");
        });

        //初始化新添加的倒数时
        if (isNew) {
            // A new entry starts on today for both start and target date, and the same values go
            // into oldInfo so an untouched date doesn't count as an edit.
            int[] numberToadyDate = TimeUtils.getNumberToadyDate();
            //设置默认时间为当天时间
            editInfo.start_date[0] = numberToadyDate[0];
            editInfo.start_date[1] = numberToadyDate[1];
            editInfo.start_date[2] = numberToadyDate[2];
            editInfo.target_date[0] = numberToadyDate[0];
            editInfo.target_date[1] = numberToadyDate[1];
            editInfo.target_date[2] = numberToadyDate[2];
            oldInfo.start_date[0] = editInfo.start_date[0];
            oldInfo.start_date[1] = editInfo.start_date[1];
            oldInfo.start_date[2] = editInfo.start_date[2];
            oldInfo.target_date[0] = editInfo.target_date[0];
            oldInfo.target_date[1] = editInfo.target_date[1];
            oldInfo.target_date[2] = editInfo.target_date[2];
        }else{
            // setText triggers the title watcher, which writes the same title back into editInfo.
            titleEt.setText(editInfo.title);
            // The switch reflects whether this entry is the current top id, not the stored isTop.
            // The snapshot and editInfo take the switch state, so opening is no edit.
            topSwitch.setChecked(editInfo.id == DjsMg.getTopId());
            oldInfo.isTop = editInfo.isTop = topSwitch.isChecked();
        }

        //根据信息设置标签
        setRemindType();
        setRepeatType();
        setImg();
        //设置日期字符串
        dateTv.setText(TimeUtils.getDsrDateString(mContext, editInfo.start_date[0],editInfo.start_date[1],editInfo.start_date[2]));
        timeTv.setText(TimeUtils.getClockString(editInfo.choice_time[0], editInfo.choice_time[1]));

        //删除事件按钮
        deleteTv = findViewById(R.id.delete);
        // Delete is offered only for an existing entry, which has an id for DjsMg.deleteInfoById.
        deleteTv.setVisibility(isNew?View.GONE:View.VISIBLE);
        deleteTv.setOnClickListener(this);
    }

    @Override
    public void doSomethingOnResume() {
        // The flag is cleared before saving so later resumes don't save again. The save runs
        // whether or not background running was actually allowed.
        if (isShowRunBackgroundDialog) {
            isShowRunBackgroundDialog = false;
            saveDjs();
        }
    }

    /**
     * Writes editInfo through DjsMg, then, after a delay, updates the top entry, navigates and
     * finishes. It is re-entered from the ad callback, eventBusCall, the permission chain,
     * onActivityResult and doSomethingOnResume.
     */
    private void saveDjs() {
        // Adding is refused while the list holds 99 entries; editing an existing entry adds none.
        if (isNew && DjsMg.getDjsList(false).size() == 99) {
            ToastUtils.showLongToast(mContext.getString(R.string.toast_cant_add_dsr));
            return;
        }
        // With an ad pending, this pass only starts the ad and returns. saveAndExit lets event 815
        // resume the save, and end() clears the flag and calls saveDjs again, which then skips
        // this branch.
        if (showAdWhenSave) {
            saveAndExit = true;
            AppLovinAdUtil.getInstance().showInterstitialAd(this, new FullVideoListener() {
                @Override
                public void show() {

                }

                @Override
                public void end() {
                    showAdWhenSave = false;
                    LocalDataMgr.getInstance().ShowItAdWhenSave = false;
                    saveDjs();
                }
            }, true);
            return;
        }

        // Title and top state are read from the views again rather than trusting only the
        // listeners.
        editInfo.title = titleEt.getText().toString();
        editInfo.isTop = topSwitch.isChecked();
        // An empty title is saved as the some_day string, and editInfo takes that value too, so
        // the top-entry match below compares the saved title.
        if (TextUtils.isEmpty(editInfo.title)) {
            editInfo.title = getString(R.string.some_day);
        }
        LogUtil.d("倒计时信息：" + editInfo.toString());

        // Keys map the entry to stored columns: start_date goes under year, month and date,
        // target_date under the repeat* keys, today's date under widget_*, and isTop as 1 or 0.
        Map<String,Object> infoMap = new HashMap<>();
        infoMap.put("title",editInfo.title);//标题
        infoMap.put("year",editInfo.start_date[0]);//日期
        infoMap.put("month",editInfo.start_date[1]);
        infoMap.put("date",editInfo.start_date[2]);
        infoMap.put("hour",editInfo.choice_time[0]);//时
        infoMap.put("min",editInfo.choice_time[1]);//分
        infoMap.put("repeatYear",editInfo.target_date[0]);//目标日
        infoMap.put("repeatMonth",editInfo.target_date[1]);
        infoMap.put("repeatDate",editInfo.target_date[2]);
        int[] numberToadyDate = TimeUtils.getNumberToadyDate();
        infoMap.put("widget_year",numberToadyDate[0]);//今天日期
        infoMap.put("widget_month",numberToadyDate[1]);
        infoMap.put("widget_date",numberToadyDate[2]);
        infoMap.put("remindType",editInfo.remindType);//提醒类型
        infoMap.put("repeatType",editInfo.repeatType);//重复
        infoMap.put("isTop",editInfo.isTop?1:0);//是否置顶
        infoMap.put("lastAlertTime",editInfo.lastAlertTime);//最后一次提醒时间
        infoMap.put("defaultColor",editInfo.defaultColor);

        infoMap.put("path",editInfo.path);//图片路径
        infoMap.put("event_id",editInfo.event_id);//事件id
        infoMap.put("detail_type",editInfo.detail_type);//详情背景类型
        infoMap.put("blurProgress",editInfo.blurProgress);//模糊进度
        infoMap.put("maskProgress",editInfo.maskProgress);//遮罩进度
        infoMap.put("textColor",editInfo.textColor);//文字颜色
        infoMap.put("fontName",editInfo.fontName);//字体名称
        infoMap.put("classify_id",editInfo.classify_id);//所属类别id

        String detail_bgId;
        // For new entries only, a missing detail background is chosen at random from NetDataMgr's
        // list. Example: with 5 items, (int)(Math.random()*5) gives 0 to 4; with a null or empty
        // list the id stays null.
        if (isNew) {
            //没有详情背景时随机选取一个
            if (TextUtils.isEmpty(editInfo.detail_bg_id)) {
                if (NetDataMgr.getInstance().getDetailBGBeanList() != null && !NetDataMgr.getInstance().getDetailBGBeanList().isEmpty()) {
                    int i = (int)(Math.random()*NetDataMgr.getInstance().getDetailBGBeanList().size());
                    detail_bgId = NetDataMgr.getInstance().getDetailBGBeanList().get(i).getImg();
                }else{
                    detail_bgId = null;
                }
            } else {
                detail_bgId = editInfo.detail_bg_id;
            }
            editInfo.detail_bg_id = detail_bgId;
            infoMap.put("detail_bg_id",detail_bgId);
            // Overwrites the detail_type put above with a random value from 0 to 3 for new
            // entries; edits keep the stored detail_type.
            infoMap.put("detail_type",(int)(Math.random()*4));
        }

        infoMap.put("mipmap_id",editInfo.mipmap_id);//图片id
        if (isNew) {
            // addDsr gets no id from this map, so editInfo never learns the new row's id; the
            // delayed block has to find the row by its fields.
            DjsMg.addDsr(this,infoMap);
        } else {
            DjsMg.refreshDsr(this,editInfo.id,infoMap);
            ToastUtils.showToast(getString(R.string.event_modified_successfully));
            //刷新小组件的显示
            for (WidgetModelBean modelBean : WidgetMgr.getInstance().getWidgetModelBeanList()) {
                if(modelBean.getInfo() != null){
                    if(modelBean.getInfo().id == editInfo.id){
                        modelBean.setInfo(editInfo);
                        WidgetMgr.getInstance().refreshWidget2x2Bean(modelBean);
                    }
                }
            }
        }
        hideSoftKeyboard(getBaseContext(),titleEt);
        // The rest runs on the main thread 500 ms later, starting with a reload of DjsMg's data so
        // the lookups below see the saved row.
        new Handler().postDelayed(() -> {
            DjsMg.reGetData();//刷新数据库的数据

            if(editInfo.isTop){
                //需要设置置顶的事件信息
                if(isNew){
                    // The new row is found by title, detail_bg_id, target date, repeat type and
                    // remind type; the first entry in getAllDjsList that matches all of them gets
                    // the top id.
                    for (DjsInfo djsInfo : DjsMg.getAllDjsList()) {
                        if (djsInfo.title.equals(editInfo.title)) {
                            if(TextUtils.equals(djsInfo.detail_bg_id, editInfo.detail_bg_id)){
                                if(djsInfo.target_date[0] == editInfo.target_date[0] &&
                                        djsInfo.target_date[1] == editInfo.target_date[1] &&
                                        djsInfo.target_date[2] == editInfo.target_date[2]){
                                    if(djsInfo.repeatType == editInfo.repeatType &&
                                            djsInfo.remindType == editInfo.remindType){
                                        LogUtil.i("设置置顶事件 topInfo：" + djsInfo.toString());
                                        DjsMg.setTopId(djsInfo.id);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }else{
                    DjsMg.setTopId(editInfo.id);
                }
            }

            // Set before finish so onBackPressed, if it is reached, closes without the exit
            // dialog.
            isBack = true;
            if (completeGotoPage == 1) {
                Intent it = new Intent(this, DetailActivity.class);
                it.putExtra("show_ad",false);
                // "curr" is the page DetailActivity opens on. A new top entry gets 0. Otherwise it
                // is 0 when the current top entry matches the new one by title, repeat, remind and
                // start date, and 1 when it doesn't.
                if (isNew) {
                    //新添加事件时
                    if(editInfo.isTop){
                        it.putExtra("curr", 0);
                    }else{
                        DjsInfo topInfo = DjsMg.getTopInfo();
                        if(topInfo == null){
                            it.putExtra("curr", 0);
                        }else{
                            if(topInfo.title.equals(editInfo.title) &&
                                topInfo.repeatType == editInfo.repeatType &&
                                topInfo.remindType == editInfo.remindType &&
                                topInfo.start_date[0] == editInfo.start_date[0] &&
                                topInfo.start_date[1] == editInfo.start_date[1] &&
                                topInfo.start_date[2] == editInfo.start_date[2]){
                                it.putExtra("curr", 0);
                            }else{
                                it.putExtra("curr", 1);
                            }
                        }
                    }
                } else {
                    //修改事件时
                    if(editInfo.isTop){
                        it.putExtra("curr", 0);
                    }else{
                        // 0 is the fallback when the id isn't found. The list has the top entry,
                        // which may be null, at index 0 and then getDjsList(true), so indexes
                        // count that slot either way.
                        it.putExtra("curr", 0);
                        List<DjsInfo> djsList = new ArrayList<>();
                        djsList.add(DjsMg.getTopInfo());
                        djsList.addAll(DjsMg.getDjsList(true));
                        for (int i = 0; i < djsList.size(); i++) {
                            DjsInfo info = djsList.get(i);
                            //没有置顶事件时首项为空
                            if (info == null) {
                                continue;
                            }
                            LogUtil.i("比较id 111"+editInfo.toString());
                            LogUtil.i("比较id 222"+info.toString());
                            if (info.id == editInfo.id) {
                                it.putExtra("curr", i);
                                break;
                            }
                        }
                    }
                }
                startActivity(it);
            } else if (completeGotoPage == 2) {
                // Result 200 tells the caller a save finished; no page is opened.
                setResult(200);
            }
            // MessageEvent(10) is posted on every completed save, whichever page follows.
            EventBus.getDefault().post(new MessageEvent(10));
            finish();
        }, 500);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any handling, which keeps a double tap from
        // saving twice.
        if (ViewUtils.isRepeatClick()) return;
        switch (v.getId()){
            case R.id.left_iv:
                onBackPressed();
                break;
            case R.id.right_tv:
                FirebaseEventUtils.sendEvent("click_dsr_edit_save");
                // Add_Event_Number picks the save path: 0 saves at once, 2 first checks background
                // running, and any other value runs the calendar, notification and overlay
                // permission chain.
                if (LocalDataMgr.getInstance().Add_Event_Number == 0){
                    saveDjs();
                } else if (LocalDataMgr.getInstance().Add_Event_Number == 2) {//检查是否允许后台运行
                    //检查是否支持后台运行
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        // The LiveData value may be null, which is treated as not allowed. On API
                        // levels below M there is no check and the save runs.
                        Boolean canRunBackground = Constants.getCanRunBackground().getValue();
                        if(canRunBackground != null && canRunBackground){
                            saveDjs();
                        }else{
                            //去请求忽略电池优化
                            isShowRunBackgroundDialog = true;
                            AppUtils.requestIgnoreBatteryOptimizations(mContext);
                            return;
                        }
                    }else{
                        saveDjs();
                    }
                } else {
                    // Calendar permission is requested only while today's counter is 0. Granted or
                    // denied, the chain continues to checkNotification. The counter is raised and
                    // persisted at once, so later saves skip the request.
                    if (LocalDataMgr.getInstance().TodayShowCalendarTimes == 0) {
                        //请求日历权限
                        XXPermissions.with(this)
                                .permission(android.Manifest.permission.WRITE_CALENDAR,android.Manifest.permission.READ_CALENDAR)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        checkNotification(mActivity);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        checkNotification(mActivity);
                                    }
                                });
                    } else {
                        checkNotification(mActivity);
                    }
                    LocalDataMgr.getInstance().TodayShowCalendarTimes++;
                    SharedPreferencesUtil.putInt("TodayShowCalendarTimes",LocalDataMgr.getInstance().TodayShowCalendarTimes);
                }
                break;
            case R.id.djs_date_rl:
                FirebaseEventUtils.sendEvent("click_dsr_edit_date");
                // From API N the platform DatePickerDialog is used; its month is 0-based, so
                // picking March gives 2 and stores 3. Older versions use ChoiceDateDialog, whose
                // month is stored unchanged. Both set start and target to the same date.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(this);
                    datePickerDialog.setOnDateSetListener((picker, year, month, day) -> {
                        //month 从0开始
                        editInfo.target_date[0] = editInfo.start_date[0] = year;
                        editInfo.target_date[1] = editInfo.start_date[1] = month + 1;
                        editInfo.target_date[2] = editInfo.start_date[2] = day;
                        String dateStr = TimeUtils.getDsrDateString(mContext, editInfo.start_date[0],editInfo.start_date[1],editInfo.start_date[2]);
                        dateTv.setText(dateStr);
                    });
                    datePickerDialog.show();
                }else {
                    ChoiceDateDialog choiceDateDialog = new ChoiceDateDialog();
                    choiceDateDialog.show(getSupportFragmentManager());
                    choiceDateDialog.setDate(editInfo.start_date);
                    choiceDateDialog.resultDate((year, month, day) -> {
                        editInfo.target_date[0] = editInfo.start_date[0] = year;
                        editInfo.target_date[1] = editInfo.start_date[1] = month;
                        editInfo.target_date[2] = editInfo.start_date[2] = day;
                        //设置日期字符串
                        String dateStr = TimeUtils.getDsrDateString(mContext, editInfo.start_date[0],editInfo.start_date[1],editInfo.start_date[2]);
                        dateTv.setText(dateStr);
                    });
                }
                break;
            case R.id.djs_time_rl:
                FirebaseEventUtils.sendEvent("click_dsr_edit_time");
                // 24-hour picker seeded with the current choice_time; the result updates both the
                // entry and the label.
                TimePickerDialog timePickerDialog = new TimePickerDialog(mContext,(timePicker, hourOfDay, minute) -> {
                    editInfo.choice_time[0] = hourOfDay;
                    editInfo.choice_time[1] = minute;
                    timeTv.setText(TimeUtils.getClockString(hourOfDay,minute));
                }, editInfo.choice_time[0], editInfo.choice_time[1], true);
                timePickerDialog.show();
                break;
            case R.id.djs_repeat_rl:
                FirebaseEventUtils.sendEvent("click_dsr_edit_repeat");
                ChoiceRepeatDialog choiceRepeatDialog = new ChoiceRepeatDialog();
                choiceRepeatDialog.show(getSupportFragmentManager());
                choiceRepeatDialog.setType(editInfo.repeatType);
                choiceRepeatDialog.resultDate(type -> {
                    editInfo.repeatType = type;
                    setRepeatType();
                });
                break;
            case R.id.djs_remind_rl:
                FirebaseEventUtils.sendEvent("click_dsr_edit_remind");
                ChoiceRemindDialog choiceRemindDialog = new ChoiceRemindDialog();
                choiceRemindDialog.show(getSupportFragmentManager());
                choiceRemindDialog.setType(editInfo.remindType);
                choiceRemindDialog.resultDate(type -> {
                    editInfo.remindType = type;
                    setRemindType();
                });
                break;
            case R.id.djs_pic_rl:
                FirebaseEventUtils.sendEvent("click_dsr_edit_pic");
                if (mChoicePicDialog == null) {
                    mChoicePicDialog = new ChoicePicDialog();
                }
                // The dialog's select_id sits 2 above mipmap_id, and any negative mipmap_id maps
                // to 1. Example: mipmap_id 0 gives select_id 2, and -1 gives 1.
                mChoicePicDialog.select_id = editInfo.mipmap_id >= 0 ? editInfo.mipmap_id + 2 : 1;
                mChoicePicDialog.show(getSupportFragmentManager());
                mChoicePicDialog.resultDate(new ChoicePicDialog.ResultDateBack() {
                    @Override
                    public void picPath(int select_id) {
                        editInfo.mipmap_id = select_id;
                        // A built-in picture clears path, because setImg shows path whenever it is
                        // non-empty.
                        editInfo.path = "";
                        setImg();
                    }

                    @Override
                    public void getSystemPic() {
                        // The first custom-picture tap of the day (counter 0) shows an
                        // interstitial before the gallery opens; the counter is raised and
                        // persisted on every tap.
                        if (LocalDataMgr.getInstance().TodayClickCustomPicTimes == 0) {
                            AppLovinAdUtil.getInstance().showInterstitialAd(mActivity, new FullVideoListener() {
                                @Override
                                public void show() {

                                }

                                @Override
                                public void end() {
                                    gotoChoiceSystemPic();
                                }
                            }, true);
                        } else {
                            gotoChoiceSystemPic();
                        }
                        LocalDataMgr.getInstance().TodayClickCustomPicTimes++;
                        SharedPreferencesUtil.putInt("TodayClickCustomPicTimes",LocalDataMgr.getInstance().TodayClickCustomPicTimes);
                    }
                });
                break;
            case R.id.delete:
                // isBack is set first so onBackPressed closes without the exit dialog; result 202
                // reports the delete to the caller.
                isBack = true;
                DjsMg.deleteInfoById(editInfo.id);
                setResult(202,null);
                onBackPressed();
                break;
        }
    }

    private ChoicePicDialog mChoicePicDialog;//图片选择对话框
    /**
     * Picks what the picture row shows. A non-empty path wins and is loaded by Glide; otherwise
     * mipmap_id -1 shows the text hint and any other id loads ChoicePicDialog.head_id at that
     * index. Both images get 2 dp rounded corners.
     */
    private void setImg() {
        if (TextUtils.isEmpty(editInfo.path)) {
            if(editInfo.mipmap_id == -1){
                picTv.setVisibility(View.VISIBLE);
                picIv.setVisibility(View.INVISIBLE);
            } else {
                picTv.setVisibility(View.INVISIBLE);
                picIv.setVisibility(View.VISIBLE);
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(2)));
                Glide.with(getBaseContext())
                        .load(ContextCompat.getDrawable(mContext, ChoicePicDialog.head_id[editInfo.mipmap_id]))
                        .apply(options)
                        .into(picIv);
            }
        } else {
            // A custom path being shown means a picture has been picked, so any open picture
            // dialog is dismissed.
            if (mChoicePicDialog != null) {
                mChoicePicDialog.dismiss();
            }
            picTv.setVisibility(View.INVISIBLE);
            picIv.setVisibility(View.VISIBLE);
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(2)));
            Glide.with(getBaseContext())
                    .load(editInfo.path)
                    .apply(options)
                    .into(picIv);
        }
    }

    /**
     * Values 1 to 4 map to the no-repeat, weekly, monthly and yearly labels; any other value
     * leaves the label unchanged.
     */
    private void setRepeatType() {
        switch (editInfo.repeatType) {
            default:break;
            case 1://不重复
                repeatTv.setText(R.string.no_repeat);
                break;
            case 2://每周
                repeatTv.setText(R.string.repeat_every_week);
                break;
            case 3://每月
                repeatTv.setText(R.string.repeat_every_month);
                break;
            case 4://每年
                repeatTv.setText(R.string.repeat_every_year);
                break;
        }
    }

    private void  setRemindType() {
        // Values 1 to 4 map to no remind, every day, on the day and the day before; other values
        // leave the label unchanged.
        switch (editInfo.remindType) {
            case 1://不提醒
                remindTv.setText(R.string.no_remind);
                break;
            case 2://每天
                remindTv.setText(R.string.remind_every_day);
                break;
            case 3://当天
                remindTv.setText(R.string.remind_the_day);
                break;
            case 4://前一天
                remindTv.setText(R.string.the_day_before);
                break;
        }
    }

    //点击返回按钮
    @Override
    public void onBackPressed() {
        // Saves, deletes and confirmed discards come through here and close at once after posting
        // MessageEvent(10); the isDestroyed check avoids closing an activity that is already
        // destroyed.
        if (isBack) {
            if(!isDestroyed()){
                EventBus.getDefault().post(new MessageEvent(10));
                super.onBackPressed();
            }
            return;
        }
        // On confirm, the dialog sets isBack and result 201, then calls onBackPressed again, which
        // takes the isBack branch. Declining keeps the screen open.
        if (checkEdited()) {
            ExitDialog exitDialog = new ExitDialog();
            exitDialog.show(getSupportFragmentManager());
            exitDialog.resultDate(result -> {
                if (result) {
                    isBack = true;
                    setResult(201,null);

                    onBackPressed();
                }
            });
        } else {
            if (!isDestroyed()) {
                super.onBackPressed();
            }
        }
    }

    //检查内容是否被编辑过
    private boolean checkEdited() {
        if (!Objects.equals(oldInfo.title, editInfo.title)) {
            return true;
        }
        if (oldInfo.start_date[0] != editInfo.start_date[0]) {
            return true;
        }
        if (oldInfo.start_date[1] != editInfo.start_date[1]) {
            return true;
        }
        if (oldInfo.start_date[2] != editInfo.start_date[2]) {
            return true;
        }
        if (oldInfo.remindType != editInfo.remindType) {
            return true;
        }
        if (oldInfo.repeatType != editInfo.repeatType) {
            return true;
        }
        if (!oldInfo.path.equals(editInfo.path)) {
            return true;
        }
        if (!(oldInfo.isTop == editInfo.isTop)) {
            return true;
        }
        return oldInfo.mipmap_id != editInfo.mipmap_id;
    }

    /**
     * When notifications are off, today's counter is 0 and the ALLOW_SHOW_NOTIFICATION preference
     * (default true) allows it, a PermissionDialog is shown and only a positive result goes on to
     * checkAlertWindow. Every other case goes on directly. The counter is raised only when
     * notifications are off.
     */
    public void checkNotification(AppCompatActivity activity) {
        LogUtil.i("检查通知消息权限");

        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            if (LocalDataMgr.getInstance().TodayShowNotifyPermissionTimes == 0) {
                boolean allowShow = SharedPreferencesUtil.getBoolean("ALLOW_SHOW_NOTIFICATION",true);
                if (allowShow) {
                    //显示自定义弹窗
                    PermissionDialog permissionDialog = new PermissionDialog(1,mContext.getString(R.string.notification_tittle),mContext.getString(R.string.notification_content));
                    permissionDialog.addOnDismissListener(isPositive -> {
                        if (isPositive) {
                            checkAlertWindow(activity);
                        }
                    });
                    permissionDialog.show(activity.getSupportFragmentManager());
                } else {
                    checkAlertWindow(activity);
                }
            } else {
                checkAlertWindow(activity);
            }
            LocalDataMgr.getInstance().TodayShowNotifyPermissionTimes++;
            SharedPreferencesUtil.putInt("TodayShowNotifyPermissionTimes",LocalDataMgr.getInstance().TodayShowNotifyPermissionTimes);
        } else {
            checkAlertWindow(activity);
        }
    }
    /**
     * Same pattern for the overlay permission with ALLOW_SHOW_ALERT_WINDOW and its own counter,
     * but each branch ends in saveDjs; a non-positive dismiss of the dialog ends the chain without
     * saving.
     */
    public void checkAlertWindow(AppCompatActivity activity) {
        LogUtil.i("检查通悬浮窗权限");

        boolean alertWindowValue = AppUtils.checkFloatPermission(activity);
        if (!alertWindowValue) {
            if (LocalDataMgr.getInstance().TodayShowFloatPermissionTimes == 0) {
                boolean allowShow = SharedPreferencesUtil.getBoolean("ALLOW_SHOW_ALERT_WINDOW",true);
                if(allowShow){
                    //显示自定义弹窗
                    PermissionDialog permissionDialog = new PermissionDialog(2,mContext.getString(R.string.floating_window_tittle), mContext.getString(R.string.floating_window_content));
                    permissionDialog.show(activity.getSupportFragmentManager());
                    permissionDialog.addOnDismissListener(isPositive -> {
                        if (isPositive) {
                            saveDjs();
                        }
                    });
                }else{
                    saveDjs();
                }
            } else {
                saveDjs();
            }
            LocalDataMgr.getInstance().TodayShowFloatPermissionTimes++;
            SharedPreferencesUtil.putInt("TodayShowFloatPermissionTimes",LocalDataMgr.getInstance().TodayShowFloatPermissionTimes);
        } else {
            saveDjs();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after destruction are ignored. The notification request code
        // continues the chain at checkAlertWindow, and the dialog permission code saves directly.
        if (isDestroyed()) {
            return;
        }
        if (requestCode == AppUtils.REQUEST_SETTING_NOTIFICATION) {
            checkAlertWindow(this);
        } else if (requestCode == AppUtils.REQUEST_DIALOG_PERMISSION) {
            saveDjs();
        }
    }

    /**
     * Set only by saveDjs when the save ad starts; it lets event 815 re-enter saveDjs.
     */
    private boolean saveAndExit = false;
    @Override
    public void eventBusCall(MessageEvent event) {
        if (event.getCode() == 502) {
            //视频播放完成
            LogUtil.d("视频播放完成");
            saveDjs();
        } else if (event.getCode() == 815 && saveAndExit) {
            //如果是保存后马上退出的
            LogUtil.d("收到通知，保存并返回");
            saveDjs();
        } else if (event.getCode() == 20) {//类别添加
            //刷新adapter
            mClassifyBeans.clear();
            mClassifyBeans.add(new ClassifyBean(-1, "+", ""));
            mClassifyBeans.addAll(ClassifyMgr.getInstance().getClassifyBeans());
            mClassifyRvAdapter.notifyDataSetChanged();
        }
    }
    AddNewClassifyDialog mAddNewClassifyDialog = null;
    @Override
    public void hadGetPermission(boolean hadGetPhotoPermission, int requestCode) {
    }

    @Override
    public void hadChoiceSystemPic(String path) {
        LogUtil.i("选择系统图片：" + path);
        if(mAddNewClassifyDialog != null){
            mAddNewClassifyDialog.setClassify_mipmap_path(path);
        }else if(editInfo != null && !TextUtils.isEmpty(path)){
            editInfo.mipmap_id = -1;
            editInfo.path = path;
            setImg();
        }
    }
}
