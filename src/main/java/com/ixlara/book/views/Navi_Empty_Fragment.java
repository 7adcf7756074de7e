/*
 * Passes both constructor forms straight to MNaviFragmentAbstract and adds no behaviour of its
 * own.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.util.AttributeSet;

public class Navi_Empty_Fragment extends MNaviFragmentAbstract {

	public Navi_Empty_Fragment(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public Navi_Empty_Fragment(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}
}
