package cn.alrinix.ql.uniloginsdk.listeners;

import android.view.View;

/**
 * 回调
 * 
 */
public abstract class OnCustomListener {

	/**
	 * 自定义控件的点击回调
	 * 
	 * @param view
	 */
	public abstract void onClick(View view);

}
