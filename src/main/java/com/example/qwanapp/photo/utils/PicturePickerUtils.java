/*
 * Turns the Intent returned to onActivityResult into the final image list: it starts from Picker's
 * static resumed list and appends the newly picked URIs through one filter.
 */
package com.example.qwanapp.photo.utils;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.example.qwanapp.photo.Picker;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取 Picker 选图的结果。
 */
public class PicturePickerUtils {

	/**
	 * 整个选择：Picker.resume 传入的已选图片在前，这次新选的（data 的 ClipData 或 getData，拍照时是
	 * Picker.getCaptured）在后，
	 * 去掉重复，总数不超过 Picker.count 给的上限。
	 */
	public static List<Uri> obtainResult(Intent data) {
		// A copy, so the static list is left unchanged.
		List<Uri> result = new ArrayList<Uri>(Picker.getResumed());
		if (data != null) {
			ClipData clipData = data.getClipData();
			if (clipData != null) {
				for (int i = 0; i < clipData.getItemCount(); i++) {
					addPicked(result, clipData.getItemAt(i).getUri());
				}
			} else {
				// With no data URI, falls back to the file address set by forResult.
				addPicked(result, data.getData() != null ? data.getData() : Picker.getCaptured());
			}
		} else {
			addPicked(result, Picker.getCaptured());
		}
		return result;
	}

	private static void addPicked(List<Uri> result, Uri uri) {
		// Null, duplicate or over-limit URIs are skipped; with a limit of 3, two resumed images
		// and two clip items, only the first clip item is added.
		if (uri != null && !result.contains(uri) && result.size() < Picker.getMaxCount()) {
			result.add(uri);
		}
	}
}
