/*
 * Shows an order confirmation screen built from an order, pictures and a voice record carried in
 * the hosting activity's intent, uploads those media files at once, fetches a price estimate, and
 * lets the user pick a visit time and an address. Media uploads are tracked in a static list of
 * UploadInfo items, whose status and server id are written by upload callbacks and read by a
 * background submit thread. Submitting needs a chosen time and address. The thread then polls
 * until each item is idle with a server id, re-sending idle items that lack one, and sends the
 * create-order request with the collected media ids. On success the main activity is brought
 * forward with the created order detail.
 */
package com.zenberel.fixboxclient.ui.fragment.createorder;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.AddressInfo;
import com.zenberel.fixboxclient.bean.DateTimeEvent;
import com.zenberel.fixboxclient.bean.EstimatedPriceInfo;
import com.zenberel.fixboxclient.bean.Media;
import com.zenberel.fixboxclient.bean.MediaInfo;
import com.zenberel.fixboxclient.bean.OrderDetail;
import com.zenberel.fixboxclient.bean.OrderInfos;
import com.zenberel.fixboxclient.bean.VoiceRecord;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.MainActivity;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxclient.ui.widgets.MyProgressDlg;
import com.zenberel.fixboxclient.ui.widgets.timepick.SelectTimeDateView;
import com.zenberel.fixboxclient.utils.PrefUtils;
import com.zenberel.fixboxlib.utils.StringUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 下单
 */
public class 	OrderSubmitFragment extends BaseFragment implements View.OnClickListener,SelectTimeDateView.TimePickerClick{
	/**
	 * Visit time reformatted as "MM-dd HH:mm"; validateDate treats an empty value as no time
	 * chosen yet.
	 */
	private String mDate;
	private SelectTimeDateView mTimePicker;
	/**
	 * Rebuilt on every tap with the current time, so the picker always opens at now.
	 */
	private DateTimeEvent mTimeEvent;
	private LinearLayout mOrderDesLin;
	private View mContentView;
	private TextView mOrderTypeTV; // 订单服务类型
	private TextView mOrderDesTV; // 订单描述
	private TextView mCostHint;
	private ImageView mPicIV;  // 辅助图片
	private TextView mPicNumTV;
	private ImageView mRecordIV; // 辅助声音
	private TextView mCostTV;	// 预估价格
	public Button mSubmit; // 提交
	private LinearLayout mVisitTimeLayout;// 登门服务时间设置
	private TextView mVisitTimeTV;
	private LinearLayout mVisitLocationLayout; // 位置设置
	private TextView mVisitLocationTV;
	/**
	 * Order read from the intent; the time picker and setAddress write orderTime and address into
	 * it, and submit reads them back.
	 */
	private OrderInfos.Order info;
	private VoiceRecord mVoiceRecord;
	private ArrayList<String> mPicPathList;
	private AddressInfo.Address mAddress;
	/**
	 * Request code for the address list screen; onActivityResult accepts its answer only with the
	 * result code below.
	 */
	public static final int REQUEST_CODE_SET_ADRESS = 5;
	public static final int RESQULT_CODE_SET_ADRESS_OK = 6;


	private LinearLayout mAdressLayout;
	private TextView mAdressName;
	private TextView mAdressPhone;
	private TextView mAdressHomeNum;
	private RelativeLayout mPicRelaLayout;
	private ProgressDialog mProgressDlg ;

	/**
	 * Created lazily on the main thread by showLoadingView and set back to null by
	 * dismissLoadingView.
	 */
	public MyProgressDlg mProgressDialog;

	//获取预估价格数据回调
	private Response.Listener<EstimatedPriceInfo> responseListener = new Response.Listener<EstimatedPriceInfo>() {
		@Override
		public void onResponse(EstimatedPriceInfo response) {
			// With a null result the cost text is left unchanged.
			if (response.result != null) {
				
				int minPrice = response.result.minEstimatePrice;
				int maxPrice = response.result.maxEstimatePrice;
				
				String price;
				// Example: min 80 and max 120 show "￥80~120"; min 100 and max 100, or a min above
				// the max, show only the min, "￥100".
				if(minPrice >= maxPrice){
					price = "￥" + minPrice;
				}else{
					price = "￥" + minPrice + "~" + maxPrice;
				}
				// The same transaction value 1 that makes loadView show the cost hint adds a "起"
				// suffix, e.g. "￥80~120起".
				if(StringUtils.tenNumber(info.transactionId) == 1){
					price = price + "起";
				}
				mCostTV.setText(price);
				showResult();
			}
		}
	};

