/*
 * Builds and runs the repair-request form for the one Skill passed in the launching intent. The
 * skill's tips, plus a trailing "其他", become selectable tags in a flow layout; selecting the first
 * tag reveals the description text, voice recording and picture panels. Photos from the camera or
 * an album are compressed on worker threads, added to picPathList, and shown in a grid through
 * main-thread handler posts. Tag changes, text edits, finished recordings and deleted recordings
 * all re-run checkSubmitable. The release button packs the order, picture paths and voice record
 * into a bundle for ModuleActivity.
 */
package com.zenberel.fixboxclient.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.OrderInfos;
import com.zenberel.fixboxclient.bean.ShowPictureEvent;
import com.zenberel.fixboxclient.bean.Skill;
import com.zenberel.fixboxclient.bean.SkillInputTips;
import com.zenberel.fixboxclient.bean.VoiceRecord;
import com.zenberel.fixboxclient.listener.OnRepairTypeTVClickListener;
import com.zenberel.fixboxclient.listener.VoicePlayClickListener;
import com.zenberel.fixboxclient.service.Contants;
import com.zenberel.fixboxclient.ui.adapter.AddPicAdapter;
import com.zenberel.fixboxclient.ui.widgets.BottmomDialog;
import com.zenberel.fixboxclient.ui.widgets.FlowLayout;
import com.zenberel.fixboxclient.ui.widgets.MyProgressDlg;
import com.zenberel.fixboxclient.ui.widgets.RepairTypeTextView;
import com.zenberel.fixboxclient.ui.widgets.soundrecord.RecordButton;
import com.zenberel.fixboxclient.ui.widgets.soundrecord.RecordListener;
import com.zenberel.fixboxclient.ui.widgets.soundrecord.Recorder;
import com.zenberel.fixboxclient.utils.ImageUtils;
import com.zenberel.fixboxclient.utils.TakeChoicePhotoUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 报修Activity
 */
