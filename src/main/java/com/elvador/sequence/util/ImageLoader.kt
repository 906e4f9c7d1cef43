/*
 * Static helpers for layout bindings. loadImage builds one Glide request with a placeholder and an
 * error image, optionally adds a circle crop, a center crop or a cache bypass, and then loads the
 * result into the view. The drawable helpers resize a TextView's compound drawables from dp
 * values.
 */
package com.elvador.sequence.util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 *@description: 布局绑定用的图片加载与图标尺寸
 */
object ImageLoader {

    /**
     * @param circle 裁剪为圆形
     * @param crop 居中裁剪
     * @param noCache 不使用缓存
     */
    @JvmStatic
    fun loadImage(view: ImageView, url: String?, placeholder: Drawable?, error: Drawable?, circle: Boolean, crop: Boolean, noCache: Boolean) {
        val request = Glide.with(view.context).load(url).placeholder(placeholder).error(error)
        if (circle) request.bitmapTransform(CropCircleTransformation(view.context))
        if (crop) request.centerCrop()
        // Bypasses both the memory cache and the disk cache for this load.
        if (noCache) request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        request.into(view)
    }

    /* 设置四周图标大小(dp) */
    @JvmStatic
    fun setDrawableSize(view: TextView, size: Int) = setDrawableBounds(view, size, size)

    /* 设置四周图标宽高(dp) */
    @JvmStatic
    fun setDrawableBounds(view: TextView, width: Int, height: Int) {
        val density = view.resources.displayMetrics.density
        val drawables = view.compoundDrawables
        // Sizes are given in dp and scaled by density, so 24 dp at density 3 gives 72 px; empty
        // drawable slots are skipped.
        drawables.forEach { it?.setBounds(0, 0, (width * density).toInt(), (height * density).toInt()) }
        // setCompoundDrawables uses the bounds just set rather than the drawables' intrinsic
        // sizes.
        view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }
}