	//创建订单回调
	private Response.Listener<OrderDetail> responseCreateOrderListener = new Response.Listener<OrderDetail>() {
		@Override
		public void onResponse(OrderDetail response) {
			// For any other success value the loading dialog stays until the delayed dismiss
			// posted by showLoadingView.
			if (response.success == 1) {
				dismissLoadingView();
				// Emptying the static list keeps this order's uploaded media from being reused on
				// the next order screen.
				mUploadInfos.clear();
				Toast.makeText(getActivity(), "订单创建成功!", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(getActivity(), MainActivity.class);// 启动Main
				// With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task is brought to
				// front with the activities above it finished, and it receives this intent instead
				// of a new instance starting.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle bundle = new Bundle();
				bundle.putString("action", "order_success");
				bundle.putSerializable("order_detail", response.result);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		
		}
	};
	
	public OrderSubmitFragment() {
	}
	
	
	public static OrderSubmitFragment newInstance() {	

		return new OrderSubmitFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is not returned here; it is attached in onActivityCreated, and this
		// method returns the base class's view.
		mContentView = inflater.inflate(R.layout.fragment_order_submit, container, false);

		initView();
		Intent intent = getActivity().getIntent();
		// The intent must carry extras with an "orderinfo" order, since loadData and loadView read
		// its fields directly.
		info = (OrderInfos.Order) intent.getExtras().getSerializable("orderinfo");
		mPicPathList = intent.getExtras().getStringArrayList("medias_pic");
		mVoiceRecord = (VoiceRecord) intent.getExtras().getSerializable("medias_rec");

		// mUploadInfos is static, so it outlives this fragment. Uploads start only when it is
		// empty, and it is cleared once an order is created or the screen is left, so the next
		// order starts fresh.
		if(mUploadInfos == null || mUploadInfos.size()==0){
			initUploadInfos(mPicPathList,mVoiceRecord);
			uploadMedias();
		}

		// Must follow the extras reads above, because initData shows the picture count and voice
		// icon from mPicPathList and mVoiceRecord.
		initData(info);
		loadData();
		loadView();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(mContentView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A screen left without ordering must not hand its media to the next order.
		if (getActivity().isFinishing() && mUploadInfos != null) {
			mUploadInfos.clear();
		}
	}

	// 初始化View
	private void initView() {
		mOrderTypeTV = (TextView) mContentView.findViewById(R.id.tv_order_type);
		mCostHint = (TextView) mContentView.findViewById(R.id.tv_order_no_parts);
		mOrderDesLin = (LinearLayout) mContentView.findViewById(R.id.order_des_lin);
		mOrderDesTV = (TextView) mContentView.findViewById(R.id.tv_order_description);
		mPicIV = (ImageView) mContentView.findViewById(R.id.iv_camera_thumb);
		mPicNumTV = (TextView) mContentView.findViewById(R.id.tv_picture_num);
		mRecordIV = (ImageView) mContentView.findViewById(R.id.iv_voice_thum);
		mCostTV = (TextView) mContentView.findViewById(R.id.tv_order_estimate_cost);
		mVisitTimeLayout = (LinearLayout) mContentView.findViewById(R.id.ll_visit_time);
		mVisitTimeTV = (TextView) mContentView.findViewById(R.id.tv_visit_time);
		mVisitLocationLayout = (LinearLayout) mContentView.findViewById(R.id.ll_visit_location);
		mVisitLocationTV = (TextView) mContentView.findViewById(R.id.tv_visit_location);
		mPicRelaLayout = (RelativeLayout) mContentView.findViewById(R.id.rl_repair_photo);

		mAdressLayout = (LinearLayout) mContentView.findViewById(R.id.ll_location);
		mAdressName = (TextView) mContentView.findViewById(R.id.name);
		mAdressPhone = (TextView) mContentView.findViewById(R.id.phone_number);
		mAdressHomeNum = (TextView) mContentView.findViewById(R.id.address);
		
		mSubmit = (Button) mContentView.findViewById(R.id.btn_order_submit);
		mSubmit.setOnClickListener(this);

		//上门时间controller
		mVisitTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern that onOKClickCallBack and validateDate parse.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				mTimeEvent = new DateTimeEvent(df.format(new Date()), 0);

				// The picker starts at the current time and reports the user's choice through
				// onOKClickCallBack.
				mTimePicker = new SelectTimeDateView(getActivity(), mTimeEvent.getDateAndTime());
				mTimePicker.showAtLocation((View) mContentView.findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
				mTimePicker.setmOKBtnClickListener(OrderSubmitFragment.this);
			}
		});


		//维修地址controller
		mVisitLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen address comes back through onActivityResult under
				// REQUEST_CODE_SET_ADRESS.
				Intent intent = new Intent(getActivity(),ModuleActivity.class);
				intent.putExtra("type",ModuleActivity.MY_ADDRESS_LIST_ACTIVITY);
				intent.putExtra("calling_activity",ModuleActivity.ORDER_SUBMIT_ACTIVITY);
				if(mAddress != null) {
					intent.putExtra("address_id", mAddress.id);
				}
				startActivityForResult(intent,REQUEST_CODE_SET_ADRESS);
			}
		});


		// Until an address is set, the placeholder text shows and the address card is hidden;
		// setAddress swaps the two.
		mVisitLocationTV.setVisibility(View.VISIBLE);
		mAdressLayout.setVisibility(View.INVISIBLE);
		
	}
	
	private void loadView(){
		// Transaction value 1 shows the description and cost hint, 2 hides them; any other value
		// leaves the layout defaults.
		if(StringUtils.tenNumber(info.transactionId) == 1 ){
			mOrderDesLin.setVisibility(View.VISIBLE);
			mCostHint.setVisibility(View.VISIBLE);
		}else if(StringUtils.tenNumber(info.transactionId) == 2){
			mOrderDesLin.setVisibility(View.GONE);
			mCostHint.setVisibility(View.GONE);
		}
	}
	
	private void initData(OrderInfos.Order info) {
		if (info != null) {
			String type = info.orderTitle;
			String description = info.desc;
			ArrayList<String> picList = mPicPathList;
			VoiceRecord record = mVoiceRecord;
			
			if (type != null) {
				String serviceType = "";
				mOrderTypeTV.setText(type + serviceType);
			}
			
			if (description != null) {
				mOrderDesTV.setText(description);
			}
			
			if(picList != null && picList.size() > 0){
				mPicRelaLayout.setVisibility(View.VISIBLE);
				// Shows the count of picture paths, e.g. three paths show "3".
				mPicNumTV.setText("" + picList.size());
			}else{
				mPicRelaLayout.setVisibility(View.GONE);
			}
			
			if(record != null && record.getVoiceLocalPath() != null && !record.getVoiceLocalPath().equals("")){
				mRecordIV.setVisibility(View.VISIBLE);
			}else{
				mRecordIV.setVisibility(View.GONE);
			}
			
			// Applies the current user's default address; if it is null, setAddress does nothing
			// and validateAddress later blocks submission.
			if(AppData.getmCurrentUser() != null){
				mAddress = AppData.getmCurrentUser().defaultAddr;
				setAddress(mAddress);
			}
		}
	}


	/**
	 * One media file to send: url holds the local path, id stays 0 until the server returns one,
	 * and status is volatile because upload callbacks write it while the submit thread reads it.
	 */
	class  UploadInfo extends Media
	{

		public static final int STATUS_IDEL = 1;	   // 空闲
		public static final int STATUS_UPLOADING = 2;  // 正在上传
		public volatile int status = STATUS_IDEL;

		public UploadInfo(int id,String url,int type,int duration)
		{
			this.id = id;
			this.url = url;
			this.type = type;
			this.duration = duration;
		}
	}

	public static ArrayList<UploadInfo>	mUploadInfos;

	/**
	 * Pictures get type 1 and duration 0, the voice record type 2 with its length; every item
	 * starts with id 0 and idle.
	 */
	private void initUploadInfos(ArrayList<String> picList,VoiceRecord voiceRecord)
	{
		mUploadInfos = new ArrayList();
		if(picList != null)
		{
			for (int i = 0 ; i< picList.size(); i++)
			{
				UploadInfo picInfo = new UploadInfo(0,picList.get(i),1,0);
				mUploadInfos.add(picInfo);
			}
		}

		// A voice record is queued only with a non-empty path and a positive length.
		if(voiceRecord != null && voiceRecord.VoiceLocalPath != null && !voiceRecord.VoiceLocalPath.equals("") && voiceRecord.VoiceLen > 0)
		{
			UploadInfo recordInfo = new UploadInfo(0,voiceRecord.VoiceLocalPath,2,voiceRecord.VoiceLen);
			mUploadInfos.add(recordInfo);
		}
	}

	private void uploadMedias()
	{
		for (int i=0;i< mUploadInfos.size();i++)
		    uploadMedia(mUploadInfos.get(i));
	}



	/**
	 * Marks the item uploading, posts the file as multipart with token, type and duration, and on
	 * success stores the server id; every outcome returns it to idle so isUploadFinish can judge
	 * it.
	 */
	private void uploadMedia(final UploadInfo uploadInfo){

		uploadInfo.status = UploadInfo.STATUS_UPLOADING;

		RequestParams params = new RequestParams();

		if (PrefUtils.getString("accessToken") != null) {
			params.addQueryStringParameter("accessToken",
					PrefUtils.getString(AppData.getContext(), "accessToken"));
		}

		params.addBodyParameter("file", new File(uploadInfo.url));


		params.addQueryStringParameter("type",""+uploadInfo.type);
		params.addQueryStringParameter("duration",""+uploadInfo.duration);

		// xUtils HttpUtils with a 6000 ms connection timeout.
		HttpUtils http = new HttpUtils(6000);
		http.send(HttpRequest.HttpMethod.POST,
				FixBoxApi.UPLOADMEDIA,
				params, new RequestCallBack<MediaInfo>() {

					@Override
					public void onSuccess(ResponseInfo<MediaInfo> responseInfo) {
						Gson gson = new Gson();
						// The callback result is turned into a string and parsed again with Gson.
						MediaInfo info = gson.fromJson(String.valueOf(responseInfo.result), MediaInfo.class);
						// A non-success answer leaves id at 0 while status goes back to idle, so
						// the submit loop re-sends the file.
						if (info.success == 1) {

							uploadInfo.id = info.result.id;
							uploadInfo.status = UploadInfo.STATUS_IDEL;

						} else {
							Toast.makeText(getActivity(), "" + info.msg, Toast.LENGTH_LONG).show();
							uploadInfo.status = UploadInfo.STATUS_IDEL;
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {
						// 访问错误

						Log.e("","");
						Toast.makeText(getActivity(), "" + s, Toast.LENGTH_LONG).show();

						// Idle again with no id, so the submit loop sends it again.
						uploadInfo.status = UploadInfo.STATUS_IDEL;

					}


				});

	}
	
	//获取预估价格数据
	public void loadData(){
		// Asks for the estimated price of this skill and transaction; responseListener fills in
		// the cost text.
		HashMap<String,String> param = new HashMap< String,String>();
		param.put("skillId", "" + info.skillId);
		param.put("transactionId", ""+info.transactionId);
		
		addRequest(new GsonRequest<EstimatedPriceInfo>(FixBoxApi.ESTIMATE_PRICE, param, EstimatedPriceInfo.class, responseListener));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_order_submit:
				submit();
				break;
		}
		
	}

	@Override
	public void onOKClickCallBack(String date) {

		if(date != null && !date.equals(""))
		{
			try
			{
				// orderTime is stored before parsing, so a date that fails to parse is kept there
				// while mDate and the shown time stay as before.
				info.orderTime = date;   //设置上门时间

				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d = df.parse(date);
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				mDate = sdf.format(d);
				if (mDate != null)
					mVisitTimeTV.setText(mDate);	

			}
			catch ( Exception ex)
			{

			}

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			case REQUEST_CODE_SET_ADRESS:
				if(resultCode == RESQULT_CODE_SET_ADRESS_OK){
					// The address screen must return extras holding an "address" entry.
					mAddress = (AddressInfo.Address) data.getExtras().getSerializable("address");
					setAddress(mAddress);
				}
				break;
		}
	}

	
	/**
	 * Shows the address card in place of the placeholder, joining address1 and address2 with no
	 * separator, and stores the address on the order so submit can send its id as addressCardId.
	 */
	private void setAddress(AddressInfo.Address address){
		if (address != null) {
			mVisitLocationTV.setVisibility(View.GONE);
			mAdressLayout.setVisibility(View.VISIBLE);

			mAdressName.setText(address.nickName);
			mAdressPhone.setText(address.contact);
			mAdressHomeNum.setText(address.address1 + address.address2);

			info.address = address;  //设置选择的维修地址
		}
	}

	//检查当前的时间设置
	private boolean validateDate(){

		if (TextUtils.isEmpty(mDate)) {
			Toast.makeText(getActivity(), "请设置上门时间!", Toast.LENGTH_LONG).show();
			return false;
		}

		if(info.orderTime != null)//已选择上门时间
		{
			String strSellectDate = info.orderTime;
			Date sellectDate = null;
			Date currentDate = new Date();
			try {

				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sellectDate = df.parse(strSellectDate);

			} catch (ParseException e) {
				e.printStackTrace();

				Toast.makeText(getActivity(), "请设置正确的上门时间!", Toast.LENGTH_LONG).show();
				return false;
			}

			// A time earlier than now is rejected; a time equal to now passes.
			if(sellectDate.getTime() < currentDate.getTime()){
				Toast.makeText(getActivity(), "上门时间须在当前时间之后!", Toast.LENGTH_LONG).show();
				return false;
			}

		}


		return true;
	}
	
	
	private boolean validateAddress(){
		if(mAddress == null){
			Toast.makeText(getActivity(), "请选择设置维修地址!", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	private void cancelProgress() {
		 getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mProgressDlg != null) {
					mProgressDlg.dismiss();
				}
			}
		});
	}

	
	private void submit(){
		// The checks short-circuit, so only the first failing one shows its toast.
		if(validateDate() && validateAddress()){    //检查时间日期  检查地址
			showLoadingView(); //提交进度条显示
			// Runs off the main thread because it sleeps while waiting for uploads.
			Thread th = new Thread()
			{
				public void run()
				{

					try
					{
						// 等待所有媒体文件上传完成
						while (!isUploadFinish())
						{
							// Every 200 ms poll may also re-send idle items still lacking an id.
							Thread.sleep(200);
						}

					}
					catch (Exception ex ){}
					
					HashMap<String,String> param = new HashMap<String,String>();
					if(info != null){
						param.put("skillId", info.skillId);
						if(info.desc != null){
							param.put("desc", info.desc);
						}
						if(info.address != null){
							param.put("addressCardId", "" + info.address.id);
						}
						param.put("startDate", info.orderTime);
						if(mUploadInfos != null && mUploadInfos.size() >0 )
						{
							// Ids are joined with a leading comma, e.g. ids 12 and 15 give
							// ",12,15".
							String ids = "";
							for (UploadInfo uploadInfo :mUploadInfos)
							    ids += ","+uploadInfo.id;

							param.put("mediaIds",ids);
						}

						param.put("transactionId", "" + info.transactionId);

						// Issued from the submit thread; responseCreateOrderListener handles the
						// answer.
						addRequest(new GsonRequest<OrderDetail>(FixBoxApi.CREATE_ORDER, param, OrderDetail.class, responseCreateOrderListener));
					}
				}
			};
			
			th.start();
		}


	}

	 // 重新上传未成功的文件，全部上传完成时返回true
	 private boolean isUploadFinish()
	 {
		 // Re-sends every item that has no server id and is idle. Returns true only when no item
		 // was re-sent and none is still uploading. It is polled from the submit thread.
		 boolean bFinish = true;
		 if(mUploadInfos != null || mUploadInfos.size() > 0)
		 {
			 for (UploadInfo uploadInfo : mUploadInfos)
			 {
				 // An item with an id above 0 counts as done and is not sent again.
				 if(uploadInfo.status == UploadInfo.STATUS_IDEL && uploadInfo.id <= 0)
				 {
					 uploadMedia(uploadInfo);
					 bFinish = false;
				 }
				 if(uploadInfo.status == UploadInfo.STATUS_UPLOADING)
				 {
					 bFinish =false;
				 }
			 }
		 }
        return bFinish;
	 }

	public void showLoadingView() {

		// Posting to the main looper lets the dialog be shown and dismissed on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(new Runnable() {

			@Override
			public void run() {
				// Only one dialog is kept, and it cannot be cancelled by the user.
				if(mProgressDialog == null){
					mProgressDialog = new MyProgressDlg(getActivity(), R.style.dialog2);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
				}

			}
		});

		// 3*1000*6 is 18000 ms, so the dialog closes after 18 seconds even if no order was
		// created.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismissLoadingView();
			}
		}, 3*1000*6);

	}

	public void dismissLoadingView() {

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared so the next showLoadingView builds a new dialog.
		mProgressDialog = null;
	}

}
