/*
 * Shows the confirmation screen for a new repair order and submits it. It reads the order, picture
 * paths and a voice record from the hosting activity's intent, starts uploading every media file
 * at once and requests a price estimate to display. The visit time comes from a picker popup and
 * the visit address from another activity via onActivityResult, and both are written into the
 * order object. Submitting checks time and address, shows a blocking dialog, then a background
 * thread polls the static upload list until every item is idle with a server id and posts the
 * create-order request with those ids. The upload list and its status flags are shared by the
 * upload callbacks, the polling thread and the lifecycle methods.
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

public class OrderSubmitFragment01 extends BaseFragment implements
		View.OnClickListener, SelectTimeDateView.TimePickerClick {
	/**
	 * Request code for the address screen; onActivityResult matches on it.
	 */
	public static final int REQUEST_CODE_SET_ADRESS = 5;
	/**
	 * Result code that onActivityResult requires before reading the "address" extra.
	 */
	public static final int RESQULT_CODE_SET_ADRESS_OK = 6;

	public static OrderSubmitFragment01 newInstance() {
		return new OrderSubmitFragment01();
	}

	private View mContentView;
	private TextView mOrderTypeTV;
	private LinearLayout mOrderDesLin;
	private TextView mOrderDesTV;
	private ImageView mPicIV;
	private TextView mPicNumTV;
	private ImageView mRecordIV;
	private TextView mCostTV;
	private LinearLayout mVisitTimeLayout;
	private TextView mVisitTimeTV;
	private TextView mCostHint;
	private LinearLayout mVisitLocationLayout;
	private TextView mVisitLocationTV;
	private RelativeLayout mPicRelaLayout;
	private LinearLayout mAdressLayout;
	private TextView mAdressName;
	private TextView mAdressPhone;
	private TextView mAdressHomeNum;
	public Button mSubmit;
	private String mDate;
	private SelectTimeDateView mTimePicker;
	private DateTimeEvent mTimeEvent;
	private AddressInfo.Address mAddress;

	private ArrayList<String> mPicPathList;
	private VoiceRecord mVoiceRecord;
	private ProgressDialog mProgressDlg;
	private OrderInfos.Order info;
	/**
	 * Builds the cost text from the estimate. With min 50 and max 80 it shows "￥50~80", and with
	 * min 80 and max 80 (or min above max) only "￥80". When tenNumber(transactionId) is 1 the
	 * suffix "起" is appended, then showResult is called. A response with a null result changes
	 * nothing.
	 */
	private Response.Listener<EstimatedPriceInfo> responseListener = new Response.Listener<EstimatedPriceInfo>() {
		@Override
		public void onResponse(EstimatedPriceInfo response) {
			if (null != response.result) {
				int min = response.result.minEstimatePrice;
				int max = response.result.maxEstimatePrice;

				String cost = "";
				if (min >= max) {
					cost = "￥" + min;
				} else {
					cost = "￥" + min + "~" + max;
				}
				if (StringUtils.tenNumber(info.transactionId) == 1) {
					cost += "起";
				}
				mCostTV.setText(cost);

				showResult();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and set as content in onActivityCreated; this method returns
		// the superclass's view, not this one.
		mContentView = inflater.inflate(R.layout.fragment_order_submit,
				container, false);
		initView();

		// Extras come from the activity's intent, not from fragment arguments; loadData and
		// loadView read info without a null check, so "orderinfo" has to be present.
		Intent intent = getActivity().getIntent();
		info = ((OrderInfos.Order) intent.getExtras().getSerializable(
				"orderinfo"));
		mPicPathList = intent.getExtras()
				.getStringArrayList("medias_pic");
		mVoiceRecord = (VoiceRecord) intent.getExtras().getSerializable(
				"medias_rec");
		// Uploads start only while the static list is empty, so another instance created while
		// items remain reuses them instead of uploading the same files twice.
		if (mUploadInfos == null || mUploadInfos.size() == 0) {
			initUploadInfos(mPicPathList, mVoiceRecord);
			uploadMedias();
		}
		// Runs after the extras are read because it shows the picture count and voice icon from
		// mPicPathList and mVoiceRecord.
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

	/**
	 * Binds the views once per onCreateView; the address block starts hidden and the placeholder
	 * text visible until setAddress receives an address.
	 */
	private void initView() {
		mOrderTypeTV = (TextView) mContentView.findViewById(R.id.tv_order_type);
		mCostHint = (TextView) mContentView.findViewById(R.id.tv_order_no_parts); // 不含配件费
		mOrderDesLin = (LinearLayout) mContentView
				.findViewById(R.id.order_des_lin);
		mOrderDesTV = (TextView) mContentView
				.findViewById(R.id.tv_order_description);
		mPicIV = (ImageView) mContentView.findViewById(R.id.iv_camera_thumb);
		mPicNumTV = (TextView) mContentView.findViewById(R.id.tv_picture_num);
		mRecordIV = (ImageView) mContentView.findViewById(R.id.iv_voice_thum);
		mCostTV = (TextView) mContentView
				.findViewById(R.id.tv_order_estimate_cost);

		mVisitTimeLayout = (LinearLayout) mContentView
				.findViewById(R.id.ll_visit_time);
		mVisitTimeTV = (TextView) mContentView.findViewById(R.id.tv_visit_time);
		mVisitLocationLayout = (LinearLayout) mContentView
				.findViewById(R.id.ll_visit_location);
		mVisitLocationTV = (TextView) mContentView
				.findViewById(R.id.tv_visit_location);

		mPicRelaLayout = (RelativeLayout) mContentView
				.findViewById(R.id.rl_repair_photo);
		mAdressLayout = (LinearLayout) mContentView
				.findViewById(R.id.ll_location);
		mAdressName = (TextView) mContentView.findViewById(R.id.name);
		mAdressPhone = (TextView) mContentView.findViewById(R.id.phone_number);
		mAdressHomeNum = (TextView) mContentView.findViewById(R.id.address);
		mSubmit = (Button) mContentView.findViewById(R.id.btn_order_submit);
		mSubmit.setOnClickListener(this);

		mVisitTimeLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Each click builds a new picker seeded with the current time in yyyy-MM-dd
				// HH:mm:ss and registers this fragment, so the chosen string arrives in
				// onOKClickCallBack.
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				mTimeEvent = new DateTimeEvent(df.format(new Date()), 0);
				mTimePicker = new SelectTimeDateView(getActivity(),
						mTimeEvent.getDateAndTime());

				mTimePicker.showAtLocation(
						(View) mContentView.findViewById(R.id.root), Gravity.BOTTOM,
						0, 0);
				mTimePicker.setmOKBtnClickListener(OrderSubmitFragment01.this);
			}
		});
		mVisitLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the address list inside ModuleActivity, naming this screen as the caller
				// and passing the current address id when one is set; the result returns through
				// onActivityResult.
				Intent intent = new Intent(getActivity(), ModuleActivity.class);
				intent.putExtra("type", ModuleActivity.MY_ADDRESS_LIST_ACTIVITY);
				intent.putExtra("calling_activity", ModuleActivity.ORDER_SUBMIT_ACTIVITY);
				if (null != mAddress) {
					intent.putExtra("address_id", mAddress.id);
				}
				startActivityForResult(intent, REQUEST_CODE_SET_ADRESS);
			}
		});

		mVisitLocationTV.setVisibility(View.VISIBLE);
		mAdressLayout.setVisibility(View.INVISIBLE);
	}

	private void loadView() {
		// Transaction type 1 shows the description row and the parts-cost hint, type 2 hides both,
		// and any other value keeps the layout defaults.
		if (StringUtils.tenNumber(info.transactionId) == 1) {
			mOrderDesLin.setVisibility(View.VISIBLE);
			mCostHint.setVisibility(View.VISIBLE);
		} else if (StringUtils.tenNumber(info.transactionId) == 2) {
			mOrderDesLin.setVisibility(View.GONE);
			mCostHint.setVisibility(View.GONE);
		}
	}

	private void initData(OrderInfos.Order info) {
		if (null != info) {
			String type = info.orderTitle;
			String description = info.desc;
			ArrayList<String> picPathList = mPicPathList;
			VoiceRecord voiceRecord = mVoiceRecord;

			if (null != type) {
				String sType = "";
				if (StringUtils.tenNumber(info.transactionId) == 1) {
				} else if (StringUtils.tenNumber(info.transactionId) == 2) {
				}
				mOrderTypeTV.setText(type + sType);
			}

			if (null != description) {
				mOrderDesTV.setText(description);
			}

			// Shows the picture block with the count of paths, e.g. three paths give "3"; a null
			// or empty list hides it.
			if (null != picPathList && picPathList.size() > 0) {
				mPicRelaLayout.setVisibility(View.VISIBLE);
				mPicNumTV.setText(picPathList.size() + "");
			} else {
				mPicRelaLayout.setVisibility(View.GONE);
			}

			// The voice icon appears only for a record with a non-empty local path.
			if (null != voiceRecord
					&& voiceRecord.getVoiceLocalPath() != null
					&& !voiceRecord.getVoiceLocalPath().equals("")) {
				mRecordIV.setVisibility(View.VISIBLE);
			} else {
				mRecordIV.setVisibility(View.GONE);
			}

			// Preselects the current user's default address; if there is no user or no default
			// address, mAddress stays null and validateAddress stops the submit.
			if (null != AppData.getmCurrentUser()) {
				mAddress = AppData.getmCurrentUser().defaultAddr;
				setAddress(mAddress);
			}
		}
	}

	/**
	 * A Media item with an upload state. An id of 0 means the server has not returned an id yet,
	 * and status is volatile because the upload callbacks write it while the polling thread in
	 * submit reads it.
	 */
	class UploadInfo extends Media {
		public static final int STATUS_IDEL = 1;
		public static final int STATUS_UPLOADING = 2;

		public volatile int status = STATUS_IDEL;

		public UploadInfo(int id, String url, int type, int duration) {
			this.id = id;
			this.url = url;
			this.type = type;
			this.duration = duration;
		}
	}

	/**
	 * Static, so the list outlives this fragment and is shared by every instance. onCreateView
	 * rebuilds it and starts uploads only when it is null or empty, and it is emptied after an
	 * order is created or when the screen is left.
	 */
	public static ArrayList<UploadInfo> mUploadInfos;

	private void initUploadInfos(ArrayList<String> picPathList,
			VoiceRecord voiceRecord) {
		// Replaces the shared list: each picture becomes type 1 with duration 0, then the
		// recording, only if its path is non-empty and VoiceLen above 0, becomes type 2 carrying
		// VoiceLen. Two pictures and a recording with VoiceLen 12 give three items, pictures
		// first.
		mUploadInfos = new ArrayList<UploadInfo>();
		// 转化图片
		if (picPathList != null) {
			for (int i = 0; i < picPathList.size(); i++) {
				UploadInfo uploadInfo = new UploadInfo(0, picPathList.get(i), 1, 0);
				mUploadInfos.add(uploadInfo);
			}
		}

		// 转化录音
		if (voiceRecord != null && voiceRecord.VoiceLocalPath != null
				&& !voiceRecord.VoiceLocalPath.equals("")
				&& voiceRecord.VoiceLen > 0) {
			UploadInfo uploadInfo = new UploadInfo(0, voiceRecord.VoiceLocalPath, 2,
					voiceRecord.VoiceLen);
			mUploadInfos.add(uploadInfo);
		}
	}

	/**
	 * Starts one request per item in list order without waiting for any to finish.
	 */
	private void uploadMedias() {
		for (int i = 0; i < mUploadInfos.size(); i++) {
			UploadInfo uploadInfo = mUploadInfos.get(i);
			uploadMedia(uploadInfo);
		}
	}

	private void uploadMedia(final UploadInfo uploadInfo) {
		// Marked uploading before the request is built, so isUploadFinish counts the item as
		// pending from this point.
		uploadInfo.status = UploadInfo.STATUS_UPLOADING;
		RequestParams params = new RequestParams();

		// The access token is sent as a query parameter only when one is stored.
		if (null != PrefUtils.getString("accessToken")) {
			params.addQueryStringParameter("accessToken",
					PrefUtils.getString(AppData.getContext(), "accessToken"));
		}
		// The file goes in the multipart body; type and duration travel as query parameters.
		params.addBodyParameter("file", new File(uploadInfo.url));

		params.addQueryStringParameter("type", uploadInfo.type + "");
		params.addQueryStringParameter("duration", uploadInfo.duration + "");

		HttpUtils http = new HttpUtils(6000);
		http.send(HttpRequest.HttpMethod.POST, FixBoxApi.UPLOADMEDIA, params,
				new RequestCallBack<MediaInfo>() {

					@Override
					public void onSuccess(ResponseInfo<MediaInfo> response) {

						Gson gson = new Gson();
						// The response is turned into a string and parsed again with Gson. Only
						// success == 1 stores the id; either way the item goes back to idle.
						MediaInfo mediaInfo = gson.fromJson(
								String.valueOf(response.result), MediaInfo.class);
						if (mediaInfo.success == 1) {
							uploadInfo.id = mediaInfo.result.id;
							uploadInfo.status = UploadInfo.STATUS_IDEL;
						} else {
							Toast.makeText(getActivity(),
									"" + mediaInfo.msg,
									Toast.LENGTH_LONG).show();
							uploadInfo.status = UploadInfo.STATUS_IDEL;
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						// Back to idle with no id, so the submit loop sends the file again.
						Log.e("", "");
						Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG)
								.show();
						uploadInfo.status = UploadInfo.STATUS_IDEL;
					}
				});
	}

	@Override
	public void loadData() {

		// Ids are sent as strings and the result goes to responseListener.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("skillId", info.skillId + "");
		param.put("transactionId", info.transactionId + "");

		addRequest(new GsonRequest<EstimatedPriceInfo>(FixBoxApi.ESTIMATE_PRICE,
				param, EstimatedPriceInfo.class, responseListener));
	}

	/**
	 * Only the submit button is handled; other ids fall through.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_order_submit:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onOKClickCallBack(String date) {
		// A null or empty string leaves time and display unchanged.
		if (null == date || date.equals("")) {

		} else {
			try {
				// orderTime keeps the full yyyy-MM-dd HH:mm:ss string that is sent as startDate,
				// while mDate holds the shorter MM-dd HH:mm form shown on screen; validateDate
				// checks mDate for emptiness and orderTime against the clock.
				info.orderTime = date;

				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date pickedDate = df.parse(date);
				df = new SimpleDateFormat("MM-dd HH:mm");
				mDate = df.format(pickedDate);

				if (mDate != null) {
					mVisitTimeTV.setText(mDate);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the address request is handled, and only the OK result code replaces the address.
		switch (requestCode) {
		case REQUEST_CODE_SET_ADRESS:
			if (resultCode == RESQULT_CODE_SET_ADRESS_OK) {
				mAddress = ((AddressInfo.Address) data.getExtras()
						.getSerializable("address"));
				setAddress(mAddress);
			}
			break;
		}

	}

	/**
	 * Swaps the placeholder for the address block; address1 and address2 are joined with no
	 * separator. Writing info.address matters because submit reads addressCardId from it.
	 */
	private void setAddress(AddressInfo.Address address) {
		if (null != address) {
			mVisitLocationTV.setVisibility(View.GONE);
			mAdressLayout.setVisibility(View.VISIBLE);
			mAdressName.setText(address.nickName);
			mAdressPhone.setText(address.contact);
			mAdressHomeNum.setText(address.address1 + address.address2);

			info.address = address;
		}
	}

	/**
	 * Toasts and returns false when no time was picked, when orderTime does not parse, or when it
	 * is earlier than now; otherwise true, including when mDate is set but orderTime is null.
	 */
	private boolean validateDate() {
		boolean bRet = false;
		if (TextUtils.isEmpty(mDate)) {
			Toast.makeText(getActivity(), "请设置上门时间!", Toast.LENGTH_LONG)
					.show();
		} else {
			if (null != info.orderTime) {
				String strSellectDate = info.orderTime;
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");// 定义一个时间格式
				Date sellectDate = null;
				try {
					sellectDate = format.parse(strSellectDate);// 将"strSellectDate"转换为时间类型
				} catch (ParseException e) {
					Toast.makeText(getActivity(), "请设置正确的上门时间!", Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
					return false; // 格式错误
				}

				Date currentData = new Date(); // 系统当前时间

				if (sellectDate.getTime() < currentData.getTime()) { // 所选时间已过
					Toast.makeText(getActivity(), "上门时间须在当前时间之后!",
							Toast.LENGTH_LONG).show();
					return false;
				}
			}
			bRet = true;
		}
		return bRet;
	}

	private boolean validateAddress() {
		if (null == mAddress) {
			Toast.makeText(getActivity(), "请选择设置维修地址!", Toast.LENGTH_LONG)
					.show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Posts the dismissal to the UI thread so it can be called from a worker thread; it acts on
	 * mProgressDlg, not on the mProgressDialog shown by showLoadingView.
	 */
	private void cancelProgress() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mProgressDlg) {
					mProgressDlg.dismiss();
				}
			}
		});
	}

	/**
	 * Set by showLoadingView and cleared by dismissLoadingView; the polling thread sends the order
	 * only if it is still set once uploads finish, so a dialog closed by the timer before then
	 * means no order is sent.
	 */
	private boolean bClick = false;

	private void submit() {
		if (validateDate() && validateAddress()) {
			showLoadingView();

			// Polling runs off the main thread every 200 ms, and each isUploadFinish call may
			// restart uploads that ended without an id.
			new Thread() {
				public void run() {
					try {
						while (!isUploadFinish()) {
							Thread.sleep(200);
						}
					} catch (Exception e) {
					}
					if (bClick) {
						HashMap<String, String> param = new HashMap<String, String>();
						if (null != info) {
							param.put("skillId", info.skillId);
							if (null != info.desc) {
								param.put("desc", info.desc);
							}

							if (null != info.address) {
								param.put("addressCardId", info.address.id
										+ "");
							}
							param.put("startDate", info.orderTime);
							// Ids are joined with a leading comma, e.g. ids 7 and 9 give ",7,9";
							// with no media the parameter is left out.
							if (null != mUploadInfos && mUploadInfos.size() > 0) {
								String mediaIds = "";
								for (UploadInfo uploadInfo : mUploadInfos) {
									mediaIds += ("," + uploadInfo.id);
								}
								param.put("mediaIds", mediaIds);
							}
							param.put("transactionId", info.transactionId + "");
							// Queued from the polling thread; the reply goes to
							// responseCreateOrderListener.
							addRequest(new GsonRequest<OrderDetail>(
									FixBoxApi.CREATE_ORDER, param,
									OrderDetail.class,
									responseCreateOrderListener));
						}
					}
				}

			}.start();
		}
	}

	private Response.Listener<OrderDetail> responseCreateOrderListener = new Response.Listener<OrderDetail>() {
		@Override
		public void onResponse(OrderDetail response) {
			// Only success == 1 clears the upload list and returns to MainActivity. Any other
			// response leaves the loading view showing until the timer in showLoadingView.
			if (response.success == 1) {
				// The dialog is closed and the shared list emptied before leaving, so the next
				// order builds and uploads its own media.
				dismissLoadingView();
				mUploadInfos.clear();

				Toast.makeText(OrderSubmitFragment01.this.getActivity(),
						"订单创建成功!", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(OrderSubmitFragment01.this
						.getActivity(), MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity, removing the
				// screens above it; the extras tell it an order succeeded and carry the created
				// order.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle bundle = new Bundle();
				bundle.putString("action", "order_success");
				bundle.putString("num", "single");
				bundle.putSerializable("order_detail", response.result);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	/**
	 * Returns true only when no item is still uploading and none is still waiting for an id. As a
	 * side effect it starts an upload for every idle item whose id is not above 0, so each call
	 * from the submit loop retries those items.
	 */
	private boolean isUploadFinish() {
		// With three items, one uploading, one idle with id 5 and one idle with id 0, the call
		// starts an upload for the third and returns false.
		boolean bRet = true;
		if (mUploadInfos != null || mUploadInfos.size() > 0) {
			for (UploadInfo uploadInfo : mUploadInfos) {
				if (uploadInfo.status == UploadInfo.STATUS_IDEL && uploadInfo.id <= 0) {
					uploadMedia(uploadInfo);
					bRet = false;
				}
				if (uploadInfo.status == UploadInfo.STATUS_UPLOADING) {
					bRet = false;
				}
			}
		}
		return bRet;
	}

	public MyProgressDlg mProgressDialog;

	/**
	 * Sets bClick at once, but creates the dialog on the main looper. The dialog is created only
	 * if none exists, and it cannot be cancelled, so it stays until dismissLoadingView, at the
	 * latest from the 5-minute timer.
	 */
	public void showLoadingView() {
		bClick = true;
		// Posting to the main looper lets showLoadingView be called from any thread, while the
		// dialog is still built on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog == null) {
					mProgressDialog = new MyProgressDlg(getActivity(),
							R.style.dialog2);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
				}
			}
		});

		// 5分钟定时器：关闭对话框（订单创建失败时不会有成功回调来关闭它）
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissLoadingView();
			}
		}, 5 * 60 * 1000);

	}

	/**
	 * bClick is reset only when the dialog was showing, but the field is always nulled so the next
	 * showLoadingView builds a new dialog; a timer firing after success finds null and does
	 * nothing.
	 */
	public void dismissLoadingView() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				bClick = false;
				mProgressDialog.dismiss();
			}
		}
		mProgressDialog = null;
	}

}
