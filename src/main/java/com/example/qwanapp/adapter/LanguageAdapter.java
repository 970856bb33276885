/*
 * Shows a list of BIAOQIAN entries as tappable tags and lets the user pick up to five of them.
 * Each item's state string drives its look: "1" is red for picked and "0" is gray for not picked.
 * A tap flips that state and adds or removes the item's text in the result list the caller passed
 * in. Because result is kept by reference, the caller sees every pick as it happens.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.BIAOQIAN;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

/**
 * 个人资料 个性标签/多国语言
 */
public class LanguageAdapter extends BaseAdapter {

	public ArrayList<BIAOQIAN> languageList = new ArrayList<BIAOQIAN>();
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Texts of the picked items; its size is the count checked against the limit of five.
	 */
	public ArrayList<String> result;
	Resources resource;

    
    public LanguageAdapter(Context con, ArrayList<BIAOQIAN> lgList, ArrayList<String> result) {
		super();
		this.languageList=lgList;
		this.mContext=con;
		mInflater=LayoutInflater.from(mContext);
		resource=con.getResources();
		this.result=result;
	}

	@Override
	public int getCount() {
		return languageList.size();
	}

	@Override
	public Object getItem(int position) {
		return languageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates a fresh row and holder belongs only to
		// this row; the click listener below closes over it.
		final ViewHolder holder=new ViewHolder();
		View view=mInflater.inflate(
				R.layout.biaoqian_ps, null);
		holder.biaoqian_pslable=(TextView) view.findViewById(R.id.biaoqian_pslable);
		holder.biaoqian_pslable_layout=(FrameLayout) view.findViewById(R.id.biaoqian_pslable_layout);
		holder.biaoqian_pslable.setText(languageList.get(position).getText());
		// States other than "0" and "1" keep whatever color and background the layout declares.
		if("0".equals(languageList.get(position).getState())){
			holder.biaoqian_pslable.setTextColor(resource.getColor(R.color.color_gray_9));  
			holder.biaoqian_pslable_layout.setBackgroundResource(R.drawable.gray_biaoqian_bg);  
		}else if("1".equals(languageList.get(position).getState())){
			holder.biaoqian_pslable.setTextColor(resource.getColor(R.color.color_red));  
			holder.biaoqian_pslable_layout.setBackgroundResource(R.drawable.red_biaoqian_bg);  
		}
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A picked item can be unpicked at any time, which hands result and its text to
				// VerifyUtil.deleteSingle; only picking is limited.
				if("1".equals(languageList.get(position).getState())){
					VerifyUtil.deleteSingle(result, languageList.get(position).text);
					languageList.get(position).setState("0");
					holder.biaoqian_pslable.setTextColor(resource.getColor(R.color.color_gray_9));  
					holder.biaoqian_pslable_layout.setBackgroundResource(R.drawable.gray_biaoqian_bg);  
				}else{
					// With five texts already in result, tapping a sixth shows the toast and
					// changes nothing: result stays at size 5 and the state stays "0".
					if(result.size()>=5){
						ToastView toast = new ToastView(mContext,"最多选择5种语言");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						result.add(languageList.get(position).text);
						languageList.get(position).setState("1");
						holder.biaoqian_pslable.setTextColor(resource.getColor(R.color.color_red));  
						holder.biaoqian_pslable_layout.setBackgroundResource(R.drawable.red_biaoqian_bg);  
					}
				}
				// The row is restyled directly above for immediate feedback, and this redraw then
				// rebuilds every row from the updated states.
				notifyDataSetChanged();  
			}
		});
		return view;
	}
	
    class ViewHolder{
        private TextView biaoqian_pslable;
        private FrameLayout biaoqian_pslable_layout;
    }
}
