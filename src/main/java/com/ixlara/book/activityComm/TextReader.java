package com.ixlara.book.activityComm;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.adapter.SortableListAdapter;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.DialogFactory;
import com.ixlara.book.layout.BookItem;
import com.ixlara.book.layout.ChapterDownloader;
import com.ixlara.book.layout.DownloadRecord;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ReadMenuManager;
import com.ixlara.book.views.BookPageView;
import com.ixlara.book.views.BoundsListener;
import com.ixlara.book.views.MyEditText;

import java.util.Map;

/**
 * 在线书籍阅读界面。章节缓存在书籍目录下的 "<n>.ibe" 文件中，由 layout.ChapterDownloader 按需下载和预读，
 * 每次向 BookPageView 装入一章。翻过章首或章尾时经 ChapterDownloader.turnPage 取相邻章节，结果以消息
 * 10000~10002 回到 ReaderMessageHandler，再由 goToPosition 装入。
 */
public class TextReader extends BaseActivity implements View.OnTouchListener, View.OnClickListener, BoundsListener {

	/** DelayLaunchHandler 等待旧阅读器退出的重试次数 */
	static int launchCount = 0;
	/** 书签列表的滚动位置，BookmarkManager 退出时保存、下次打开时恢复 */
	static int bookmarkScrollPosition = 0;

	/** 4 - 完本，5 - 连载 */
	int bookMode = 4;
	public String bookTitle = "";
	/** 全书章节数，随下载结果更新 */
	int chapterCount;
	/** 当前打开对话框对应的菜单项，-1 表示没有 */
	int selectedIndex = -1;
	boolean longPressed;
	/** 修复错误断行（按书保存在最后阅读记录里），savedOptionFlag 是打开时的值 */
	boolean optionFlag;
	boolean savedOptionFlag;
	/** 面板重新排版前记下的阅读位置（字符偏移） */
	int lastPosition;
	int savedPosition;
	/** 跳转、亮度等对话框，关闭时由 DialogDismissListener 清空 */
	Dialog currentDialog;
	/** 自定义视角对话框，按钮由 ReaderDismissListener 处理 */
	Dialog dialog;

	BookPageView pageView;
	TextView speedView;
	FloatToast tipView;
	GridView topMenu;
	GridView bottomMenu;
	/** 菜单编辑状态：点击菜单项在上下两栏之间移动，而不是执行 */
	boolean menuEnabled;
	boolean menuAnimating;

	ReaderMessageHandler uiHandler;
	ReaderTimerHandler timerHandler;
	Handler handler;

	private RelativeLayout rootLayout;
	private View topBar;
	private View bottomBar;
	private View autoReadPanel;
	private TextView editEntry;
	/** 当前显示的设置面板（面板构造时加到 rootLayout 的那个视图） */
	private View settingsView;
	private BatteryReceiver batteryReceiver;
	private ReaderFullscreenRunnable fullscreenRunnable;
	private GestureDetector scrollDetector;
	private BookMeta.MBookSimpleInfo bookInfo;
	private String fileName;
	private long uniqueId = -1;
	private boolean tryRead;
	private int onlineType;
	/** 当前装入的章节序号和该章文字长度 */
	private int currentIndex = -1;
	private int chapterLength;
	/** 等待下载的章节和打开后要到的位置 */
	private int pendingChapter = -1;
	private int pendingOffset;
	private double pendingFraction = -1;
	/** 向前翻过章首时置位，装入上一章后显示其最后一页 */
	private boolean turningBackward;
	/** 自动阅读读到章末时置位，装入下一章后继续自动阅读 */
	private boolean continueAutoRead;
	private double progressRatio;
	private double progressPercent;
	private int readMinutes;
	private float downX;
	private float downY;
	private boolean touchMoved;
	private int touchSlop;

	/** 视角顺序：竖屏、横屏、反向竖屏、反向横屏（顺时针） */
	private static final int[] ORIENTATIONS = { ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
			ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
			ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE };

	/**
	 * 打开阅读器。已有阅读器时先关闭它，DelayLaunchHandler 每 20ms 检查一次，旧实例退出后再启动。
	 */
	public static void startReader(Bundle bundle) {
		launchCount = 0;
		DelayLaunchHandler launcher = new DelayLaunchHandler();
		launcher.sendMessage(launcher.obtainMessage(0, bundle));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras == null || extras.getString("filename") == null) {
			finish();
			return;
		}
		fileName = extras.getString("filename");
		uniqueId = extras.getLong("uniqueid", -1);
		tryRead = extras.getBoolean("tryread", false);
		onlineType = extras.getInt("onlinetype", 1);
		bookInfo = (BookMeta.MBookSimpleInfo) extras.getParcelable("bookinfo");
		if (bookInfo != null) {
			// 书架打开时只填了 fileName，详情页打开时有 name
			bookTitle = bookInfo.name != null ? bookInfo.name : (bookInfo.fileName != null ? bookInfo.fileName : "");
			// 扉页要显示书名和格式；书架记录不带这两项，这里只打开在线书籍
			if (bookInfo.name == null) {
				bookInfo.name = bookTitle;
			}
			if (bookInfo.format == null) {
				bookInfo.format = "在线阅读";
			}
		}
		// 书架记录给出书籍类型（4 完本 / 5 连载）；试读的书可能不在书架上
		Map book = LocalBookData.queryBookMap(fileName, 4);
		if (book != null) {
			bookMode = (Integer) book.get("file_type_raw");
			if (uniqueId <= 0) {
				uniqueId = (Long) book.get("uniqueid");
			}
		}

