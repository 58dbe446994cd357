/*
 * Lists the user's pets, each row showing an avatar loaded by URL through ImageLoader, the pet's
 * name, two type labels and an age. setDatas swaps in the public vetList and refreshes, and
 * getView reuses rows through a holder kept in the row's tag. The age comes from a birthday string
 * treated as a millisecond timestamp. That value is subtracted from the current time and the
 * difference is formatted by StringUtils.getDateToString.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsatra.app.R;
import com.pelsatra.app.entity.PetDetail;
import com.pelsatra.app.util.PetAvatar;
import com.pelsatra.app.util.StringUtils;

import java.util.List;

/**
 * 我的宠物模块ListView的适配器
 */
public class PetLVAdapter extends BaseAdapter {

	/**
	 * Public and read directly by getCount and getView; a caller that changes it without setDatas
	 * must refresh the list itself.
	 */
	public List<PetDetail> vetList;
	private Context context;

	public PetLVAdapter(Context con) {
		super();
		this.context = con;
	}

	public List<PetDetail> getDatas() {
		return vetList;
	}

	public void setDatas(List<PetDetail> datas) {
		this.vetList = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (vetList != null ? vetList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// Rows expose no item or id; callers take the pet from getDatas by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PetHolder holder;
		if (convertView == null) {
			holder = new PetHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pet_lv,
					null);
			holder.mPetName = (TextView) convertView.findViewById(R.id.vet_name_tv);
			holder.mPetType = (TextView) convertView
					.findViewById(R.id.vet_animaltype_tv);
			holder.mPetAnimationType = (TextView) convertView
					.findViewById(R.id.vet_childtype_tv);
			holder.mPetHeadImage = (PetAvatar) convertView
					.findViewById(R.id.vet_photo_iv);
			holder.mPetAge = (TextView) convertView.findViewById(R.id.vet_age_tv);

			convertView.setTag(holder);
		} else {
			holder = (PetHolder) convertView.getTag();
		}

		if (vetList != null && vetList.size() > 0) {
			PetDetail mPet = vetList.get(position);
			if (mPet != null) {
				ImageLoader.getInstance().displayImage(mPet.getBaby_headimg(),
						holder.mPetHeadImage);
				holder.mPetName.setText(mPet.getBaby_name());
				holder.mPetType.setText(mPet.getName());
				holder.mPetAnimationType.setText(mPet.getVarieties());

				String mBabyBirthDay = mPet.getBaby_birthday();
				if (!TextUtils.isEmpty(mBabyBirthDay)) {
					// The birthday string is parsed as a double and rounded to a long, so "1000.6"
					// becomes 1001 ms before it is subtracted; a non-numeric string makes
					// Double.valueOf throw NumberFormatException.
					Double baby_birth = Double.valueOf(mBabyBirthDay);
					String age = StringUtils
							.getDateToString(System.currentTimeMillis()
									- (Math.round(baby_birth)));
					holder.mPetAge.setText(age);
				} else {
					// No birthday: the age is cleared, so a recycled row does not keep the
					// previous pet's age.
					holder.mPetAge.setText("");
				}
			}
		}
		return convertView;
	}

	private class PetHolder {
		private TextView mPetName;
		private TextView mPetType;
		private TextView mPetAnimationType;
		private PetAvatar mPetHeadImage;
		private TextView mPetAge;

	}
}
