package com.bytedance.topgo.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import unnamed.Consumer2

/**
 * The home page's banner; a banner click hands its link to bannerClickListener.
 */
class HomeBannerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var bannerClickListener: Consumer2<String?>? = null
}
