/*
 * Supplies the reader's theme drawables, bitmaps, colours and animations through one shared
 * instance. skinName picks the source: for "reservename" everything comes from packaged resources
 * through drawableIds, while any other skin loads files under resourceRoot + skinName and falls
 * back to drawableIds. Drawables the host set in the static slots before initialize are moved into
 * instance fields and win for ids 0 to 3, 24 and 25. drawableIds, skinNames and xSkinNames are
 * parallel tables indexed by the same theme id. Loaded results can be kept in soft-reference
 * caches keyed by the id as a string.
 */
package com.ixlara.book.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import com.ixlara.book.R;

public class ThemeResources {


	/**
	 * Static slots filled by PluginUtil; loadThemeDrawables reads each one once and then nulls it,
	 * so a value set after the theme is built is not picked up.
	 */
	public static Drawable titleBg = null;

	public static Drawable clientBg = null;

	public static Drawable bottomTabBg = null;

	public static Drawable bookshelfBg = null;



	public static Drawable bookshelfLeftEdge = null;
	public static Drawable bookshelfRightEdge = null;

	/**
	 * Returns the packaged def_thumb drawable from the plugin resources.
	 */
	public static Drawable getDefaultThumb(int dpi) {
		return PluginManager.getInstance().getResources2().getDrawable(R.drawable.def_thumb);
	}

	private Drawable loadResourceDrawable(Resources res, int id) {
		return res.getDrawable(id);
	}

	private static final int[] drawableIds = {

		R.drawable.titlebg, /* 0*/
		R.drawable.clientbg,
		R.drawable.bottomtabbg,
		R.drawable.bookshelf_bg,
		0,
		0, /* 5*/
		R.drawable.def_thumb,
		R.drawable.def_thumb,
		R.drawable.tabselector,
		0,
		0, /* 10*/
		0,
		0,
		R.drawable.cover_conner,
		0,
		0, /* 15*/
		0,
		R.drawable.divider,
		0,
		R.drawable.text_ind_bg,
		R.drawable.text_ind_focused, /* 20*/
		R.drawable.bookthumb_bg,
		0,
		0,
		R.drawable.bookshelf_leftedge,
		R.drawable.bookshelf_rightedge, /* 25*/
		R.drawable.cover_noconner,
		0,
		0,
		0,
		0, /* 30*/
		0,
		R.drawable.listselector,
		R.drawable.group_toolbar_round_bg,
		R.drawable.group_toolbar_round_bg,
		R.drawable.toolbar_back, /* 35*/
		0,
		0,
		0,
		0,
		R.drawable.toolbar_searchbook, /* 40*/
		R.drawable.toolbar_bookshelf,
		0,
		0,
		0,
		R.drawable.toolbar_deleteall, /* 45*/
		0,
		R.drawable.toolbar_backward,
		R.drawable.toolbar_batchdown,
		0,
		0, /* 50*/
		0,
		0,
		0,
		0,
		R.drawable.sidebar_itembg, /* 55*/
		R.drawable.listselector_with_defbg,
		R.drawable.bookrec_segbg,
		0,
		0,
		0, /* 60*/
	};

	/**
	 * Skin file base names per id, where an empty string marks an id with no file of its own. Ids
	 * 8, 14, 29, 30, 32, 33, 34 and 56 are all empty here, because getDrawable2 builds them from
	 * fixed file names.
	 */
	private static final String[] skinNames = {

		"titlebg",
		"clientbg",
		"bottomtabbg",
		"bookshelf_bg",
		"mode_list_v2",
		"mode_grid_v2",
		"def_thumb",
		"def_thumb",
		"",
		"",
		"",
		"toolbar_down",
		"",
		"cover_conner",
		"",
		"cove_name_bg",
		"",
		"divider",
		"menu_more",
		"text_ind_bg",
		"text_ind_focused",
		"bookthumb_bg",
		"clientedge_left",
		"clientedge_right",
		"bookshelf_leftedge",
		"bookshelf_rightedge",
		"cover_noconner",
		"cove_name_bg_hori",
		"vertical_toolbarbg",
		"",
		"",
		"cover_conner_2",
		"",
		"",
		"",
		"toolbar_back",
		"toolbar_tool",
		"toolbar_apprec",
		"",
		"toolbar_down_v2",
		"toolbar_searchbook",
		"toolbar_bookshelf",
		"toolbar_modifyorder",
		"toolbar_newbookshelf",
		"toolbar_newfolder",
		"toolbar_deleteall",
		"toolbar_scan",
		"toolbar_backward",
		"toolbar_batchdown",
		"toolbar_help",
		"toolbar_refresh",
		"toolbar_unzip",
		"toolbar_edit",
		"toolbar_viewhistory",
		"",
		"sidebar_itembg",
		"",
		"bookrec_segbg",
		"bar_bookshelf_grid",
		"bar_yueduquan",
		"bar_vane",
	};