		setContentView(R.layout.textreader);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		uiHandler = new ReaderMessageHandler(this);
		timerHandler = new ReaderTimerHandler(this);
		handler = new Handler();
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		pageView = new BookPageView(this, dm.widthPixels, dm.heightPixels);
		pageView.setStatusHandler(uiHandler);
		pageView.setPageTurnListener(this);
		pageView.setOnTouchListener(this);
		rootLayout.addView(pageView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		scrollDetector = new GestureDetector(this, new ScrollGestureListener());

		DownloadRecord record = new DownloadRecord();
		if (uniqueId > 0) {
			LocalBookData.loadBookmark(uniqueId, record);
		}
		optionFlag = record.finished;
		savedOptionFlag = optionFlag;
		applyReadConfig();
		setupMenus();

		tipView = FloatToast.create(this, null, "", 2000);
		fullscreenRunnable = new ReaderFullscreenRunnable(this);
		applyFullscreen();
		applyOrientation();
		applyReaderOption(false);
		applyBrightness();

		batteryReceiver = new BatteryReceiver(this);
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		ChapterDownloader downloader = ChapterDownloader.getInstance();
		downloader.setContext(this);
		downloader.setHandler(uiHandler);
		// 开放书城的章节加密传送，用书籍记录里的密钥解密
		downloader.encryptKey = bookInfo != null ? bookInfo.encryptKey : null;
		try {
			// 书号和章节数取自随目录一起保存的记录
			downloader.openBook(fileName, onlineType, null, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "书籍目录读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		chapterCount = downloader.chapterCount;
		if (bookInfo != null && bookInfo.chapterCount <= 0) {
			// 扉页显示的章节数
			bookInfo.chapterCount = chapterCount;
		}
		// 试读从详情页所选的章节开始：它的文件名就是章节序号（<n>.ibe）
		goToPosition(tryRead ? Integer.parseInt(fileName.substring(fileName.lastIndexOf('/') + 1, fileName.lastIndexOf('.'))) : record.pageCount, record.retryCount);

		timerHandler.sendEmptyMessageDelayed(10, 60 * 1000);
		// 测量状态栏高度后隐藏菜单
		uiHandler.sendEmptyMessage(2001);
	}

	/** 把 GlobalConfig 中的排版和颜色设置交给页面视图 */
	private void applyReadConfig() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (GlobalConfig.fontHeight <= 0) {
			GlobalConfig.fontHeight = (int) (20 * dm.density);
		}
		if (GlobalConfig.readInfoFontHeight <= 0) {
			GlobalConfig.readInfoFontHeight = (int) (12 * dm.density);
		}
		// 字号先设，行数计算要用到字高
		pageView.setTextSize(GlobalConfig.fontHeight);
		pageView.setTextScaleX(GlobalConfig.fontScaleX / 100f, false);
		pageView.setTypefaceFile(GlobalConfig.fontName, false);
		pageView.setLineGap(GlobalConfig.paragraphSpacing);
		pageView.setParagraphGapScale(GlobalConfig.paraSpaceRate / 10f, false);
		pageView.setPaddingTop(GlobalConfig.pageTopMargin, false);
		pageView.setPaddingBottom(GlobalConfig.pageBottomMargin, false);
		pageView.setUnderlineStyle(GlobalConfig.fontUnderline);
		pageView.setTextShadow(GlobalConfig.fontShadow, GlobalConfig.fontShadowColor);
		pageView.setBold(GlobalConfig.fontBold);
		pageView.setItalic(GlobalConfig.fontItalic);
		pageView.setAntiAlias(GlobalConfig.fontAntiAlias);
		pageView.setStatusTextSize(GlobalConfig.readInfoFontHeight, false);
		pageView.setParagraphIndent(optionFlag);
		applyColors();
	}

	/** 日间或夜间的背景与文字颜色 */
	private void applyColors() {
		if (GlobalConfig.nightMode) {
			if (GlobalConfig.nightUseImgBg) {
				applyBackgroundImage(true);
			} else {
				pageView.setPageColor(GlobalConfig.nightBgColor);
			}
			pageView.setTextColor(GlobalConfig.nightTextColor);
		} else {
			if (GlobalConfig.useImgBg) {
				applyBackgroundImage(false);
			} else {
				pageView.setPageColor(GlobalConfig.bgColor);
			}
			pageView.setTextColor(GlobalConfig.textColor);
		}
	}

	/**
	 * 背景图：含 '/' 的是文件路径，否则是资源包里的 drawable 名。读不出图时改用对应的背景色。
	 */
	void applyBackgroundImage(boolean night) {
		String name = night ? GlobalConfig.nightReadBgImg : GlobalConfig.readBgImg;
		Bitmap bitmap = null;
		if (name != null && name.length() > 0) {
			if (name.indexOf('/') != -1) {
				bitmap = BitmapFactory.decodeFile(name);
			} else {
				int resId = getResources().getIdentifier(name, "drawable", PluginManager.getInstance().sdkPackage);
				if (resId != 0) {
					bitmap = BitmapFactory.decodeResource(getResources(), resId);
					if (bitmap == null) {
						// 资源包里的背景也可以是纯色形状等非位图 drawable：画到一张小位图上平铺
						android.graphics.drawable.Drawable drawable = getResources().getDrawable(resId);
						bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
						drawable.setBounds(0, 0, 64, 64);
						drawable.draw(new android.graphics.Canvas(bitmap));
					}
				}
			}
		}
		if (bitmap != null) {
			pageView.setBackgroundBitmap(bitmap, true);
		} else {
			pageView.setPageColor(night ? GlobalConfig.nightBgColor : GlobalConfig.bgColor);
		}
	}

	private void setupMenus() {
		topBar = findViewById(R.id.top_rl);
		bottomBar = findViewById(R.id.bottommenu_container);
		autoReadPanel = findViewById(R.id.autoread_panel);
		topMenu = (GridView) findViewById(R.id.topmenu_gv);
		bottomMenu = (GridView) findViewById(R.id.bottom_gv);
		editEntry = (TextView) findViewById(R.id.edit_entry);
		speedView = (TextView) findViewById(R.id.autoread_speed_tv);

		SortableListAdapter topAdapter = new SortableListAdapter(this, ReadMenuManager.getInstance().getItems(0));
		topAdapter.layoutMode = 0;
		topMenu.setAdapter(topAdapter);
		// 顶栏的点击把项目移到底栏，底栏的点击把项目移到顶栏
		topMenu.setOnItemClickListener(new BottomMenuItemClickListener(this));
		SortableListAdapter bottomAdapter = new SortableListAdapter(this, ReadMenuManager.getInstance().getItems(1));
		bottomAdapter.layoutMode = 1;
		bottomMenu.setAdapter(bottomAdapter);
		bottomMenu.setOnItemClickListener(new TopMenuItemClickListener(this));
		editEntry.setOnClickListener(this);
		findViewById(R.id.toolbar_left_btn).setOnClickListener(this);
		findViewById(R.id.toolbar_right_btn).setOnClickListener(this);

		findViewById(R.id.autoread_acc_btn).setOnClickListener(new ReaderSpeedUpListener(this));
		findViewById(R.id.autoread_dec_btn).setOnClickListener(new ReaderSpeedDownListener(this));
		findViewById(R.id.autoread_exit_btn).setOnClickListener(new ReaderStopFlipListener(this));
		findViewById(R.id.readonline_btn).setOnClickListener(new ReaderRefreshClickListener(this));
	}

	private boolean isMenuShowing() {
		return topBar.getVisibility() == View.VISIBLE || bottomBar.getVisibility() == View.VISIBLE;
	}

	private void showMenus() {
		menuEnabled = false;
		editEntry.setText("编辑");
		topBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		if (GlobalConfig.fullScreen) {
			fullscreenRunnable.setFullscreen(false);
			getWindow().getDecorView().post(fullscreenRunnable);
		}
	}

	/** 收起菜单栏和自动阅读面板；菜单编辑状态随之结束 */
	void hideMenus() {
		menuEnabled = false;
		if (topBar == null) {
			return;
		}
		topBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		autoReadPanel.setVisibility(View.GONE);
		applyFullscreen();
	}

	private void applyFullscreen() {
		fullscreenRunnable.setFullscreen(GlobalConfig.fullScreen);
		getWindow().getDecorView().post(fullscreenRunnable);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (GlobalConfig.fullScreen) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		getWindow().setAttributes(attrs);
	}

	/** 自动横屏时跟随传感器，否则用保存的视角 */
	private void applyOrientation() {
		if (GlobalConfig.gravity) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			int index = GlobalConfig.layoutRotation;
			if (index < 0 || index >= ORIENTATIONS.length) {
				index = 0;
			}
			setRequestedOrientation(ORIENTATIONS[index]);
		}
	}

