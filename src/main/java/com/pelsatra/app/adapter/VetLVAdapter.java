/*
 * Shows pets in a list, one row per position, with name, type and variety text and a photo that
 * xUtils BitmapUtils loads from the base URL's upload folder. The row count comes from vetList,
 * but the row contents are read from the static Constan.petList at the same index. Because of
 * this, Constan.petList must hold at least as many entries as vetList.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.pelsatra.app.R;
import com.pelsatra.app.entity.Pet;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.util.Constan;

import java.util.ArrayList;
import java.util.List;

public class VetLVAdapter extends BaseAdapter {
    /**
     * Public and replaced wholesale by the second constructor; if it is null, getCount returns 0.
     */
    public  List<Pet> vetList=new ArrayList<Pet>();
    private Context context;
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    /**
     * These hold only the views of the last row built, since each getView call overwrites them.
     */
    private TextView vet_name_tv,vet_animaltype_tv,vet_childtype_tv;
    private ImageView vet_photo_iv;

    public VetLVAdapter(Context context) {
        this.context = context;
        bitmapUtils = new BitmapUtils(context);
    }

    public VetLVAdapter(Context context, List<Pet> vetList) {
        this.context = context;
        this.vetList = vetList;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return vetList != null ? vetList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Fixed null and 0 results, so callers cannot reach a Pet through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, and every call inflates a fresh row without a parent.
        convertView = LayoutInflater.from(context).inflate(
                R.layout.item_pet_lv, null);

        vet_name_tv = (TextView) convertView.findViewById(R.id.vet_name_tv);
        vet_animaltype_tv = (TextView) convertView.findViewById(R.id.vet_animaltype_tv);
        vet_childtype_tv = (TextView) convertView.findViewById(R.id.vet_childtype_tv);
        vet_photo_iv = (ImageView) convertView.findViewById(R.id.vet_photo_iv);

        vet_name_tv.setText(Constan.petList.get(position).getName());
        vet_animaltype_tv.setText(Constan.petList.get(position).getType());
        vet_childtype_tv.setText(Constan.petList.get(position).getVarieties());
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(context);
        }
        // Image path is base URL + "upload/" + file name; an img of "a.jpg" loads base +
        // "upload/a.jpg".
        bitmapUtils.display(vet_photo_iv, Url.getBaseUrl()+"upload/"+Constan.petList.get(position).getImg());

        return convertView;
    }
}
