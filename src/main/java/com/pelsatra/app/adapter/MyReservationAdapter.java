/*
 * Shows a user's reservations as rows with name, hospital, service type, time and address, plus
 * one action button whose label and style follow the reservation's status code. Each getView call
 * binds a row from mDatas and attaches a new RowClickListener to the action button, the share text
 * and the address. Each listener keeps the row's position and the same list reference, so it reads
 * the entry when the click happens. Clicking the address opens a map if both coordinates are
 * present. On status 1 the button asks for confirmation and posts a state change to the server,
 * and on status 2 it opens the hospital rating screen in MainActivity.
 */
package com.pelsatra.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.Reservation;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.fragment.AssessHospitalFragment;
import com.pelsatra.app.fragment.BaseFragment;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.i.OnSelectCallBack;
import com.pelsatra.app.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReservationAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;
	private List<Reservation> mDatas;
	/**
	 * Status and reservation id of the row most recently bound by getView; each call overwrites
	 * them, so they only carry one row's values to the listeners built in that same call.
	 */
	private int status;
	private int idKeys;

	public MyReservationAdapter(Context c) {
		if (c != null) {
			mContext = c;
			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
		}
	}

	/**
	 * This constructor sets no inflater; getView creates it from mContext on first use.
	 */
	public MyReservationAdapter(Context c, List<Reservation> datas) {
		mContext = c;
		mDatas = datas;
	}

	public void setDatas(List<Reservation> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the current list, creating an empty ArrayList first when there is none; if
	 * setDatas was given a caller's list, that same list object grows. addDatas does exactly the
	 * same.
	 */
	public void addAll(List<Reservation> datas) {
		if (mDatas == null) {
			mDatas = new ArrayList<Reservation>();
		}
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	public List<Reservation> getDatas() {
		return mDatas;
	}

	public void addDatas(List<Reservation> datas) {
		if (mDatas == null) {
			mDatas = new ArrayList<Reservation>();
		}
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas != null && mDatas.size() > 0 ? mDatas.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return mDatas != null && mDatas.size() > 0 ? position : 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
			convertView = mInflater
					.inflate(R.layout.item_myreservate, parent, false);
			holder.mReservateName = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.mReservateHospital = (TextView) convertView
					.findViewById(R.id.tv_hospital);
			holder.mReservateService = (TextView) convertView
					.findViewById(R.id.tv_type);
			holder.mReservateTimer = (TextView) convertView
					.findViewById(R.id.tv_date);
			holder.mReservateAddress = (TextView) convertView
					.findViewById(R.id.tv_adress);
			holder.mReservateRedPack = (TextView) convertView
					.findViewById(R.id.tv_fenxiang);
			holder.hongbao = (ImageView) convertView
					.findViewById(R.id.imgV_hongbao);
			holder.mReservateAccess = (TextView) convertView
					.findViewById(R.id.btn_Button1);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (mDatas != null && mDatas.size() > 0) {
			Reservation mReservation = mDatas.get(position);
			holder.mReservateName.setText(mReservation.getName());
			holder.mReservateHospital.setText(mReservation.getHospital());
			holder.mReservateService.setText(mReservation.getService());
			holder.mReservateTimer.setText(String.valueOf(mReservation
					.getTimer()));
			holder.mReservateAddress.setText(mReservation.getAddress());
			status = mReservation.getStatus();
			idKeys = mReservation.getReservId();

			// Each bind makes three new listeners holding this row's position; because views are
			// reused across positions, these replace the listeners from the view's earlier bind.
			holder.mReservateAccess.setOnClickListener(new RowClickListener(position,mContext,
					MyReservationAdapter.this, mDatas, idKeys));
			holder.mReservateRedPack.setOnClickListener(new RowClickListener(position, mContext,
					MyReservationAdapter.this, mDatas, idKeys));
			holder.mReservateAddress.setOnClickListener(new RowClickListener(position, mContext,
					MyReservationAdapter.this, mDatas, idKeys));
			// The red-packet icon and share text are hidden before the switch, so every status
			// leaves them invisible; the cases that hide them again change nothing.
			holder.hongbao.setVisibility(View.INVISIBLE);
			holder.mReservateRedPack.setVisibility(View.INVISIBLE);
			switch (status) {
			// 状态 1，订单确定；2，订单完成；3，订单已取消；4，订单已评价
			case 1:
				holder.mReservateAccess.setText("取消");
				holder.mReservateRedPack.setVisibility(View.INVISIBLE);
				holder.mReservateAccess.setTextColor(mContext.getResources()
						.getColorStateList(R.color.text_blue));
				holder.mReservateAccess
						.setBackgroundResource(R.drawable.btn_item_button);
				break;
			case 2:
				holder.mReservateAccess.setText("评价");
				holder.mReservateAccess.setTextColor(mContext.getResources()
						.getColorStateList(R.color.text_blue));
				holder.mReservateAccess
						.setBackgroundResource(R.drawable.btn_item_button);
				break;
			case 3:
				holder.mReservateAccess.setText("已取消");
				holder.mReservateAccess.setTextColor(mContext.getResources()
						.getColorStateList(R.color.btn_button_color));
				holder.hongbao.setVisibility(View.INVISIBLE);
				holder.mReservateRedPack.setVisibility(View.INVISIBLE);
				holder.mReservateAccess
						.setBackgroundResource(R.drawable.btn_item_button2);
				break;
			case 4:
				// Status 4 sets no text color, so the button keeps the color from the last status
				// bound to this reused row.
				holder.mReservateAccess.setText("已评价");
				holder.mReservateAccess
						.setBackgroundResource(R.drawable.btn_item_button2);
				holder.hongbao.setVisibility(View.INVISIBLE);
				break;
			// Status 5 uses the same grey text and second background as a cancelled order, with
			// its own label.
			case 5:
				holder.mReservateAccess.setText("已过期");
				holder.mReservateAccess.setTextColor(mContext.getResources()
						.getColorStateList(R.color.btn_button_color));
				holder.hongbao.setVisibility(View.INVISIBLE);
				holder.mReservateRedPack.setVisibility(View.INVISIBLE);
				holder.mReservateAccess
						.setBackgroundResource(R.drawable.btn_item_button2);
				break;

			// Any other status keeps the label, color and background the reused row last had.
			default:
				break;
			}

		}
		return convertView;
	}

	private class Holder {
		TextView mReservateName;
		TextView mReservateHospital;
		TextView mReservateService;
		TextView mReservateTimer;
		TextView mReservateAddress;
		TextView mReservateRedPack;
		ImageView hongbao;
		TextView mReservateAccess;
	}

	/**
	 * Click handler for one reservation row; it reads the row through the shared list and its
	 * position, so removing or reordering list items before a click changes which reservation is
	 * acted on.
	 */
	class RowClickListener implements View.OnClickListener {
		int position;
		Context context;

		/**
		 * Base address read once from Url.getBaseUrl when the listener is made; the status-update
		 * path is appended to it.
		 */
		private String URL;

		MyReservationAdapter adapter;
		List<Reservation> mList;

		int idKey;

		public RowClickListener(int position, Context context,
				MyReservationAdapter adapter, List<Reservation> datas,
				int idKey) {
			this.position = position;
			this.context = context;
			this.adapter = adapter;
			this.mList = datas;
			this.idKey = idKey;
			URL = Url.getBaseUrl();
		}

		@Override
		public void onClick(View v) {
			Reservation mReservation;
			switch (v.getId()) {
			case R.id.tv_adress:
				// The size check stops a stored position from reading past the end after the list
				// shrinks; without both coordinates no map is opened.
				if (mList != null && mList.size() > position) {
					mReservation = mList.get(position);
					if (mReservation != null
							&& !TextUtils.isEmpty(mReservation.getLatitude())
							&& !TextUtils.isEmpty(mReservation.getLongitude())) {
						Utils.openMap(mContext, mReservation.getLatitude(),
								mReservation.getLongitude(),mReservation.getHospital());
					}
				}

				break;

			case R.id.tv_fenxiang:
				Toast.makeText(context, "点击了分享紅包", Toast.LENGTH_LONG).show();
				break;
			default:
				// Any other view id, here the action button, acts on the status stored in the list
				// now, not the one shown when the row was bound.
				switch (mList.get(position).getStatus()) {
				case 1:
					Utils.showDialog(context,
							"确定取消订单吗？",
							"确定", "#72C5F2",
							"取消", "#72C5F2",
							new OnSelectCallBack() {

								@Override
								public void onSelected(boolean isOk) {
									if (isOk) {
										// The request body carries only the reservation id under
										// the key idKey, read from the list at the moment the user
										// confirms.
										JSONObject obj = new JSONObject();
										try {
											obj.put("idKey", mList.get(position)
													.getReservId());
										} catch (JSONException e) {
											e.printStackTrace();
										}
										NetCallbackI netI = new NetCallbackI() {
											@Override
											public void jsonParse(
													JSONObject jsonObj) {
												// The entry is set to 3, the cancelled status, after
												// the refresh call; the row shows the cancelled
												// label once it is next bound.
												adapter
														.notifyDataSetChanged();
												mList.get(position).setStatus(3);
											}

											// A failed request leaves the entry's status
											// unchanged.
											@Override
											public void afterFailure() {

											}
										};
										BaseFragment
												.net(obj,
														HttpRequest.HttpMethod.POST,
														URL + "PetMedical/Order/updateStates.do",
														netI);
									}
								}
							});

					break;
				// Status 2 passes the hospital id, the value 1 and the reservation id to the
				// rating fragment; the cast requires the adapter's context to be a MainActivity.
				case 2:
					((MainActivity) mContext)
							.replaceFragment(new AssessHospitalFragment(mList
									.get(position).getHospitalId(), 1, mList.get(position)
									.getReservId()));
					break;
				default:
					break;
				}
				break;
			}

		}
	}

}
