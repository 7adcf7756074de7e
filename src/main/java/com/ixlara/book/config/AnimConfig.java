package com.ixlara.book.config;

import com.ixlara.book.R;

/**
 * 系统配置 (SystemPref 节点) 的取值, 以及由界面动画样式选出的 activity 切换动画
 */
public class AnimConfig {

	/** 应用是否全屏 */
	public static boolean fullScreenFlag = true;
	/** 是否显示工具栏 */
	public static boolean toolbarVisible = true;
	/** 书籍列表是否升序 */
	public static boolean bookAscend = false;
	/** 书籍排序类型: 0 最近阅读, 1 类型, 2 书名 (见 Bookshelf.sortKeys) */
	public static int bookSortType = 0;
	/** 书架显示样式类型 */
	public static int shelfViewType = 1;
	/** 初始搜索路径 */
	public static String beginSearchPath;
	/** WIFI同步路径 */
	public static String wifiSyncPath;

	/** 界面动画样式: 0 无动画, 1 缩放渐变, 2 自顶部滑入 */
	public static int activityAnimStyle = 0;
	/** 启动新界面时的进入/退出动画 */
	public static int startEnterAnim, startExitAnim;
	/** 关闭界面时的进入/退出动画 */
	public static int finishEnterAnim, finishExitAnim;

	/**
	 * 设置界面动画样式并选出对应的动画资源; 0 (或未知样式) 表示不加切换动画
	 */
	public static void setActivityAnimStyle(int style) {
		activityAnimStyle = style;
		switch (style) {
		case 1:
			startEnterAnim = R.anim.activity_scale_alpha_in;
			startExitAnim = R.anim.activity_scale_alpha_out;
			finishEnterAnim = R.anim.activity_scale_alpha_in;
			finishExitAnim = R.anim.activity_scale_alpha_out;
			break;
		case 2:
			startEnterAnim = R.anim.translate_in_from_top;
			// Style 2 slides the new screen in from the top while the old one scales out, and
			// closing slides it back up.
			startExitAnim = R.anim.activity_scale_alpha_out;
			finishEnterAnim = R.anim.activity_scale_alpha_in;
			finishExitAnim = R.anim.translate_out_to_top;
			break;
		default:
			// Unknown styles are reset to 0, so activityAnimStyle always matches the resource ids
			// chosen here.
			activityAnimStyle = 0;
			// 0 means no animation resource for every transition.
			startEnterAnim = startExitAnim = finishEnterAnim = finishExitAnim = 0;
			break;
		}
	}
}