	private void applyBrightness() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (GlobalConfig.autoBrightness) {
			lp.screenBrightness = -1.0f;
		} else {
			int level = GlobalConfig.nightMode ? GlobalConfig.nightBrightness : GlobalConfig.brightness;
			lp.screenBrightness = (level <= 0 ? 1 : level) / 100.0f;
		}
		getWindow().setAttributes(lp);
	}

	// ---------------------------------------------------------------- 调用自 BookPageView

	public int getBookType() {
		return bookMode;
	}

	public BookMeta.MBookSimpleInfo getBookInfo() {
		return bookInfo;
	}

	/** 当前页所在章的标题（章首的标题行），取不到时用书名 */
	public String getChapterTitle(int[] info) {
		if (pageView == null) {
			return bookTitle;
		}
		Map map = pageView.getChapterInfo(info);
		String name = map != null ? (String) map.get("name") : null;
		if (name == null || name.trim().length() <= 0) {
			return bookTitle;
		}
		return name.trim();
	}

	/** 按章序号与章内位置计算全书进度百分比 */
	private double computePercent() {
		if (chapterCount <= 0 || currentIndex < 0) {
			return 0;
		}
		double fraction = 0;
		BookItem first = pageView.getFirstLine();
		if (first != null && chapterLength > 0) {
			fraction = first.width * 1.0 / chapterLength;
		}
		double percent = (currentIndex + fraction) * 100.0 / chapterCount;
		return percent > 100 ? 100 : percent;
	}

	/** NEGATIVE_INFINITY 表示由当前位置重新计算 */
	public void onProgressChanged(double progress) {
		if (progress == Double.NEGATIVE_INFINITY) {
			progress = computePercent();
		}
		progressPercent = progress;
		pageView.setProgress(progress);
	}

	/** 自动阅读无法继续（已到章末），接着读下一章 */
	public void onAutoReadEnd() {
		autoReadPanel.setVisibility(View.GONE);
		continueAutoRead = true;
		onBoundaryReached(true, false);
	}

	/** 翻过了已装入文字的首尾：取相邻章节 */
	public void onBoundaryReached(boolean forward, boolean byUser) {
		if (currentIndex < 0) {
			return;
		}
		turningBackward = !forward;
		ChapterDownloader.getInstance().turnPage(currentIndex, forward);
	}

	@Override
	public void onBoundsChanged(int maxLeft, int maxTop, int maxRight, int maxBottom) {
		// 开始翻页：收起菜单，清除长按选中的文字
		if (isMenuShowing() && !menuEnabled) {
			hideMenus();
		}
		pageView.clearSelection();
	}

	@Override
	public void onReset() {
		pageView.clearSelection();
	}

	// ---------------------------------------------------------------- 导航

	/**
	 * 打开第 chapter 章并停在字符偏移 offset 处。章节未缓存时先下载，下载完成的消息 10000 会再调到这里，
	 * 那时用记下的偏移。
	 */
	void goToPosition(int chapter, int offset) {
		boolean toEnd = turningBackward && chapter == currentIndex - 1;
		turningBackward = false;
		double fraction = -1;
		if (chapter == pendingChapter) {
			offset = pendingOffset;
			fraction = pendingFraction;
			pendingChapter = -1;
			pendingFraction = -1;
		}
		int[] result = new int[] { -2 };
		String text = (String) ChapterDownloader.getInstance().jumpToChapter(chapter, result);
		if (text != null && result[0] == chapter) {
			currentIndex = chapter;
			chapterLength = text.length();
			pageView.loadContent(text, 4, null);
			if (toEnd) {
				pageView.gotoLastPage();
			} else {
				if (fraction >= 0) {
					offset = (int) (chapterLength * fraction);
				}
				pageView.gotoOffset(offset);
			}
			onProgressChanged(Double.NEGATIVE_INFINITY);
			if (continueAutoRead) {
				continueAutoRead = false;
				pageView.startAutoRead();
			}
		} else if (result[0] == -1) {
			pendingChapter = chapter;
			pendingOffset = offset;
			pendingFraction = fraction;
			ChapterDownloader.getInstance().downloadChapter(chapter, false);
		} else {
			continueAutoRead = false;
			Toast.makeText(this, chapter < 0 ? "~已到第一章~" : "~已到最后一章~", Toast.LENGTH_SHORT).show();
		}
	}

	/** 当前阅读位置：pageCount 为章序号，retryCount 为章内偏移，progress 为百分比 */
	DownloadRecord getCurrentRecord(boolean withText) {
		DownloadRecord record = new DownloadRecord();
		record.startTime = uniqueId;
		record.pageCount = currentIndex < 0 ? 0 : currentIndex;
		BookItem first = pageView.getFirstLine();
		record.retryCount = first != null ? first.width : 0;
		record.progress = computePercent();
		record.finished = optionFlag;
		if (withText) {
			record.chapterUrl = pageView.getPageText();
			record.title = getChapterTitle(null);
		}
		return record;
	}

	/** 进度条给出的比例 0~1，由 applyProgressPercent(NEGATIVE_INFINITY, ...) 使用 */
	void setProgressRatio(double ratio) {
		progressRatio = ratio;
	}

	/**
	 * 跳到全书的 percent%（NEGATIVE_INFINITY 时用 setProgressRatio 给的比例）。整数部分定章，余数定章内位置。
	 * closeDialog 为 true 时跳转后关闭当前对话框。
	 */
	void applyProgressPercent(double percent, boolean closeDialog) {
		double ratio = percent == Double.NEGATIVE_INFINITY ? progressRatio : percent / 100;
		if (ratio < 0) {
			ratio = 0;
		} else if (ratio > 1) {
			ratio = 1;
		}
		if (chapterCount > 0) {
			double target = ratio * chapterCount;
			int chapter = (int) target;
			if (chapter >= chapterCount) {
				chapter = chapterCount - 1;
			}
			pendingChapter = chapter;
			pendingOffset = 0;
			pendingFraction = target - chapter > 1 ? 1 : target - chapter;
			goToPosition(chapter, 0);
		}
		if (closeDialog && currentDialog != null) {
			currentDialog.dismiss();
		}
	}

	/** 重新读取当前章（订购或网络恢复之后） */
	void reload() {
		BookItem first = pageView.getFirstLine();
		goToPosition(currentIndex < 0 ? 0 : currentIndex, first != null ? first.width : 0);
	}

	/** target 为 Integer 时跳到该偏移；relayout 时按当前位置重新排版；否则只重画 */
	void redrawPage(Object target, boolean relayout) {
		if (target instanceof Integer) {
			pageView.gotoOffset((Integer) target);
		} else if (relayout) {
			relayoutPage();
		} else {
			pageView.redraw();
		}
	}

	/** 设置改变后保持当前阅读位置重新排版 */
	private void relayoutPage() {
		BookItem first = pageView.getFirstLine();
		pageView.gotoOffset(first != null ? first.width : 0);
	}

	// ---------------------------------------------------------------- 菜单

	/** 执行菜单项（ReadMenuManager 的项目号 0~9） */
	void seekToOffset(int itemId) {
		switch (itemId) {
		case 0:
			GlobalConfig.fullScreen = !GlobalConfig.fullScreen;
			applyFullscreen();
			break;
		case 1:
			addBookmark();
			break;
		case 2:
			openPanel(2);
			break;
		case 3:
			openPanel(3);
			break;
		case 4:
			showJumpDialog();
			break;
		case 5:
			Intent intent = new Intent(this, GroupBookContent.class);
			intent.putExtra("curindex", currentIndex < 0 ? 0 : currentIndex);
			intent.putExtra("simplefilename", bookTitle);
			intent.putExtra("filename", fileName);
			intent.putExtra("uniqueid", uniqueId);
			startActivity(intent);
			break;
		case 6:
			rotate();
			break;
		case 7:
			if (pageView.isAutoReading()) {
				stopFlip(false);
			} else {
				pageView.startAutoRead();
			}
			break;
		case 8:
			GlobalConfig.nightMode = !GlobalConfig.nightMode;
			applyColors();
			applyBrightness();
			pageView.updateEdgeWidth(false);
			pageView.redraw();
			break;
		case 9:
			showBrightnessDialog();
			break;
		default:
			break;
		}
	}

	private void addBookmark() {
		DownloadRecord record = getCurrentRecord(true);
		if (uniqueId <= 0) {
			Toast.makeText(this, "请先将本书加入书架", Toast.LENGTH_SHORT).show();
			return;
		}
		LocalBookData.addBookmark(record);
		Toast.makeText(this, "已添加书签", Toast.LENGTH_SHORT).show();
	}

	/** 视角切换：bookshelfLayout 0 顺时针，1 反向，2 逆时针 */
	private void rotate() {
		int index = GlobalConfig.layoutRotation;
		if (index < 0 || index >= ORIENTATIONS.length) {
			index = 0;
		}
		if (GlobalConfig.rotationOrientation == 1) {
			index += 2;
		} else if (GlobalConfig.rotationOrientation == 2) {
			index += 3;
		} else {
			index += 1;
		}
		GlobalConfig.layoutRotation = index % ORIENTATIONS.length;
		GlobalConfig.gravity = false;
		applyOrientation();
	}

	/** 找到菜单项里的图标，复制一个用于飞行动画 */
	ImageView findMenuIcon(View itemView) {
		ImageView source = (ImageView) itemView.findViewById(R.id.sortable_item_icon);
		if (source == null || source.getDrawable() == null) {
			return null;
		}
		ImageView icon = new ImageView(this);
		icon.setImageDrawable(source.getDrawable());
		return icon;
	}

	/** 图标从 from 飞到 to（窗口坐标）；动画结束时 ViewSwapAnimationListener 在两栏之间交换数据 */
	void animateIconToMenu(ImageView icon, int[] from, int[] to, GridView source) {
		int[] origin = new int[2];
		rootLayout.getLocationInWindow(origin);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = from[0] - origin[0];
		lp.topMargin = from[1] - origin[1];
		rootLayout.addView(icon, lp);
		TranslateAnimation animation = new TranslateAnimation(0, to[0] - from[0], 0, to[1] - from[1]);
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setAnimationListener(new ViewSwapAnimationListener(this, rootLayout, icon, source));
		icon.startAnimation(animation);
	}

	/**
	 * 打开设置面板：0 主题（背景、字体、间距方案），2 风格（字号、间距、边距、特效），3 阅读偏好。
	 * 面板构造时把自己加到 rootLayout 末尾。
	 */
	private void openPanel(int type) {
		hideMenus();
		closeSettingsPanel();
		int before = rootLayout.getChildCount();
		if (type == 0) {
			new ReadSettingsPanel(this, this, rootLayout);
		} else if (type == 3) {
			new ReaderSettingsPanel(this, this, rootLayout);
		} else {
			new ReaderMenuPanel(this, this, rootLayout);
		}
		if (rootLayout.getChildCount() > before) {
			settingsView = rootLayout.getChildAt(before);
		} else if (type == 0) {
			// 没有可选的主题方案时给出风格面板
			openPanel(2);
		}
	}

	/** 视角设置里的“自定义”：固定横屏或竖屏 */
	void showCustomOptions() {
		showOrientationDialog();
	}

	void closeSettingsPanel() {
		if (settingsView != null) {
			rootLayout.removeView(settingsView);
			settingsView = null;
		}
	}

	/** 保存阅读设置 */
	void commitSettings() {
		LocalBookData.saveReaderSettings();
	}

	// ---------------------------------------------------------------- 设置

	/**
	 * 排版数值：0 字号，1 行距，2 左右边距，3 字距，5 横向缩放，101 段距倍率(x10)，102 上边距，103 下边距，107 阅读信息字号。
	 */
	void changeSetting(int type, int value) {
		switch (type) {
		case 0:
			GlobalConfig.fontHeight = value;
			pageView.setTextSize(value);
			break;
		case 1:
			GlobalConfig.paragraphSpacing = value;
			pageView.setLineGap(value);
			break;
		case 2:
			GlobalConfig.horizontalMargin = value;
			break;
		case 3:
			pageView.setWordSpacing(value);
			break;
		case 5:
			GlobalConfig.fontScaleX = value;
			pageView.setTextScaleX(value / 100f, true);
			break;
		case 101:
			GlobalConfig.paraSpaceRate = value;
			pageView.setParagraphGapScale(value / 10f, true);
			break;
		case 102:
			GlobalConfig.pageTopMargin = value;
			pageView.setPaddingTop(value, true);
			break;
		case 103:
			GlobalConfig.pageBottomMargin = value;
			pageView.setPaddingBottom(value, true);
			break;
		case 107:
			GlobalConfig.readInfoFontHeight = value;
			pageView.setStatusTextSize(value, true);
			break;
		default:
			return;
		}
		saveToAccount();
		relayoutPage();
	}

	/**
	 * 排版改动记入当前样式方案：启动时 LocalBookData.loadReadConfig 用所选方案的值覆盖单项设置，
	 * 不记入方案的改动下次打开就会丢失。
	 */
	private void saveToAccount() {
		com.ixlara.book.config.AccountInfo account = GlobalConfig.account;
		if (account == null) {
			return;
		}
		account.textSize = GlobalConfig.fontHeight;
		account.readInfoTextSize = GlobalConfig.readInfoFontHeight;
		account.wordSpace = GlobalConfig.charDistance;
		account.lineSpace = GlobalConfig.paragraphSpacing;
		account.paraSpaceRate = GlobalConfig.paraSpaceRate;
		account.leftPadding = GlobalConfig.horizontalMargin;
		account.topPadding = GlobalConfig.pageTopMargin;
		account.bottomPadding = GlobalConfig.pageBottomMargin;
		account.underline = GlobalConfig.fontUnderline;
		account.fontScaleX = GlobalConfig.fontScaleX;
		account.fontBold = GlobalConfig.fontBold;
		account.fontSmooth = GlobalConfig.fontAntiAlias;
		if (GlobalConfig.nightMode) {
			account.nightFontShadow = GlobalConfig.fontShadow;
		} else {
			account.fontShadow = GlobalConfig.fontShadow;
		}
	}

	/** 字体特效开关：6 阴影，7 粗体，8 平滑 */
	@Override
	public void onStateChanged(int key, int value) {
		switch (key) {
		case 6:
			GlobalConfig.fontShadow = !GlobalConfig.fontShadow;
			pageView.setTextShadow(GlobalConfig.fontShadow, GlobalConfig.fontShadowColor);
			break;
		case 7:
			GlobalConfig.fontBold = !GlobalConfig.fontBold;
			pageView.setBold(GlobalConfig.fontBold);
			break;
		case 8:
			GlobalConfig.fontAntiAlias = !GlobalConfig.fontAntiAlias;
			pageView.setAntiAlias(GlobalConfig.fontAntiAlias);
			break;
		default:
			return;
		}
		saveToAccount();
		relayoutPage();
	}

	/** 阅读信息设置：33/34 刷新页眉/页脚内容，35/36 切换页眉/页脚的显示 */
	void handleUiCommand(int command) {
		switch (command) {
		case 33:
			pageView.refreshHeader();
			break;
		case 34:
			pageView.refreshFooter();
			break;
		case 35:
			GlobalConfig.topReadInfo = !GlobalConfig.topReadInfo;
			pageView.updateHeaderVisibility();
			break;
		case 36:
			GlobalConfig.bottomReadInfo = !GlobalConfig.bottomReadInfo;
			pageView.updateFooterVisibility();
			break;
		default:
			break;
		}
	}

	/** 下划线样式 */
	void setScreenOrientation(int style) {
		GlobalConfig.fontUnderline = style;
		saveToAccount();
		pageView.setUnderlineStyle(style);
		pageView.updateLineFlags();
		pageView.redraw();
	}

	/** 阅读模式：0 手势翻页，1 垂直滚动，2 单击翻页 */
	void setLineSpacing(int mode) {
		GlobalConfig.readMode = mode;
		pageView.resetPage(mode == 1);
	}

	/** 手势翻页模式下的翻页效果 */
	void setParagraphIndent(int effect) {
		GlobalConfig.gestureType = effect;
	}

	/** 其他模式下的翻页动画 */
	void setLeftPadding(int animation) {
		GlobalConfig.pageAnim = animation;
	}

	/** 点击翻页区域 1~5 */
	void setMarginRight(int tapMode) {
		GlobalConfig.movePageAction = tapMode;
	}

	/** 自动阅读方式：0 卷帘，1 像素滚动，2 倒计时翻页 */
	void setSortOrderType(int type) {
		if (pageView.isAutoReading()) {
			stopFlip(false);
		}
		GlobalConfig.autoReadType = type;
	}

	/** 视角切换方向 */
	void setBookshelfLayout(int direction) {
		GlobalConfig.rotationOrientation = direction;
	}

	/** 自动横屏；toggle 时先切换开关 */
	void applyDisplayOption(boolean toggle) {
		if (toggle) {
			GlobalConfig.gravity = !GlobalConfig.gravity;
		}
		applyOrientation();
	}

	/** 屏幕常亮；toggle 时先切换开关 */
	void applyReaderOption(boolean toggle) {
		if (toggle) {
			GlobalConfig.keepScreenOn = !GlobalConfig.keepScreenOn;
		}
		if (GlobalConfig.keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/** 自定义视角对话框的结果：true 横屏，false 竖屏 */
	void applyValue(boolean landscape) {
		GlobalConfig.gravity = false;
		GlobalConfig.layoutRotation = landscape ? 1 : 0;
		applyOrientation();
	}

	/** 自定义视角对话框（横屏 / 竖屏 / 取消） */
	private void showOrientationDialog() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater().inflate(R.layout.reader_orientation_dialog, null);
		view.findViewById(R.id.btn_positive).setOnClickListener(new ReaderDismissListener(this, true, true));
		view.findViewById(R.id.btn_neutral).setOnClickListener(new ReaderDismissListener(this, true, false));
		view.findViewById(R.id.btn_negative).setOnClickListener(new ReaderDismissListener(this, false, false));
		dialog.setContentView(view);
		dialog.show();
	}

	// ---------------------------------------------------------------- 对话框

	private Dialog createBottomDialog(View view) {
		Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dlg.setContentView(view);
		dlg.getWindow().setGravity(Gravity.BOTTOM);
		dlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dlg.setOnDismissListener(new DialogDismissListener(this));
		return dlg;
	}

	/** 跳转对话框：进度条 0~10000 对应 0~100%，可输入百分比，可回到打开时的位置 */
	private void showJumpDialog() {
		hideMenus();
		View view = getLayoutInflater().inflate(R.layout.read_percent_seek, null);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar_entry);
		MyEditText editText = (MyEditText) view.findViewById(R.id.value_edit);
		seekBar.setMax(10000);
		seekBar.setOnSeekBarChangeListener(new ProgressTextSyncListener(this, editText));
		seekBar.setProgress((int) (computePercent() * 100));
		editText.setOnEditorActionListener(new ValueEditorActionListener(this, editText, seekBar));
		editText.setOnTouchListener(new EditTextTouchListener(this, editText));
		view.findViewById(R.id.seekbar_next).setOnClickListener(new ValueInputClickListener(this, editText, seekBar));
		view.findViewById(R.id.seekbar_sub).setOnClickListener(new ProgressDecreaseListener(this, seekBar));
		view.findViewById(R.id.seekbar_add).setOnClickListener(new ProgressIncreaseListener(this, seekBar));
		view.findViewById(R.id.seekbar_prev).setOnClickListener(
				new ChapterProgressRestoreListener(this, getCurrentRecord(false), seekBar));
		view.findViewById(R.id.prevchap_btn).setOnClickListener(this);
		view.findViewById(R.id.nextchap_btn).setOnClickListener(this);
		selectedIndex = 4;
		currentDialog = createBottomDialog(view);
		currentDialog.show();
	}

	/** 亮度对话框：音量键每次调 2，勾选“跟随系统”时锁定手动调节 */
	private void showBrightnessDialog() {
		hideMenus();
		View view = getLayoutInflater().inflate(R.layout.reader_layout_seekbar, null);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.hori_spbar);
		TextView label = (TextView) view.findViewById(R.id.tip_tv);
		ImageView minIcon = (ImageView) view.findViewById(R.id.seekbar_sub);
		ImageView maxIcon = (ImageView) view.findViewById(R.id.seekbar_add);
		CheckBox auto = (CheckBox) view.findViewById(R.id.auto_chkbtn);
		int level = GlobalConfig.nightMode ? GlobalConfig.nightBrightness : GlobalConfig.brightness;
		// 前 6 个字是固定标签，BrightnessSeekListener 只替换其后的数值
		StringBuilder text = new StringBuilder("当前屏幕亮度").append(level).append('%');
		label.setText(text);
		seekBar.setMax(100);
		seekBar.setProgress(level);
		seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this, text, label));
		minIcon.setOnClickListener(new ProgressStepDownListener(this, seekBar));
		maxIcon.setOnClickListener(new ProgressStepUpListener(this, seekBar));
		auto.setChecked(GlobalConfig.autoBrightness);
		seekBar.setEnabled(!GlobalConfig.autoBrightness);
		minIcon.setEnabled(!GlobalConfig.autoBrightness);
		maxIcon.setEnabled(!GlobalConfig.autoBrightness);
		auto.setOnCheckedChangeListener(new AutoBrightnessCheckListener(this, seekBar, minIcon, maxIcon));
		selectedIndex = 9;
		currentDialog = createBottomDialog(view);
		currentDialog.setOnKeyListener(new VolumeKeyListener(this, seekBar));
		currentDialog.show();
	}

	/** 需要订购本章（20006）：确认后提交订购并重新读取 */
	void showOrderDialog() {
		AppDialog order = DialogFactory.buildTextDialog(this, 0, 0, "订购章节", "本章为收费章节，是否订购后继续阅读？",
				new String[] { "订购", "切换账号" }, new ReaderAccountCallback(this), null, GlobalConfig.nightMode);
		order.show();
	}

	/** 余额不足（20007）：去充值或切换账号 */
	void showChargeDialog() {
		AppDialog charge = DialogFactory.buildTextDialog(this, 0, 0, "余额不足", "账户余额不足，请充值后继续阅读。",
				new String[] { "充值", "切换账号" }, new ChargeCallback(this), null, GlobalConfig.nightMode);
		charge.show();
	}

	/** 连续读完若干免费章节（8000）：询问是否批量预读后续章节 */
	void showBatchPreloadDialog() {
		AppDialog batch = DialogFactory.buildTextDialog(this, 0, 0, "批量预读",
				"是否提前下载后续 " + RemoteConfig.batchDownCharpterCountTmp + " 章，离线也能阅读？", new String[] { "确定", "取消" },
				new PurchaseDialogCallback(this), null, GlobalConfig.nightMode);
		batch.show();
	}

	/** 用户确认批量预读：预读窗口已由 setReadPosition 放大，预读停着时重新开始 */
	void confirmPurchase(boolean confirmed) {
		if (confirmed && ChapterDownloader.getInstance().isIdle()) {
			ChapterDownloader.getInstance().preload();
		}
	}

	/** 休息提醒等对话框关闭后恢复计时和自动阅读 */
	void onDialogClosed() {
		readMinutes = 0;
		if (pageView.isAutoReadPaused()) {
			pageView.resumeAutoRead();
		}
	}

	// ---------------------------------------------------------------- 事件

	/** 每分钟：刷新页眉页脚的时间，连续阅读满设定时间时提醒休息 */
	void updateReadTime() {
		pageView.updateTime();
		readMinutes++;
		if (GlobalConfig.restTime > 0 && readMinutes >= GlobalConfig.restTime) {
			readMinutes = 0;
			if (pageView.isAutoReading() && !pageView.isAutoReadPaused()) {
				pageView.pauseAutoRead();
			}
			AppDialog rest = DialogFactory.buildTextDialog(this, 0, 0, "休息一下",
					"您已连续阅读 " + GlobalConfig.restTime + " 分钟，请注意休息。", new String[] { "知道了" },
					new ChapterLoadCallback(this), null, GlobalConfig.nightMode);
			rest.show();
		}
	}

	/** 自动阅读到头：停止后接着读下一章 */
	public void stopAutoRead() {
		boolean wasReading = pageView.stopAutoRead();
		autoReadPanel.setVisibility(View.GONE);
		if (wasReading) {
			continueAutoRead = true;
			onBoundaryReached(true, false);
		}
	}

	/** 用户停止自动阅读；showTip 时提示已停止 */
	void stopFlip(boolean showTip) {
		continueAutoRead = false;
		pageView.stopAutoRead();
		autoReadPanel.setVisibility(View.GONE);
		if (showTip) {
			tipView.setMessage("自动阅读已停止");
			tipView.show();
		}
	}

	/** 长按：在当前页加书签 */
	void onLongPress(MotionEvent event) {
		if (isMenuShowing() || settingsView != null || pageView.isAutoReading()) {
			return;
		}
		addBookmark();
	}

	/**
	 * 耳机和媒体键。10000 为耳机拔出：暂停自动阅读。下一曲/上一曲翻页（长按换章），播放/暂停控制自动阅读。
	 */
	void handleKey(int keyCode, boolean longPress) {
		switch (keyCode) {
		case 10000:
			if (pageView.isAutoReading() && !pageView.isAutoReadPaused()) {
				pageView.pauseAutoRead();
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			if (longPress) {
				goChapter(true);
			} else {
				pageView.nextPage(true);
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			if (longPress) {
				goChapter(false);
			} else {
				pageView.prevPage(true);
			}
			break;
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (!pageView.isAutoReading()) {
				pageView.startAutoRead();
			} else if (pageView.isAutoReadPaused()) {
				pageView.resumeAutoRead();
			} else {
				pageView.pauseAutoRead();
			}
			break;
		default:
			break;
		}
	}

	private void goChapter(boolean forward) {
		if (currentIndex >= 0) {
			turningBackward = false;
			ChapterDownloader.getInstance().turnPage(currentIndex, forward);
		}
	}

	/**
	 * 退出前保存阅读位置和设置。试读时直接回到详情页并返回 true；返回 false 时由调用方结束阅读器。
	 */
	boolean handleExit() {
		saveReadState();
		if (tryRead) {
			finish();
			return true;
		}
		return false;
	}

	private void saveReadState() {
		if (uniqueId > 0 && currentIndex >= 0) {
			LocalBookData.saveBookmark(uniqueId, getCurrentRecord(false));
		}
		LocalBookData.saveReaderSettings();
	}

	/** 104 目录跳章（override 时即使是当前章也重新打开），100 书签跳转 */
	@Override
	public void onMessage(int msgId, Bundle data) {
		if (msgId == 104) {
			int next = data.getInt("nextindex");
			if (next != currentIndex || data.getBoolean("override", false)) {
				turningBackward = false;
				goToPosition(next, 0);
			}
		} else if (msgId == 100) {
			turningBackward = false;
			goToPosition(data.getInt("pos"), data.getInt("offset"));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.edit_entry) {
			menuEnabled = !menuEnabled;
			editEntry.setText(menuEnabled ? "完成" : "编辑");
		} else if (id == R.id.toolbar_left_btn) {
			hideMenus();
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		} else if (id == R.id.toolbar_right_btn) {
			openPanel(0);
		} else if (id == R.id.prevchap_btn) {
			goChapter(false);
		} else if (id == R.id.nextchap_btn) {
			goChapter(true);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			longPressed = false;
			touchMoved = false;
			downX = event.getX();
			downY = event.getY();
			uiHandler.removeMessages(20);
			uiHandler.sendMessageDelayed(uiHandler.obtainMessage(20, MotionEvent.obtain(event)),
					ViewConfiguration.getLongPressTimeout());
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
				touchMoved = true;
				uiHandler.removeMessages(20);
			}
		} else {
			uiHandler.removeMessages(20);
		}
		if (longPressed) {
			return true;
		}
		boolean up = action == MotionEvent.ACTION_UP;
		// 菜单或面板打开时，点页面只是把它们收起
		if (isMenuShowing() || settingsView != null) {
			if (up && !menuAnimating) {
				hideMenus();
				if (settingsView != null) {
					commitSettings();
					closeSettingsPanel();
				}
			}
			return true;
		}
		// 自动阅读时点击暂停并显示速度面板，再点一次继续
		if (pageView.isAutoReading()) {
			if (up) {
				if (autoReadPanel.getVisibility() == View.VISIBLE) {
					autoReadPanel.setVisibility(View.GONE);
					if (pageView.isAutoReadPaused()) {
						pageView.resumeAutoRead();
					}
				} else {
					if (!pageView.isAutoReadPaused()) {
						pageView.pauseAutoRead();
					}
					speedView.setText(String.valueOf(pageView.getAutoReadSpeed()));
					autoReadPanel.setVisibility(View.VISIBLE);
				}
			}
			return true;
		}
		if (up && !touchMoved) {
			if (pageView.handleTap(event)) {
				return true;
			}
			if (pageView.isInCenterArea((int) event.getX(), (int) event.getY())) {
				showMenus();
				return true;
			}
		}
		if (GlobalConfig.readMode == 1) {
			if (action == MotionEvent.ACTION_DOWN) {
				pageView.onFlipTouch(event);
			}
			boolean handled = scrollDetector.onTouchEvent(event);
			if (up && !handled) {
				pageView.onCoverTouchUp(event);
			}
			return true;
		}
		return pageView.handleTouch(event);
	}

	/** 垂直滚动模式的拖动和甩动 */
	private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			pageView.onScrollDrag(distanceY, e2);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			pageView.onScrollFling(velocityY, e2);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isMenuShowing() || settingsView != null) {
				hideMenus();
				commitSettings();
				closeSettingsPanel();
				return true;
			}
			if (pageView.isAutoReading()) {
				stopFlip(true);
				return true;
			}
			ReaderDialogCallback exit = new ReaderDialogCallback(this);
			if (optionFlag != savedOptionFlag) {
				// 本书的断行修复设置改过：询问是否保留
				AppDialog ask = DialogFactory.buildTextDialog(this, 0, 0, "排版设置", "是否保留本书的“修复错误断行”设置？",
						new String[] { "保留", "不保留" }, exit, null, GlobalConfig.nightMode);
				ask.show();
			} else {
				exit.onButtonClick(null, null, null, 0);
			}
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (isMenuShowing()) {
				hideMenus();
			} else {
				showMenus();
			}
			return true;
		}
		// 音量键翻页：syncInterval 1 音量加下翻，2 音量减下翻，0 关闭
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				&& GlobalConfig.volumePageAction != 0 && !isMenuShowing()) {
			boolean forward = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) == (GlobalConfig.volumePageAction == 2);
			if (forward) {
				pageView.nextPage(true);
			} else {
				pageView.prevPage(true);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				&& GlobalConfig.volumePageAction != 0 && !isMenuShowing()) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (pageView != null) {
			if (pageView.isAutoReading() && !pageView.isAutoReadPaused()) {
				pageView.pauseAutoRead();
			}
			saveReadState();
		}
	}

	@Override
	protected void onDestroy() {
		if (pageView != null) {
			timerHandler.removeMessages(10);
			uiHandler.removeCallbacksAndMessages(null);
			unregisterReceiver(batteryReceiver);
			if (tipView != null) {
				tipView.dismiss();
			}
			pageView.stopAutoRead();
			pageView.release();
			ReadMenuManager.release();
			ChapterDownloader.release();
		}
		super.onDestroy();
	}
}