	/**
	 * Same layout as skinNames, with x_ names in some slots. The x_ prefix changes the density
	 * chosen for the escaped skin name in getBitmap and the nine-patch flag in getDrawable2.
	 */
	private static final String[] xSkinNames = {

		"x_titlebg",
		"x_clientbg",
		"x_bottomtabbg",
		"x_bookshelf_bg",
		"mode_list_v2",
		"mode_grid_v2",
		"def_thumb",
		"def_thumb",
		"",
		"",
		"",
		"toolbar_down",
		"",
		"x_cover_conner",
		"",
		"cove_name_bg",
		"",
		"divider",
		"x_menu_more",
		"text_ind_bg",
		"text_ind_focused",
		"bookthumb_bg",
		"clientedge_left",
		"clientedge_right",
		"x_bookshelf_leftedge",
		"x_bookshelf_rightedge",
		"x_cover_noconner",
		"cove_name_bg_hori",
		"vertical_toolbarbg",
		"",
		"",
		"x_cover_conner_2",
		"",
		"",
		"",
		"toolbar_back",
		"toolbar_tool",
		"toolbar_apprec",
		"",
		"toolbar_down_v2",
		"toolbar_searchbook",
		"toolbar_bookshelf",
		"toolbar_modifyorder",
		"toolbar_newbookshelf",
		"toolbar_newfolder",
		"toolbar_deleteall",
		"toolbar_scan",
		"toolbar_backward",
		"toolbar_batchdown",
		"toolbar_help",
		"toolbar_refresh",
		"toolbar_unzip",
		"toolbar_edit",
		"toolbar_viewhistory",
		"",
		"sidebar_itembg",
		"",
		"bookrec_segbg",
		"bar_bookshelf_grid",
		"bar_yueduquan",
		"bar_vane",
	};

	private static ThemeResources instance;
	/**
	 * Only the value 1 is treated specially, as the higher-density case in getBitmap and
	 * getDrawable2.
	 */
	private int densityKind = 0;

	private static String resourceRoot;
	private String[] resourceNames = null;
	public String skinName;
	public static int currentTheme;
	public int primaryColor;
	public int secondaryColor;

	/**
	 * Eleven colours filled only for the reservename skin, in the index order set in
	 * loadThemeDrawables.
	 */
	public int[] palette = new int[11];

	public Bitmap defaultThumb; /* 默认封面 */

	public Animation showAnimation;
	public Animation hideAnimation;

	/**
	 * Values are SoftReferences, so the garbage collector may clear them under memory pressure; a
	 * cleared entry is removed on lookup and the value is reloaded.
	 */
	private HashMap drawableCache = new HashMap();
	private HashMap bitmapCache = new HashMap();

	public static ThemeResources getInstance() {
		return instance;
	}

	/**
	 * Builds the instance only once, and every call returns 0. skinName has to be set before
	 * loadThemeDrawables, which compares it directly and through getDrawable2.
	 */
	public static int initialize() {
		if (instance == null) {
			instance = new ThemeResources();
			instance.loadAnimations();
			instance.skinName = "reservename";
			instance.loadThemeDrawables();
		}

		return 0;
	}

	/**
	 * A later initialize rebuilds the theme, but the static host slots were already cleared, so
	 * host drawables must be set again before it.
	 */
	public static void destroy() {
		instance = null;
	}

	private void loadAnimations() {
		defaultThumb = UiUtils.decodeSampledResource(PluginManager.getInstance().getResources2(), R.drawable.def_thumb,
				-1, -1);
		showAnimation = AnimationUtils.loadAnimation(PluginManager.getInstance().getInitContext(), R.anim.translate_alpha_in_fromup_anim);
		hideAnimation = AnimationUtils.loadAnimation(PluginManager.getInstance().getInitContext(), R.anim.translate_alpha_in_frombottom_anim);
	}

