/*
 * Supplies banner pages to a recycling pager adapter, each page an ImageView loaded from a URL
 * through xUtils BitmapUtils with a memory cache. In infinite-loop mode the count is
 * Integer.MAX_VALUE and positions wrap onto the list by modulo. Clicking a page hands the URL of
 * its last successful load to an OnBannerClickListener.
 */
package com.pelsatra.app.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.pelsatra.app.R;
import com.pelsatra.app.util.Utils;

import java.util.List;

/**
 * 首页Banner加载适配器
 *
 */
public class ImagePagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<String> imageUrlList;
    /**
     * Cached list length from Utils.getSize, refreshed only by the constructor and setDatas.
     */
    private int size;
    private boolean isInfiniteLoop;
    private OnBannerClickListener listenerBack;
    private BitmapUtils mBitmapUtils;

    public ImagePagerAdapter(Context context, List<String> imageUrlList) {
        super();
        this.context = context;
        this.imageUrlList = imageUrlList;
        this.size = Utils.getSize(imageUrlList);
        isInfiniteLoop = false;

        //初始化xUtils缓存策略
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8); //设置图片缓存大小，最大内存的1/8
        // Example: a heap limit of 256 MB gives a memory cache of 32 MB.
        mBitmapUtils = new BitmapUtils(context, null, maxMemory, 4096);
        mBitmapUtils.configMemoryCacheEnabled(true);//设置启用内存缓存
    }

    public void setDatas(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
        this.size = Utils.getSize(imageUrlList);
        // Notifies the pager so it asks getCount again and rebuilds pages for the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // infinite loop
        if (size <= 0)
            return 0;
        // Integer.MAX_VALUE lets the pager keep advancing in one direction; getPosition folds each
        // index back into the list.
        return isInfiniteLoop ? Integer.MAX_VALUE : Utils.getSize(imageUrlList);
    }

    /**
     * get really position
     *
     * @param position
     * @return
     */
    private int getPosition(int position) {
        // Example with size 3: position 7 maps to 1 in loop mode, and with an empty list every
        // position maps to 0.
        if (size <= 0)
            position = 0;
        else
            position = isInfiniteLoop ? position % size : position;
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;

        // Reuses a recycled page when given one, reading its ImageView from the holder tag instead
        // of inflating again.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.block_img, container, false);
            holder.imageView = (ImageView) view.findViewById(R.id.banner_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // An empty or null list leaves the inflated page blank, with no image load or click
        // handler.
        if ((imageUrlList == null) || (imageUrlList.size() == 0)) {
            return view;
        }

        mBitmapUtils.display(holder.imageView, imageUrlList.get(getPosition(position)),
                new BitmapLoadCallBack<ImageView>() {

                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                                BitmapDisplayConfig config, BitmapLoadFrom from) {
                        // Storing the URI on the ImageView is what lets the click handler report
                        // which banner was tapped.
                        container.setTag(uri);
                        container.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                        // A failed load shows the placeholder and stores no URI, so a later click
                        // reads whatever tag the ImageView already held.
                        container.setImageResource(R.drawable.empty_show);
                    }
                });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listenerBack != null) {
                    String imageUrl = (String) view.getTag();
                    // Clicks on a page without a stored URL are ignored.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        listenerBack.onItemClick(imageUrl);
                    }
                }
            }
        });

        return view;
    }

    private static class ViewHolder {
        ImageView imageView;
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        // Returns this so setup calls can be chained; getCount reads the flag on each call.
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }


    public ImagePagerAdapter setItemClick(OnBannerClickListener listenerBack) {
        this.listenerBack = listenerBack;
        return this;
    }
}
