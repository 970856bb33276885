package com.example.qwanapp.photo.engine;

import android.os.Parcelable;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * 图片加载接口
 *
 */
public interface LoadEngine extends Parcelable {
    /**
     * Message for a failure to initialize because no load engine was supplied. Every
     * implementation must also be Parcelable.
     */
    public static final String INITIALIZE_ENGINE_ERROR = "initialize error,image load engine can not be null";

    /**
     * 显示图片
     *
     * @param uri 图片地址
     * @param imageView 目标控件
     */
    public void displayImage(String uri, ImageView imageView);

    /**
     * 显示相机条目
     *
     * @param imageView 目标控件
     */
    public void displayCameraItem(ImageView imageView);

    /**
     * 列表滚动时处理
     *
     * @param gridView 滚动中的列表
     */
    public void scrolling(GridView gridView);
}