	/**
	 * Each fixed slot takes the host drawable when one was set, or else the skin drawable loaded
	 * with caching off, and the static slot is cleared afterwards. The client background goes
	 * through getBitmap and is tiled, because getDrawable2(1) would just return clientDrawable,
	 * which is still unset here.
	 */
	private void loadThemeDrawables() {
		if (clientBg == null) {
			Bitmap bitmap = getBitmap(1, false);

			clientDrawable = new TiledBitmapDrawable(PluginManager.getInstance().getResources2(), bitmap, true);
		} else {
			clientDrawable = clientBg;
		}
		clientBg = null;


		// titleDrawable is still null at this call, so getDrawable2(0) skips the slot shortcut and
		// does a real skin lookup; the same holds for the slots below.
		titleDrawable = titleBg == null ?
		                getDrawable2(0, false) :
		                titleBg;
		titleBg = null;

		bottomTabDrawable = bottomTabBg == null ?
				getDrawable2(2, false) : bottomTabBg;
		bottomTabBg = null;

		bookshelfBgDrawable = bookshelfBg == null ?
				getDrawable2(3, false) : bookshelfBg;
		bookshelfBg = null;

		bookshelfLeftEdgeDrawable = bookshelfLeftEdge == null ?
				getDrawable2(24, false) : bookshelfLeftEdge;
		bookshelfLeftEdge = null;

		bookshelfRightEdgeDrawable = bookshelfRightEdge == null ?
				getDrawable2(25, false) : bookshelfRightEdge;
		bookshelfRightEdge = null;


		primaryColor = PluginManager.getInstance().getResources2().getColor(R.color.grid_tiptext_color);
		secondaryColor = PluginManager.getInstance().getResources2().getColor(R.color.ToolbarTextColor);
		// Other skins leave palette unchanged.
		if (skinName.equalsIgnoreCase("reservename")) {
			Resources resources = PluginManager.getInstance().getResources2();
			palette[0] = resources.getColor(R.color.TitleColor);
			palette[1] = resources.getColor(R.color.ButtonColor);
			palette[2] = resources.getColor(R.color.listitem_text_color);
			palette[3] = resources.getColor(R.color.listitem_subtext_color);
			palette[4] = resources.getColor(R.color.listitem_focus_color_v2);
			palette[5] = resources.getColor(R.color.tabcolor);
			palette[6] = resources.getColor(R.color.bookname_color);
			palette[7] = resources.getColor(R.color.toolbar_parentcolor);
			palette[8] = resources.getColor(R.color.toolbar_childcolor);
			palette[9] = resources.getColor(R.color.bookpercent_color);
			palette[10] = resources.getColor(R.color.linktext_color);
		}
	}

	public Drawable clientDrawable;

	public Drawable titleDrawable;
	public Drawable bottomTabDrawable;

	public Drawable bookshelfBgDrawable;

	public Drawable bookshelfLeftEdgeDrawable;
	public Drawable bookshelfRightEdgeDrawable;


