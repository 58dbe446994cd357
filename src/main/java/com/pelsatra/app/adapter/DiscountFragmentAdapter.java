/*
 * Supplies discount rows to a list view from a list of DiscountBean. setDatas replaces the list
 * and addDatas appends to it, and both call notifyDataSetChanged so the list asks again for
 * getCount and getView. getView inflates discount_item only when no recycled row is given and
 * caches its child views in a Holder stored as the view's tag. It then fills the row from the bean
 * at that position, loading both pictures through a BitmapUtils made in the constructor or lazily
 * on first bind.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.pelsatra.app.R;
import com.pelsatra.app.entity.DiscountBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DiscountFragmentAdapter extends BaseAdapter {
    private List<DiscountBean> mDatas;
    private Context mContext;
    /**
     * Holds the bean of the row being bound. Every getView call overwrites it, so its value means
     * something only inside that call.
     */
    private DiscountBean bean;
    private LayoutInflater mInflater;
    private BitmapUtils mBitmapUtils;
    
    /**
     * With a null context, the inflater and BitmapUtils stay unset here, and getView later tries
     * to create them from mContext.
     */
    public DiscountFragmentAdapter(Context mContext) {
        super();
        if (mContext != null) {
            this.mContext = mContext;
            if (mInflater == null) {
                mInflater = LayoutInflater.from(mContext);
            }
            if (mBitmapUtils == null) {
                mBitmapUtils = new BitmapUtils(mContext);
            }
        }
    }
    
    public void setDatas(List<DiscountBean> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }
    
    public List<DiscountBean> getDatas() {
        return mDatas;
    }
    
    /**
     * Appends to the current list, first creating an empty one when none is set. When the list
     * came from setDatas, the caller's own list object is the one that grows.
     */
    public void addDatas(List<DiscountBean> mDatas) {
        if (this.mDatas == null) {
            this.mDatas = new ArrayList<DiscountBean>();
        }
        this.mDatas.addAll(mDatas);
        notifyDataSetChanged();
    } 
    
    /**
     * A null list and an empty list both give zero rows, so the list view shows nothing and never
     * calls getView.
     */
    public int getCount() {
        return mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDatas != null && mDatas.size() > 0 ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return mDatas != null && mDatas.size() > 0 ? position : 0;
    }

    /**
     * Views are reused through the Holder tag. image_right and background are cleared when the
     * item has no second picture or is timed, so a recycled row keeps nothing of an earlier row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            if (mInflater == null) {
                mInflater = LayoutInflater.from(mContext);
            }
            convertView = mInflater.inflate(R.layout.discount_item,null);
            holder.image_right = (ImageView) convertView.findViewById(R.id.img_right);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.remark = (TextView) convertView.findViewById(R.id.remark);
            holder.background = (RelativeLayout) convertView.findViewById(R.id.background);
            holder.item_hospital_img = (ImageView) convertView.findViewById(R.id.item_hospital_img);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        
        // This repeats the empty check because setDatas may have swapped in a null or empty list
        // since the list view last asked for the count.
        if ((mDatas != null) && (mDatas.size() > 0)) {
            bean = mDatas.get(position);
            
            if (bean != null) {
                
            	if (mBitmapUtils == null) {
            		mBitmapUtils = new BitmapUtils(mContext);
				}
            	if(bean.getPic2() != null && !bean.getPic2().equals("")){
            		mBitmapUtils.display(holder.image_right, bean.getPic2());
            	}else {
            		holder.image_right.setImageDrawable(null);
            	}
                holder.name.setText(bean.getPrefName());
                // getPrefTime must be a decimal long, read as milliseconds since the epoch, or
                // parseLong throws. It is formatted in the device's default time zone, so "0"
                // shows as 1970.01.01 when that zone is UTC.
                Date date=new Date(Long.parseLong(bean.getPrefTime()));
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(date);
                SimpleDateFormat format =   new SimpleDateFormat( "yyyy.MM.dd"); 
                String validDate = format.format(gc.getTime());
                // The formatted date is shown after a fixed Chinese label.
                holder.time.setText("有效期至"+validDate);
                holder.remark.setText(bean.getPrefDesc());
                holder.type.setText(bean.getPrefDiscount());
                // getColor must be a string Color.parseColor accepts, such as "#RRGGBB", or the
                // call throws.
                holder.type.setTextColor(Color.parseColor(bean.getColor()));
                // Only rows whose isTimed is not 1 get the list-item background; others get none.
                if(bean.getIsTimed() != 1){
                	holder.background.setBackgroundResource(R.drawable.listview_shape_item);
                }else {
                	holder.background.setBackgroundResource(0);
                }
                // The main picture is always requested, with no empty check, unlike pic2 above.
                mBitmapUtils.display(holder.item_hospital_img, bean.getPic1());  
			}
        }
        return convertView;
    }
    
    private class Holder{
        ImageView image_right,item_hospital_img;
        TextView type,name,time,remark;
        RelativeLayout background;
    }

	
}
