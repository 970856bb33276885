// A small working replacement of the vendored option picker (com.bigkoo.pickerview): a dialog at
// the bottom of the screen with up to three wheel columns. setPicker links the columns (the second
// lists the options of the first's choice, the third those of the second's), setNPicker keeps them
// apart. Confirm hands the chosen positions to the OnOptionsSelectListener; every change of a
// column is told to the OnOptionsSelectChangeListener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.contrarywind.listener.OnItemSelectedListener;
import com.bigkoo.pickerview.contrarywind.view.WheelView;
import com.example.qwanapp.R;

import java.util.List;

public class OptionsPickerView<T> implements View.OnClickListener {

	private PickerOptions mPickerOptions;
	private Dialog mDialog;
	private Button btnSubmit;
	private Button btnCancel;
	private WheelView wvOption1;
	private WheelView wvOption2;
	private WheelView wvOption3;

	private boolean linkage;
	private List<List<T>> mOptions2Items;
	private List<List<List<T>>> mOptions3Items;

	public OptionsPickerView(PickerOptions pickerOptions) {
		mPickerOptions = pickerOptions;
		// Always a Dialog here; the library's picker by default lays its view over the activity's
		// decor view and uses a dialog only when set to.
		mDialog = new Dialog(pickerOptions.context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.pickerview_options);
		mDialog.setCanceledOnTouchOutside(true);
		Window window = mDialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		mDialog.findViewById(R.id.pickerview_topbar).setBackgroundColor(pickerOptions.bgColorTitle);
		TextView tvTitle = (TextView) mDialog.findViewById(R.id.pickerview_title);
		tvTitle.setText(pickerOptions.textContentTitle);
		btnSubmit = (Button) mDialog.findViewById(R.id.pickerview_submit);
		btnSubmit.setText(pickerOptions.textContentConfirm);
		btnSubmit.setTextColor(pickerOptions.textColorConfirm);
		btnSubmit.setOnClickListener(this);
		btnCancel = (Button) mDialog.findViewById(R.id.pickerview_cancel);
		btnCancel.setText(pickerOptions.textContentCancel);
		btnCancel.setTextColor(pickerOptions.textColorCancel);
		btnCancel.setOnClickListener(this);
		mDialog.findViewById(R.id.pickerview_wheels).setBackgroundColor(pickerOptions.bgColorWheel);

		wvOption1 = (WheelView) mDialog.findViewById(R.id.pickerview_options1);
		wvOption2 = (WheelView) mDialog.findViewById(R.id.pickerview_options2);
		wvOption3 = (WheelView) mDialog.findViewById(R.id.pickerview_options3);
		setUpWheel(wvOption1, pickerOptions.label1, pickerOptions.cyclic1);
		setUpWheel(wvOption2, pickerOptions.label2, pickerOptions.cyclic2);
		setUpWheel(wvOption3, pickerOptions.label3, pickerOptions.cyclic3);

		wvOption1.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				if (linkage) {
					// Sends the second column back to its first option, and the third likewise
					// when the second changes; the library by default keeps a column's position,
					// cut to the new list's length.
					fillOption2(index, 0);
				}
				selectChanged();
			}
		});
		wvOption2.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				if (linkage) {
					fillOption3(wvOption1.getCurrentItem(), index, 0);
				}
				selectChanged();
			}
		});
		wvOption3.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				selectChanged();
			}
		});
	}

	private void setUpWheel(WheelView wheel, String label, boolean cyclic) {
		wheel.setTextSize(mPickerOptions.textSizeContent);
		wheel.setDividerColor(mPickerOptions.dividerColor);
		wheel.setLabel(label);
		wheel.setCyclic(cyclic);
		wheel.setVisibility(View.GONE);
	}

	private void setWheelItems(WheelView wheel, List<T> items) {
		if (items == null) {
			wheel.setVisibility(View.GONE);
			wheel.setAdapter(null);
		} else {
			wheel.setVisibility(View.VISIBLE);
			wheel.setAdapter(new ArrayWheelAdapter<T>(items));
		}
	}

	/** Linked columns: options2.get(i) belongs to option i of the first, options3.get(i).get(j) to option j of the second. */
	public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
		linkage = true;
		mOptions2Items = options2Items;
		mOptions3Items = options3Items;
		setWheelItems(wvOption1, options1Items);
		wvOption1.setCurrentItem(0);
		fillOption2(0, 0);
	}

	/** Columns that do not depend on each other; a null list hides its column. */
	public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
		linkage = false;
		mOptions2Items = null;
		mOptions3Items = null;
		setWheelItems(wvOption1, options1Items);
		setWheelItems(wvOption2, options2Items);
		setWheelItems(wvOption3, options3Items);
	}

	private void fillOption2(int option1, int option2) {
		if (mOptions2Items == null) {
			setWheelItems(wvOption2, null);
			setWheelItems(wvOption3, null);
			return;
		}
		setWheelItems(wvOption2, option1 < mOptions2Items.size() ? mOptions2Items.get(option1) : null);
		wvOption2.setCurrentItem(option2);
		fillOption3(option1, wvOption2.getCurrentItem(), 0);
	}

	private void fillOption3(int option1, int option2, int option3) {
		List<T> items = null;
		if (mOptions3Items != null && option1 < mOptions3Items.size()) {
			List<List<T>> of1 = mOptions3Items.get(option1);
			if (of1 != null && option2 < of1.size()) {
				items = of1.get(option2);
			}
		}
		setWheelItems(wvOption3, items);
		wvOption3.setCurrentItem(option3);
	}

	public void setSelectOptions(int option1) {
		setSelectOptions(option1, 0, 0);
	}

	public void setSelectOptions(int option1, int option2) {
		setSelectOptions(option1, option2, 0);
	}

	public void setSelectOptions(int option1, int option2, int option3) {
		wvOption1.setCurrentItem(option1);
		if (linkage) {
			fillOption2(wvOption1.getCurrentItem(), option2);
			fillOption3(wvOption1.getCurrentItem(), wvOption2.getCurrentItem(), option3);
		} else {
			wvOption2.setCurrentItem(option2);
			wvOption3.setCurrentItem(option3);
		}
	}

	private void selectChanged() {
		if (mPickerOptions.optionsSelectChangeListener != null) {
			mPickerOptions.optionsSelectChangeListener.onOptionsSelectChanged(wvOption1.getCurrentItem(),
					wvOption2.getCurrentItem(), wvOption3.getCurrentItem());
		}
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

	@Override
	public void onClick(View v) {
		if (v == btnSubmit && mPickerOptions.optionsSelectListener != null) {
			mPickerOptions.optionsSelectListener.onOptionsSelect(wvOption1.getCurrentItem(),
					wvOption2.getCurrentItem(), wvOption3.getCurrentItem(), v);
		}
		dismiss();
	}
}