	/**
	 * Ids 1, 0, 2, 3, 24 and 25 are served from the resolved slots first, and id 1 returns
	 * clientDrawable even when it is null. Any other id is looked up in the cache, then built for
	 * the current skin and cached. Passing cached[0] as false skips both the cache read and the
	 * cache write.
	 */
	public Drawable getDrawable2(int id, boolean... cached) {

		if (id == 1) {
			return clientDrawable;
		} else  if (id == 0 && titleDrawable != null) {
			return titleDrawable;
		} else if (id == 2 && bottomTabDrawable != null) {
			return bottomTabDrawable;
		} else if (id == 3 && bookshelfBgDrawable != null) {
			return bookshelfBgDrawable;
		} else if (id == 24 && bookshelfLeftEdgeDrawable != null) {
			return bookshelfLeftEdgeDrawable;
		} else if (id == 25 && bookshelfRightEdgeDrawable != null) {
			return bookshelfRightEdgeDrawable;
		}

		// The default here is to use the cache, unlike getBitmap, where no argument means no
		// cache.
		boolean read_from_cache = cached.length <= 0 ? true : cached[0];

		String key = String.valueOf(id);

		if (read_from_cache && drawableCache.containsKey(key)) {
			SoftReference ref = (SoftReference) drawableCache.get(key);
			Drawable drawable = (Drawable) ref.get();
			if (drawable != null) {
				return drawable;
			} else {
				drawableCache.remove(key);
			}
		}

		Drawable result = null;
		Resources res = PluginManager.getInstance().getResources2();
		// A table entry of 0 makes getDrawable throw a not-found exception, which is swallowed and
		// leaves null.
		if (skinName.equalsIgnoreCase("reservename")) {
			try {
				result = res.getDrawable(drawableIds[id]);
			} catch (Exception e) {}
		} else {
			// Ids 8, 29, 14, 30, 32, 56, 33 and 34 are state lists built from fixed nine-patch
			// files; a state list uses the first added entry whose states match. Id 8 shows
			// active_round_whitebg when pressed and tab_selected when selected but not pressed.
			if (id == 8) {
				Drawable drawable1 = NinePatchLoader.loadNinePatch(res,
						resourceRoot + skinName + "/" + "active_round_whitebg",
						densityKind, true);
				if (drawable1 != null) {
					StateListDrawable stateListDrawable = new StateListDrawable();
					result = stateListDrawable;
					stateListDrawable.addState(new int[]{
							android.R.attr.state_pressed }, drawable1);
					Drawable drawable2 = NinePatchLoader.loadNinePatch(res,
							resourceRoot + skinName + "/" + "tab_selected", densityKind,
							true);
					stateListDrawable.addState(new int[]{
							-android.R.attr.state_pressed,
							android.R.attr.state_selected }, drawable2);
				} else {
					try {
						result = res.getDrawable(drawableIds[id]);
					} catch (Exception e) {}
				}
			} else if (id == 29) {
				Drawable drawable1 = NinePatchLoader.loadNinePatch(res,
						resourceRoot + skinName + "/" + "toolbar_groupbg",
						densityKind, true);
				if (drawable1 != null) {
					StateListDrawable stateListDrawable = new StateListDrawable();
					result = stateListDrawable;
					stateListDrawable.addState(new int[]{
							-android.R.attr.state_pressed }, drawable1);
					Drawable drawable2 = NinePatchLoader.loadNinePatch(res,
							resourceRoot + skinName + "/" + "toolbar_group_press", densityKind,
							true);
					stateListDrawable.addState(new int[]{
							android.R.attr.state_pressed }, drawable2);
				} else {
					try {
						result = res.getDrawable(drawableIds[id]);
					} catch (Exception e) {}
				}
			} else if (id == 14) {
				// Id 14 tries toolbar_groupbg2 first, then the same groupbg/press pair as id 29,
				// and only then the packaged resource.
				Drawable drawable1 = NinePatchLoader.loadNinePatch(res,
						resourceRoot + skinName + "/" + "toolbar_groupbg2",
						densityKind, true);
				if (drawable1 != null) {
					StateListDrawable stateListDrawable = new StateListDrawable();
					result = stateListDrawable;
					stateListDrawable.addState(new int[]{
							-android.R.attr.state_pressed }, drawable1);
					Drawable drawable2 = NinePatchLoader.loadNinePatch(res,
							resourceRoot + skinName + "/" + "toolbar_group_press", densityKind,
							true);
					stateListDrawable.addState(new int[]{
							android.R.attr.state_pressed }, drawable2);
				} else {
					Drawable drawable2 = NinePatchLoader.loadNinePatch(res,
							resourceRoot + skinName + "/" + "toolbar_groupbg",
							densityKind, true);
					if (drawable2 != null) {
						StateListDrawable stateListDrawable = new StateListDrawable();
						result = stateListDrawable;

						stateListDrawable.addState(new int[]{
								-android.R.attr.state_pressed }, drawable2);

						Drawable drawable3 = NinePatchLoader.loadNinePatch(res,
								resourceRoot + skinName + "/" + "toolbar_group_press",
								densityKind, true);
						stateListDrawable.addState(new int[]{
								android.R.attr.state_pressed }, drawable3);
					} else {
						try {
							result = res.getDrawable(drawableIds[id]);
						} catch (Exception e) {}
					}
				}
			} else if (id == 30) {
				Drawable drawable1 = NinePatchLoader.loadNinePatch(res,
						resourceRoot + skinName + "/" + "toolbar_childbg",
						densityKind, true);
				if (drawable1 != null) {
					StateListDrawable stateListDrawable = new StateListDrawable();
					result = stateListDrawable;
					stateListDrawable.addState(new int[]{
							-android.R.attr.state_pressed }, drawable1);
					Drawable drawable2 = NinePatchLoader.loadNinePatch(res,
							resourceRoot + skinName + "/" + "toolbar_child_press", densityKind,
							true);
					stateListDrawable.addState(new int[]{
							android.R.attr.state_pressed }, drawable2);
				} else {
					try {
						result = res.getDrawable(drawableIds[id]);
					} catch (Exception e) {}
				}
			} else if (id == 32) {
				// Ids 32, 33 and 34 add only a pressed state, so in any other state the list draws
				// nothing.
				Drawable drawable1 = NinePatchLoader.loadNinePatch(res,
						resourceRoot + skinName + "/" + "listpressed",
						densityKind, true);
				if (drawable1 != null) {
					StateListDrawable stateListDrawable = new StateListDrawable();
					result = stateListDrawable;
					stateListDrawable.addState(new int[]{
							android.R.attr.state_pressed }, drawable1);
				} else {
					try {
						result = res.getDrawable(drawableIds[id]);
					} catch (Exception e) {}
				}
			} else if (id == 56) {
				Drawable drawable1 = NinePatchLoader.loadNinePatch(res,
						resourceRoot + skinName + "/" + "listpressed",
						densityKind, true);
				if (drawable1 != null) {
					StateListDrawable stateListDrawable = new StateListDrawable();
					result = stateListDrawable;
					// Unpressed rows get a fixed colour fill instead of a file, and pressed rows
					// get the listpressed nine-patch.
					stateListDrawable.addState(new int[]{
							-android.R.attr.state_pressed }, new ColorDrawable(
							0x1A6C7B91));
					stateListDrawable.addState(new int[]{
							android.R.attr.state_pressed }, drawable1);
				} else {
					try {
						result = res.getDrawable(drawableIds[id]);
					} catch (Exception e) {}
				}
			} else if (id == 33) {
				Drawable drawable1 = NinePatchLoader.loadNinePatch(res,
						resourceRoot + skinName + "/" + "toolbar_round_left_press",
						densityKind, true);
				if (drawable1 != null) {
					StateListDrawable stateListDrawable = new StateListDrawable();
					result = stateListDrawable;
					stateListDrawable.addState(new int[]{android.R.attr.state_pressed }, drawable1);
				} else {
					try {
						result = res.getDrawable(drawableIds[id]);
					} catch (Exception e) {}
				}
			} else if (id == 34) {
				Drawable drawable1 = NinePatchLoader.loadNinePatch(res,
						resourceRoot + skinName + "/" + "toolbar_round_right_press",
						densityKind, true);
				if (drawable1 != null) {
					StateListDrawable stateListDrawable = new StateListDrawable();
					result = stateListDrawable;
					stateListDrawable.addState(new int[]{android.R.attr.state_pressed }, drawable1);
				} else {
					try {
						result = res.getDrawable(drawableIds[id]);
					} catch (Exception e) {}
				}
			} else {
				// hdpi is true only for the escaped skin name with densityKind 1 and a name
				// without the x_ prefix. It then passes false as loadNinePatch's last argument,
				// where every other call passes true.
				boolean hdpi = (skinName.equalsIgnoreCase("\u591c\u95f4\u6a21\u5f0f") &&
						densityKind == 1 && !resourceNames[id].startsWith("x_"));

				result = NinePatchLoader.loadNinePatch(res,
						resourceRoot + skinName + "/" + resourceNames[id],
						densityKind, hdpi ? false : true);
				// Id 26 gets no fallback beyond its skin file. Id 27 retries with the name for id
				// 15, and id is reassigned so the packaged fallback below also uses index 15,
				// while the cache key stays "27".
				if (result == null && id != 26) {
					if (id == 27) {
						id = 15;
						result = NinePatchLoader.loadNinePatch(res,
								resourceRoot + skinName + "/" + resourceNames[15],
								densityKind, hdpi ? false : true);
					} else {
						// Ids 35 to 53, 4 and 5 fall back only through loadResourceDrawable, and
						// the check below keeps them from a second attempt.
						if ((id >= 35 && id < 54) ||
								id == 4/*mode_list_v2*/ || id == 5/*mode_grid_v2*/) {
							try {
								result = loadResourceDrawable(res, drawableIds[id]);
							} catch (Exception e) {}
						} else if (id >= 58 && id <= 60
								&& skinName.equalsIgnoreCase("\u591c\u95f4\u6a21\u5f0f")) {
							// 夜间模式取紧随其后的资源 id
							try {
								result = res.getDrawable(drawableIds[id] + 1);
							} catch (Exception e) {}
						}
					}
					// 上面只从资源加载的 id 失败时不再重试
					if (result == null && !((id >= 35 && id < 54) || id == 4 || id == 5)) {
						try {
							result = res.getDrawable(drawableIds[id]);
						} catch (Exception e) {}
					}
				}
			}
		}

		// Keeping cached[0] == false loads out of the cache means one-off loads, such as those in
		// loadThemeDrawables, are not stored.
		if (read_from_cache && result != null) {
			drawableCache.put(key, new SoftReference(result));
		}

		return result;
	}

