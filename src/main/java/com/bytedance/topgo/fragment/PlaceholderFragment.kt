/*
 * Gives screens whose view is only a title: placeholderView puts the given string into the
 * inflated fragment_placeholder, and PlaceholderFragment returns that view for the title id its
 * subclass passes to the constructor.
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.sanqihuyu.corplink.R

/** The view of a screen whose content is not written yet: its title only. */
fun placeholderView(inflater: LayoutInflater, container: ViewGroup?, @StringRes titleId: Int): View {
    // The layout's root must itself be a TextView, or this cast throws ClassCastException.
    val view = inflater.inflate(R.layout.fragment_placeholder, container, false) as TextView
    view.setText(titleId)
    return view
}

open class PlaceholderFragment(@StringRes private val titleId: Int) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(inflater, container, titleId)
}

class LoginPassword4RadiusFragment : PlaceholderFragment(R.string.login_password_radius_title)

class LoginRadiusChallengeFragment : PlaceholderFragment(R.string.login_radius_challenge_title)
