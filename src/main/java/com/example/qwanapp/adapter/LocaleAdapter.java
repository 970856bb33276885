/*
 * Lists service cities as tags with a single selection held in serviceCity, which stores the id of
 * the chosen CITYDETAIL. Each bind paints the tag whose id equals serviceCity red and the rest
 * gray. A tap stores the tapped city's id and redraws the list, so the highlight moves to the
 * tapped tag.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.protocol.CITYDETAIL;

import java.util.ArrayList;

/**
 * 我的服务城市
 */
public class LocaleAdapter extends BaseAdapter {

    public ArrayList<CITYDETAIL> cityList = new ArrayList<CITYDETAIL>();
    /**
     * Id of the selected city; getView calls equals on it, so it must not be null, and an id
     * matching no city leaves every tag gray.
     */
    public String serviceCity="";
    private LayoutInflater mInflater;
    private Context mContext;
    Resources resource;


    public LocaleAdapter(Context con, ArrayList<CITYDETAIL> biaoqianList,String serviceCity) {
        super();
        this.cityList=biaoqianList;
        this.serviceCity=serviceCity;
        this.mContext=con;
        mInflater=LayoutInflater.from(mContext);
        resource=con.getResources(); 
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public Object getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.interest_biaoqian, null);
            holder.bq_name = (TextView) convertView
                    .findViewById(R.id.biaoqian_interest);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String tagName = cityList.get(position).name;
        holder.bq_name.setText(tagName);
        // For example, with serviceCity "12", only the city whose id is "12" gets red_angular_tag
        // and red text; all others get find_angular and gray text.
        if (serviceCity.equals(cityList.get(position).id)) {
            holder.bq_name.setTextColor(resource.getColor(R.color.color_red));
            holder.bq_name.setBackgroundResource(R.drawable.red_angular_tag);
        }else{
            holder.bq_name.setTextColor(resource.getColor(R.color.color_gray_9));  
            holder.bq_name.setBackgroundResource(R.drawable.find_angular);
        }
       
        holder.bq_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                   // Replacing the id and redrawing is what clears the old highlight, since colors
                   // are set only in getView.
                   serviceCity=cityList.get(position).id;
                   notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView bq_name;
    }
}