public class OrderEditActivity extends BaseActivity implements OnRepairTypeTVClickListener,
        View.OnClickListener, RecordListener {


    /**
     * Limits passed to ImageUtils.getFixboxPic for every picture added from the camera or album:
     * 2024 by 2024 and a size of 200 * 1024 = 204800.
     */
    public static final int MAX_PICTURE_WIDTH = 2024;
    public static final int MAX_PICTURE_HEIGHT = 2024;
    public static final int MAX_PICTURE_SIZE = 200 * 1024;
    /**
     * Request codes for startActivityForResult. onActivityResult handles only TAKE_PHOTO and
     * TAKE_ALBUM, so a SHOW_IMG result from PhotoViewActivity falls to the default branch.
     */
    private static final int SHOW_IMG = 1;
    private static final int TAKE_PHOTO = 2;
    private static final int TAKE_ALBUM = 3;
    private static final String TAG = OrderEditActivity.class.getSimpleName();

    /**
     * Absolute path of the last finished recording, set in OnRecordComplete and copied into
     * mVoiceRecord and the play listener.
     */
    private String saveFilePath = "";
    /**
     * Output file of the most recent camera request. onActivityResult reads it back for
     * TAKE_PHOTO, so it must be set before the capture intent starts. It is kept in the saved
     * state, for an activity recreated while the camera is open.
     */
    private File file;
    private LinearLayout mFlowContainer;
    private FlowLayout mFlow;
    private RepairTypeTextView mCurrentSelTextView;
    private EditText mEditText;
    private LinearLayout mEditLayout;
    private TextView mPicNumTV;  //图片数量

    private LinearLayout mPicSelectLayout; //添加图片
    private ImageView mDeletePicIV; //删除图片


    private GridView mAddPicGrid; //添加的图片列表
    private AddPicAdapter picAdapter;
    /**
     * Paths of compressed pictures, in the order they were added. The compression threads in
     * onActivityResult append to it, and onEvent replaces it with a new list, which is why
     * showPicture rebuilds the adapter rather than reusing the one made in onCreate.
     */
    private ArrayList<String> picPathList; //添加的图片列表

    private ImageView mCameraIV;   //普通相机
    private LinearLayout mRecordVoiceLayout;  //录音界面
    private LinearLayout mPlayRecordLayout; //播放录音界面
    private Button mDeleteRecordBtn;  //删除录音界面
    private RecorderReceiver mReceiver; //录音广播

    private ImageView mSwitchRecordIV;
    private ImageView mSwitchTextIV;

    private RecordButton mStartRecordBtn;
    private Button mReleaseBtn;   //点击preview跳转

    private ImageView mRecordPlayIV;   //播放录音
    private ImageView mRecordIV;       //录音图标

    private VoicePlayClickListener mVoiceListener;

    /**
     * Tag views in creation order: one per skill tip, then "其他". onCallBack walks this list to
     * reset every tag other than the one tapped.
     */
    private ArrayList<RepairTypeTextView> textViews;

    private ImageView mRecordAnimIV;
    private TextView mRecordHint;
    private Animation mRecordAnimation;

    private BottmomDialog mbottomDlg;


    private Skill mSkill;
    private String mOrderType = "";  //保修分类名称
    private OrderInfos.Order mOrderInfo; //传递到下一页的订单信息
    /**
     * A null or empty VoiceLocalPath means there is no recording. isSubmitable and the delete
     * listener both test for that.
     */
    private VoiceRecord mVoiceRecord = new VoiceRecord();//传递到下一页的录音文件
    private ArrayList<String> mMediasID = new ArrayList<>();
    private List<SkillInputTips> mTips = new ArrayList<>();

    /**
     * Created while the activity is constructed on the main thread, so its posts run there.
     * Recorder callbacks and compression threads use it for any work that touches views.
     */
    private Handler mHandler = new Handler();
    private RelativeLayout mReleaseLayout;

    public MyProgressDlg mProgressDialog;

    //普通相机监听器
    private View.OnClickListener mCameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideInputMethod();
            showAddPicView();
        }
    };

    /**
     * Posts the work, so recorder callbacks may call it from any thread. It loads a fresh
     * animation on each start and keeps it in mRecordAnimation, so stopRecordAnimation can cancel
     * the same instance.
     */
    private void showRecordAnimation() {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mRecordHint.setVisibility(View.INVISIBLE);
                mRecordAnimIV.setVisibility(View.VISIBLE);
                mRecordAnimation = AnimationUtils.loadAnimation(OrderEditActivity.this, R.anim.record_anim);
                mRecordAnimIV.setAnimation(mRecordAnimation);
                mRecordAnimation.startNow();
            }
        };

        mHandler.post(runnable);

    }

    /**
     * Before the first start, mRecordAnimation is null and nothing changes, so the hint stays
     * visible. After a stop the field stays set, so a second stop only repeats the hide and show.
     */
    private void stopRecordAnimation() {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mRecordAnimation != null) {
                    mRecordAnimIV.clearAnimation();
                    mRecordAnimation.cancel();
                    mRecordAnimIV.setVisibility(View.INVISIBLE);
                    mRecordHint.setVisibility(View.VISIBLE);
                }
            }
        };

        mHandler.post(runnable);
    }

    @Override
    public void onRecordStart() {
        this.showRecordAnimation();
    }

    @Override
    public void OnRecordProgress(float seconds) {


    }

    @Override

    public void OnRecordErr(String errMsg) {
        this.stopRecordAnimation();
        this.showToast(errMsg);
    }

    @Override
    public void OnRecordComplete(Recorder recorder) {

        stopRecordAnimation();
        this.saveFilePath = recorder.mRecordFile.getAbsolutePath();
        this.mVoiceRecord.VoiceLocalPath = this.saveFilePath;
        this.mVoiceRecord.VoiceLen = recorder.mRecordLength;
        this.mRecordIV.setVisibility(View.VISIBLE);
        this.mVoiceListener.setRecordSrc(this.saveFilePath);

        this.checkSubmitable();
    }

    /**
     * Posts to mHandler so compression worker threads can show a toast.
     */
    private void showToast(final String msg) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OrderEditActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        };

        mHandler.post(runnable);
    }


    /**
     * Does nothing when nothing is playing. It is used before a recording file is deleted and when
     * the activity stops.
     */
    private void stopPlayVoice() {
        if (mVoiceListener != null && mVoiceListener.isPlaying()) {
            mVoiceListener.stopPlayVoice();
        }
    }

    //删除录音监听器
    private View.OnClickListener mDeleteRecordViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            stopPlayVoice();
            mRecordIV.setVisibility(View.GONE);                //隐藏播放
            if (mVoiceRecord != null) {
                if (mVoiceRecord.VoiceLocalPath != null &&
                        !mVoiceRecord.VoiceLocalPath.equals("")) {
                    File recording = new File(mVoiceRecord.VoiceLocalPath);
                    if (recording.exists())
                        recording.delete();
                }
                mVoiceRecord.VoiceLocalPath = "";
                mVoiceRecord.VoiceLen = 0;
            }
            showRecordView();
            checkSubmitable();
        }
    };
    //文本切换到录音监听器
    private View.OnClickListener mSwitchRecordListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSwitchTextIV.setVisibility(View.VISIBLE);
            mSwitchRecordIV.setVisibility(View.GONE);
            hideInputMethod(); //隐藏输入法
            showRecordView();
        }
    };
    //录音切换到文本监听器
    private View.OnClickListener mSwitchTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSwitchTextIV.setVisibility(View.GONE);
            mSwitchRecordIV.setVisibility(View.VISIBLE);
            showInPutMethod();//显示输入法
        }
    };


    /**
     * A position below picPathList.size() is a stored picture; any other position opens the
     * camera/album chooser. A stored entry whose path is null, or whose file no longer exists,
     * also gets the chooser. Only an existing file opens PhotoViewActivity, with the whole list,
     * the tapped index and editing allowed.
     */
    private AdapterView.OnItemClickListener addPicItemClick = new AdapterView.OnItemClickListener() {//事件监听
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            nPicSelectPos = position;    //返回的参数确定点击的位置
            if (nPicSelectPos < picPathList.size()) {
                String file_path = picPathList.get(position);
                if (file_path == null || parent.equals("")) {
                    mbottomDlg = new BottmomDialog(OrderEditActivity.this);
                    mbottomDlg.addItem("相机", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mbottomDlg.dissmiss();
                            file = TakeChoicePhotoUtils.takePhoto();
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // EXTRA_OUTPUT makes the camera write the image to file, so the
                            // TAKE_PHOTO branch reads that file and not the returned intent.
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                            startActivityForResult(takePictureIntent, TAKE_PHOTO);
                        }
                    });
                    mbottomDlg.addItem("相册", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The album result arrives as TAKE_ALBUM in onActivityResult.
                            getImageFromPhoto(OrderEditActivity.this);
                            mbottomDlg.dissmiss();

                        }
                    });
                    mbottomDlg.addCancleItem("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mbottomDlg.dissmiss();
                        }
                    });
                    mbottomDlg.show();
                    return;
                }
                File f = new File(file_path);
                if (!f.exists()) {
                    mbottomDlg = new BottmomDialog(OrderEditActivity.this);
                    mbottomDlg.addItem("相机", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mbottomDlg.dissmiss();
                            file = TakeChoicePhotoUtils.takePhoto();
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                            startActivityForResult(takePictureIntent, TAKE_PHOTO);
                        }
                    });
                    mbottomDlg.addItem("相册", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getImageFromPhoto(OrderEditActivity.this);
                            mbottomDlg.dissmiss();

                        }
                    });
                    mbottomDlg.addCancleItem("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mbottomDlg.dissmiss();
                        }
                    });
                    mbottomDlg.show();
                    return;
                }

                Intent intent = new Intent(OrderEditActivity.this, PhotoViewActivity.class);
                // The viewer receives the same list that the grid shows, so positions match one to
                // one.
                intent.putStringArrayListExtra("photo_url", picPathList);
                intent.putExtra("currentPosition", position);
                intent.putExtra("editable", true);//可以编辑图片
                startActivityForResult(intent, SHOW_IMG);
            } else {
                mbottomDlg = new BottmomDialog(OrderEditActivity.this);
                mbottomDlg.addItem("相机", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mbottomDlg.dissmiss();
                        file = TakeChoicePhotoUtils.takePhoto();
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        startActivityForResult(takePictureIntent, TAKE_PHOTO);
                    }
                });
                mbottomDlg.addItem("相册", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getImageFromPhoto(OrderEditActivity.this);
                        mbottomDlg.dissmiss();

                    }
                });
                mbottomDlg.addCancleItem("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mbottomDlg.dissmiss();
                    }
                });
                mbottomDlg.show();
            }
        }
    };
    /**
     * Position of the last tapped grid cell, written at the start of each item click.
     */
    private int nPicSelectPos = 0;//图片选择位置

    /**
     * Preconditions: the intent extras must hold a Skill under "skill" whose tips array is
     * non-null, or these lines throw. The photo file is restored first, so a camera result that
     * arrives after recreation still has its output path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        if (savedInstanceState != null) {
            this.file = (File) savedInstanceState.getSerializable("photo_file");
        }
        setContentView(R.layout.activity_repair);

        Intent intent = getIntent();
        this.mSkill = (Skill) intent.getExtras().getSerializable("skill");
        this.mOrderType = this.mSkill.title;
        this.mTips.addAll(Arrays.asList(this.mSkill.tips));

        // Must run before addItems, because addItem adds views to mFlow, which initView looks up.
        initView();
        // 设置视图默认值
        textViews = this.addItems(this.mTips);

        // 初始化图片控件
        this.picPathList = new ArrayList<>();
        // The adapter starts on an empty list; showPicture later replaces it.
        picAdapter = new AddPicAdapter(this, this.picPathList);
        mAddPicGrid.setNumColumns(3);//设置几列显示
        mAddPicGrid.setAdapter(picAdapter);
        mAddPicGrid.setOnItemClickListener(addPicItemClick);

        // The skill id is stored as a string and the transaction id is fixed to repair. Title and
        // description are filled only when release is clicked.
        this.mOrderInfo = new OrderInfos.Order();
        this.mOrderInfo.skillId = "" + this.mSkill.id;
        this.mOrderInfo.transactionId = Contants.TRANSCATION_ID_REPAIR;

        // The receiver is created once here, then registered in each onResume and unregistered in
        // each onPause.
        this.mReceiver = new RecorderReceiver();
        // Paired with unregister in onDestroy; while registered, onEvent receives ShowPictureEvent
        // posts.
        EventBus.getDefault().register(this);
        // Keeps the detail area hidden until onCallBack sees the first tag selected, even though
        // initView has just shown the picture panel.
        this.hideDetailView();
    }


    /**
     * Called only on the change from no selection to a selection; the picture panel is the default
     * tool.
     */
    private void showDetailView() {
        mEditLayout.setVisibility(View.VISIBLE);
        mReleaseLayout.setVisibility(View.VISIBLE);
        showAddPicView();
        showInPutMethod();
    }

    /**
     * INVISIBLE keeps the edit and release areas' space in the layout, while GONE removes the
     * voice panels entirely.
     */
    private void hideDetailView() {
        mEditLayout.setVisibility(View.INVISIBLE);
        mReleaseLayout.setVisibility(View.INVISIBLE);
        mRecordVoiceLayout.setVisibility(View.GONE);
        mPlayRecordLayout.setVisibility(View.GONE);
        mPicSelectLayout.setVisibility(View.INVISIBLE);
    }

    public void onEvent(ShowPictureEvent event) {
        // Replaces the list reference rather than copying into it. The cast assumes the event
        // holds an ArrayList.
        this.picPathList = (ArrayList<String>) event.getSmallpath_list();
        this.showPicture();
    }

    private void initView() {
        mFlowContainer = (LinearLayout) findViewById(R.id.ll_flow_container);
        mFlow = (FlowLayout) findViewById(R.id.fl_repair_type);
        this.mCurrentSelTextView = null;

        mEditLayout = (LinearLayout) findViewById(R.id.ll_edit);
        mEditText = (EditText) findViewById(R.id.et_repair_des);

        // Every edit re-runs checkSubmitable, so typing into a blank "其他" description enables
        // release at once.
        this.mEditText.addTextChangedListener(this.mDetailInputWatcher);
        //添加图片布局
        mPicSelectLayout = (LinearLayout) findViewById(R.id.ll_pic_select);
        mPicSelectLayout.setVisibility(View.GONE);

        mPicNumTV = (TextView) findViewById(R.id.picture_size);
        mPicNumTV.setVisibility(View.GONE);

        mDeletePicIV = (ImageView) findViewById(R.id.iv_delete_pic);

        mAddPicGrid = (GridView) findViewById(R.id.add_pic_grid);
        // 添加普通相机监听
        mCameraIV = (ImageView) findViewById(R.id.iv_camera);
        mCameraIV.setOnClickListener(mCameraClickListener);

        //初始化录音布局
        mRecordVoiceLayout = (LinearLayout) findViewById(R.id.rl_record);
        mRecordVoiceLayout.setVisibility(View.GONE);
        //初始化播放录音布局
        mPlayRecordLayout = (LinearLayout) findViewById(R.id.ll_play_record);
        mPlayRecordLayout.setVisibility(View.GONE);

        //添加删除录音布局监听
        mDeleteRecordBtn = (Button) findViewById(R.id.btn_delete_voice);

        mDeleteRecordBtn.setOnClickListener(mDeleteRecordViewClickListener);

        this.mSwitchRecordIV = (ImageView) findViewById(R.id.iv_switch_record);
        this.mSwitchRecordIV.setVisibility(View.VISIBLE);
        this.mSwitchRecordIV.setOnClickListener(mSwitchRecordListener);
        this.mSwitchTextIV = (ImageView) findViewById(R.id.iv_switch_text);
        this.mSwitchTextIV.setVisibility(View.GONE);
        this.mSwitchTextIV.setOnClickListener(mSwitchTextListener);

        this.mStartRecordBtn = (RecordButton) findViewById(R.id.btn_start_record);

        // The activity serves as both the context and the RecordListener that receives the record
        // callbacks.
        this.mStartRecordBtn.initRecord(this, this);//初始化录音


        //发布按钮

        mReleaseBtn = (Button) findViewById(R.id.btn_order_release);
        mReleaseBtn.setOnClickListener(this);
        //播放录音按钮

        mRecordPlayIV = (ImageView) findViewById(R.id.iv_record_play);
        mRecordIV = (ImageView) findViewById(R.id.iv_voice);

        //创建播放录音监听
        mVoiceListener = new VoicePlayClickListener(this, mRecordPlayIV);

        // The play listener also gets the picture and record panels along with the play layout and
        // its animation.
        mVoiceListener.setPlayAnimationView(mPlayRecordLayout, R.anim.record_play_animation
                , mPicSelectLayout, mRecordVoiceLayout);
        mRecordIV.setOnClickListener(mVoiceListener);//播放录音控件
        mRecordIV.setVisibility(View.GONE);

        // 默认显示图片界面
        showAddPicView();

        mRecordAnimIV = (ImageView) findViewById(R.id.ic_record_animation);
        mRecordHint = (TextView) findViewById(R.id.tv_record_hint);
        mReleaseLayout = (RelativeLayout) findViewById(R.id.rl_accessory);
    }

    /**
     * The three show methods each leave exactly one of the picture, record and play panels
     * visible.
     */
    private void showAddPicView() {
        mRecordVoiceLayout.setVisibility(View.GONE);
        mPlayRecordLayout.setVisibility(View.GONE);
        mPicSelectLayout.setVisibility(View.VISIBLE);
    }

    private void showRecordView() {
        mPicSelectLayout.setVisibility(View.GONE);
        mPlayRecordLayout.setVisibility(View.GONE);
        mRecordVoiceLayout.setVisibility(View.VISIBLE);
    }

    private void showPlayRecordView() {
        mPicSelectLayout.setVisibility(View.GONE);
        mRecordVoiceLayout.setVisibility(View.GONE);
        mPlayRecordLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Uses the description field's window token, so the keyboard is hidden whichever view has
     * focus.
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.mEditText.getWindowToken(), 0);
    }


    /**
     * Posts with a 100 ms delay on a Handler bound to the calling thread's looper, then forces the
     * keyboard open for mEditText.
     */
    private void showInPutMethod() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }


    /**
     * 布局里增加TextVIew(RepairTypeTextView)
     *
     * @param items
     */
    public ArrayList<RepairTypeTextView> addItems(List<SkillInputTips> items) {
        ArrayList<RepairTypeTextView> result = new ArrayList<RepairTypeTextView>();
        if (items != null) {
            for (SkillInputTips item : items) {
                result.add(this.addItem(item.content));
            }
            // 默认包含其它
            result.add(this.addItem("其他"));
        }
        return result;
    }

    /**
     * 布局里增加TextVIew(RepairTypeTextView)
     *
     * @param item 显示的文字
     */
    public RepairTypeTextView addItem(String item) {
        RepairTypeTextView textView = new RepairTypeTextView(this);
        textView.setText(item);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 20, 0, 0);
        textView.setLayoutParams(params);
        textView.setTextSize(16);

        // 添加点击回响事件
        textView.setCallBackListener(this);

        mFlow.addView(textView);
        return textView;
    }


    /**
     * 移除最后一个元素
     *
     * @param view
     */
    public void removeItem(View view) {
        mFlow.removeView(getLastView());
    }

    /**
     * Flips the last child between VISIBLE and GONE. mFlow must have at least one child, since
     * getLastView asks for index -1 when it has none.
     */
    public void toggleItem(View view) {
        View lastView = getLastView();
        if (lastView.getVisibility() == View.VISIBLE) {
            lastView.setVisibility(View.GONE);
        } else {
            lastView.setVisibility(View.VISIBLE);
        }
    }

    private View getLastView() {
        return mFlow.getChildAt(mFlow.getChildCount() - 1);
    }

    /**
     * Copies the array in order; a null or empty array gives an empty list.
     */
    private ArrayList<String> toArrayList(String[] item) {
        ArrayList<String> result = new ArrayList<String>();
        if (item != null && item.length > 0) {
            for (String add : item) {
                result.add(add);
            }
        }
        return result;
    }

    /**
     * Tags are matched by text, so any tag whose text equals the tapped one's is not reset.
     */
    @Override
    public void onCallBack(TextView view) {
        //重置其他选项的状态

        for (RepairTypeTextView textView : this.textViews) {
            if (!textView.getText().toString().equals(
                    ((RepairTypeTextView) view).getText().toString())) {
                textView.init(this);
            }
        }

        // The detail area opens only on the change from no selection to a selection. Switching
        // from one tag to another skips showDetailView. Unchecking clears the selection but leaves
        // the detail area visible.
        if (((RepairTypeTextView) view).isChecked()) {
            if (this.mCurrentSelTextView == null) {
                this.showDetailView();
            }
            this.mCurrentSelTextView = (RepairTypeTextView) view;
        } else {
            this.mCurrentSelTextView = null;
        }

        this.checkSubmitable();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.hideInputMethod();
        this.stopPlayVoice();
    }

    /**
     * Saves the camera output file so the recreated activity can find the captured photo in
     * onActivityResult.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photo_file", file);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The clickable flag set by checkSubmitable keeps this from running while the form is not
     * submittable.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_order_release: {
                //保存详细信息
                if (mEditText != null) {
                    String description = mEditText.getText().toString();
                    // For example, tag "漏水" and text "厨房" give "漏水  厨房", joined by two spaces.
                    // With no tag selected, only the typed text is used.
                    if (this.mCurrentSelTextView != null) {
                        description = this.mCurrentSelTextView.getText().toString()
                                + "  " + description;
                    }
                    this.mOrderInfo.desc = description;
                }

                // 添加传递文本和音频参数
                this.mOrderInfo.orderTitle = this.mOrderType;
                Intent intent = new Intent(OrderEditActivity.this, ModuleActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("orderinfo", mOrderInfo);
                // picPathList and mVoiceRecord go as they are; an order with no pictures or no
                // recording passes an empty list or an empty path.
                bundle.putStringArrayList("medias_pic", this.picPathList);
                bundle.putSerializable("medias_rec", mVoiceRecord);

                bundle.putInt("type", ModuleActivity.ORDER_SUBMIT_ACTIVITY);
                intent.putExtras(bundle);
                // This activity stays in the back stack, so returning keeps the form as it was.
                startActivity(intent);
                break;
            }
        }
    }


    /**
     * The returned content Uri is turned into a file path in the TAKE_ALBUM branch of
     * onActivityResult.
     */
    private void getImageFromPhoto(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, TAKE_ALBUM);
    }

    /**
     * Compression threads call this after both success and failure, so the grid refreshes and the
     * loading dialog closes either way.
     */
    private void showPictureAsync() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                showPicture();
                dismissLoadingView();
            }
        };
        mHandler.post(runnable);
    }

    /**
     * Builds a new adapter over the current picPathList, which is needed after onEvent swaps the
     * list. The count label shows the list size, for example "3", and is hidden when the list is
     * empty.
     */
    public void showPicture() {
        picAdapter = new AddPicAdapter(this, picPathList);
        picAdapter.notifyDataSetChanged();
        mAddPicGrid.setAdapter(picAdapter);

        if (picPathList.size() > 0) {
            mPicNumTV.setVisibility(View.VISIBLE);
            mPicNumTV.setText("" + picPathList.size());
        } else {
            mPicNumTV.setVisibility(View.GONE);
        }
    }

    /**
     * Both image branches follow the same steps: show the loading dialog, compress on a new thread
     * with the MAX_PICTURE limits, append the result on success, then post the refresh and
     * dismissal.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // file is the output set when the camera was launched, restored from the
                    // saved state if the activity was recreated in between.
                    final String path = file.getAbsolutePath();
                    if (path != null && !path.isEmpty()) {
                        showLoadingView();

                        // Compression runs off the main thread; only the list append happens on
                        // the worker, and view updates go through showPictureAsync.
                        new Thread() {
                            public void run() {
                                String picPath = ImageUtils.getFixboxPic(
                                        path, OrderEditActivity.this,
                                        MAX_PICTURE_WIDTH, MAX_PICTURE_HEIGHT, MAX_PICTURE_SIZE);
                                if (picPath != null && !picPath.isEmpty()) {
                                    picPathList.add(picPath);
                                    showPictureAsync();

                                } else {
                                    showToast("压缩图片失败!");
                                    showPictureAsync();
                                }
                            }
                        }.start();
                    } else {
                        Toast.makeText(this, "获取图片路径失败", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case TAKE_ALBUM:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // A provider may give no cursor, no row or no DATA column; then there is no
                    // path to compress.
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    final int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
                    final String picturePath = columnIndex >= 0 && cursor.moveToFirst()
                            ? cursor.getString(columnIndex) : null;
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Breaks out of the switch before the loading dialog or worker thread starts,
                    // so no dialog is left open.
                    if (picturePath == null || picturePath.isEmpty()) {
                        Toast.makeText(this, "获取图片路径失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    showLoadingView();

                    new Thread() {
                        public void run() {
                            String picPath = ImageUtils.getFixboxPic(
                                    picturePath, OrderEditActivity.this,
                                    MAX_PICTURE_WIDTH, MAX_PICTURE_HEIGHT, MAX_PICTURE_SIZE);
                            if (picPath != null && !picPath.isEmpty()) {
                                picPathList.add(picPath);
                                showPictureAsync();

                            } else {
                                showToast("压缩图片失败!");
                                showPictureAsync();
                            }
                        }
                    }.start();


                }
                break;
            default:
                break;
        }

    }

    /**
     * Listens for the sound recorder's state and error broadcasts only while the activity is in
     * the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.soundrecorder.broadcast");

        this.registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onPause() {
        this.hideInputMethod();
        super.onPause();
        // Unregistration mirrors the registration in onResume, so each pause balances one resume.
        if (mReceiver != null) {
            this.unregisterReceiver(mReceiver);
        }
    }

    /**
     * An intent with "is_recording" maps true to RECORDING_STATE and false to IDLE_STATE. An
     * intent with only "error_code" passes the code on, with 0 when absent. An intent with neither
     * extra is ignored.
     */
    private class RecorderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("is_recording")) {
                boolean isRecording = intent.getBooleanExtra("is_recording", false);
                mStartRecordBtn.setRecordState(isRecording ? Recorder.RECORDING_STATE : Recorder.IDLE_STATE);
            } else if (intent.hasExtra("error_code")) {
                int error = intent.getIntExtra("error_code", 0);
                mStartRecordBtn.setRecordErr(error);
            }
        }
    }

    /**
     * Run after every change that can affect isSubmitable: tag selection, text edits, a finished
     * recording and a deleted recording.
     */
    private void checkSubmitable() {
        if (this.isSubmitable()) {
            this.setSubmitBtnEnable();
        } else {
            this.setSubmitBtnDisable();
        }
    }

    /**
     * False only when the selected tag reads "其他", the trimmed description is empty and there is
     * no recording path. With no tag, any other tag, some text or a recording, it is true. For
     * example, "其他" with "   " and no voice gives false; adding a recording gives true.
     */
    private boolean isSubmitable() {
        return this.mCurrentSelTextView == null
                || !this.mCurrentSelTextView.getText().toString().equals("其他")
                || !this.mEditText.getText().toString().trim().equals("")
                || (this.mVoiceRecord.getVoiceLocalPath() != null
                && !this.mVoiceRecord.getVoiceLocalPath().equals(""));
    }

    /**
     * Besides the click flag, the background swap is the only visible sign that the button is
     * enabled.
     */
    private void setSubmitBtnEnable() {
        this.mReleaseBtn.setClickable(true);
        this.mReleaseBtn.setBackgroundResource(R.drawable.btn_green_selector);
    }

    private void setSubmitBtnDisable() {
        this.mReleaseBtn.setClickable(false);
        this.mReleaseBtn.setBackgroundResource(R.drawable.btn_release_disable_selector);
    }

    /**
     * Only onTextChanged does anything, so submission is re-checked on each keystroke.
     */
    private TextWatcher mDetailInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            checkSubmitable();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * 显示加载中动画 后台线程调用
     */
    public void showLoadingView() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = new MyProgressDlg(OrderEditActivity.this, R.style.dialog2);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                }
            }
        });
    }

    /**
     * 去除等待框
     */
    public void dismissLoadingView() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