	/**
	 * Unlike getDrawable2, the cache is used only when cached[0] is true. Ids 3, 24 and 25 return
	 * the bitmap of a resolved BitmapDrawable slot directly. Otherwise the bitmap is decoded from
	 * packaged resources for reservename, or else from the skin folder as .png, then .jpg, then
	 * the packaged resource.
	 */
	public Bitmap getBitmap(int id, boolean... cached) {
		boolean read_from_cache = cached.length <= 0 ? false : cached[0];

		// 书架背景和左右边框 (宿主经 PluginUtil.setBookshelfBg/LeftEdge/RightEdge 设置的) 按位图画在书架上
		Drawable shelfDrawable = id == 3 ? bookshelfBgDrawable : id == 24 ? bookshelfLeftEdgeDrawable : id == 25 ? bookshelfRightEdgeDrawable : null;
		if (shelfDrawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) shelfDrawable).getBitmap();
		}

		String key = String.valueOf(id);

		if (read_from_cache && bitmapCache.containsKey(key)) {
			SoftReference ref = (SoftReference) bitmapCache.get(key);
			Bitmap bitmap = (Bitmap) ref.get();
			if (bitmap != null) {
				return bitmap;
			} else {
				bitmapCache.remove(key);
			}
		}

		Bitmap result = null;
		Resources resources = PluginManager.getInstance().getResources2();
		if (skinName.equalsIgnoreCase("reservename")) {
			// A table entry of 0 leaves the result null.
			if (drawableIds[id] != 0) {
				result = UiUtils.decodeSampledResource(resources, drawableIds[id],
					-1, -1);
			}
		} else {
			// inDensity declares the density the file was drawn for and inTargetDensity is the
			// screen's, so the decoder scales by their ratio. For example, an XHIGH file (320) on
			// a 240 dpi screen comes out at three quarters of its pixel size.
			BitmapFactory.Options options = new BitmapFactory.Options();
			// densityKind 1 means XHIGH files, except for the escaped skin name, where only x_
			// names are XHIGH and the rest HIGH; any other densityKind uses HIGH.
			if (densityKind == 1) {
				if (skinName.equalsIgnoreCase("\u591c\u95f4\u6a21\u5f0f")) {
					if (resourceNames[id].startsWith("x_")) {
						options.inDensity = DisplayMetrics.DENSITY_XHIGH;
					} else {
						options.inDensity = DisplayMetrics.DENSITY_HIGH;
					}
				} else {
					options.inDensity = DisplayMetrics.DENSITY_XHIGH;
				}
			} else {
				options.inDensity = DisplayMetrics.DENSITY_HIGH;
			}
			options.inTargetDensity = resources.getDisplayMetrics().densityDpi;

			String path = resourceRoot + skinName + "/" + resourceNames[id];
			result = UiUtils.decodeFileWithRetry(path + ".png", options);
			if (result == null) {
				result = UiUtils.decodeFileWithRetry(path + ".jpg", options);
			}
			// Ids 24 and 25 never use the packaged fallback here, so a skin without shelf edge
			// files yields null for them.
			if (id != 24 && id != 25 && result == null && drawableIds[id] != 0) {
				result = UiUtils.decodeResourceWithRetry(resources, drawableIds[id],
					options);
			}
		}

		if (read_from_cache && result != null) {
			bitmapCache.put(key, new SoftReference(result));
		}

		return result;
	}

}
