/*
 * Turns string settings kept in PrefStore into static fields that the rest of the app reads
 * directly. loadRemoteConfig re-reads its keys on each call. Scalar keys are parsed from text and
 * reset to fixed defaults when absent or empty. JSON lists replace the previous value only when
 * they parse, and otherwise keep the old value or fall back to a built-in list.
 * pickWeightedChannel draws a label from channelList, so it depends on loadRemoteConfig having
 * filled that list first. loadCmccParams merges a JSON file in app storage, a newer copy in
 * PrefStore and bundled assets into line and key arrays, and writes the merged JSON back when
 * anything was defaulted or upgraded.
 */
package com.ixlara.book.config;

import android.content.Context;

import com.ixlara.book.background.PrefStore;
import com.ixlara.book.utils.PluginManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {

	// 公告栏信息
	public static NoticeConfig noticeConfig = new NoticeConfig();
	public static String placeholder = "";
	public static String appTag = "imread", extraLabel = "";

	public static String fakeUnicomNumber = "";
	// 更新相关参数
	public static int updateCountPerDay = 2;
	// 是否显示 type 为 3 的推荐项
	public static boolean includeType3 = false;

	/**
	 * recommendList holds one HashMap per kept entry with keys type, name, desc, url and stick;
	 * prefixList starts with the single entry added in the static block below.
	 */
	public static List recommendList, prefixList = new ArrayList();

	static {
		prefixList.add("91");
	}
	/**
	 * Each NamedValue carries a channel id in label and its selection weight in id, as filled by
	 * loadRemoteConfig and summed by pickWeightedChannel.
	 */
	public static List<NamedValue> channelList;
	public static List<String> bookstoreTitles, bookvaneTitles;

	public static String qqNumber, onlineQqNumber, onlineTelNumber;

	/**
	 * batchDownDelay has no initializer and holds 0 until loadRemoteConfig sets it, to 500 when no
	 * value is stored.
	 */
	public static int batchDownDelay, batchDownTipCount = 10, batchDownCharpterCount = 2,
			batchDownCharpterCountTmp = 20;

	public static boolean enabledFlag;
	public static int limitFreePageCount = 10000;
	public static String unicomSmsNumber, cmccSmsNumber, cnetSmsNumber;
	public static boolean bgBatchDownPayTip = true;
	public static boolean noCmccSmsRegEnable;
	public static boolean downSmallCover = true;

	/**
	 * 运行时状态
	 */
	public static class AppConfig {
		// 书架内容在后台变化且当时没有书架界面接收时置位, 下次拉开横幅时重新载入书架
		public static boolean pendingRefresh = false;
	}

	public static String noticeMessage;
	public static JSONArray recAppArray;

	/**
	 * Both stay 0 until loadRemoteConfig runs, which then defaults them to 8 and 0.
	 */
	public static int forceBooksNumber, bannerShowIndex;

	public static int checkBookUpdateInterval = 60;
	// 开启/关闭 联网搜索
	public static boolean enableOpenSearch = true;
	public static boolean enabledByDefault = true;
	// cmcc_params.json 中的参数
	public static String[] prepareRegisterLines = null, registerPostKeys = null, refreshVcodePostKeys = null,
			monthPayOrderLines = null, monthPayOrderResults = null;
	// 中国移动包月兑换码
	public static JSONObject cmccExchange;

	/**
	 * The Context argument is not read here. Numeric keys must hold decimal integers:
	 * Integer.parseInt throws NumberFormatException on anything else, nothing in this method
	 * catches it, and the settings after that key are then left unread for this call.
	 */
	public static void loadRemoteConfig(Context cxt, int saveTag) {

		// The plain message falls back to a fixed text when absent, and when saveTag is 0 it also
		// becomes the banner's secondary title.
		String msg = PrefStore.getString("msg");
		if (msg == null || msg.length() <= 0) {

			msg = "精品原创频道上线，高品质在线阅读体验";
		}
		noticeMessage = msg;

		String primeMsg = null;
		JSONObject jsonObj;

		String tmp = null;

		// The noticeConfig is parsed only when saveTag is 0. msgtype, msg and url are required, so if
		// one is missing the fields set before it keep their new values and the rest keep their
		// old ones.
		if (saveTag == 0) {

			primeMsg = PrefStore.getString("json_primemsg");
			if (primeMsg != null && primeMsg.length() > 0) {
				try {

					jsonObj = new JSONObject(primeMsg);
					noticeConfig.msgType = jsonObj.getInt("msgtype");
					noticeConfig.msgText = jsonObj.getString("msg");
					noticeConfig.msgUrl = jsonObj.getString("url");
					noticeConfig.msgTitle = jsonObj.optString("title", "公告栏");
					noticeConfig.bookstoreTab = jsonObj.optInt("bookstore", 1); // 默认值显示第一个推荐
					noticeConfig.msgType2 = jsonObj.optInt("msgtype_2", 5);
					noticeConfig.title2 = jsonObj.optString("title_2", "换换皮肤 换种心情");
					noticeConfig.url2 = jsonObj.optString("url_2", "com.ixlara.book.activityComm.ExtraReader");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// altMode depends only on whether the stored string is empty, so a non-empty but
			// unparsable value leaves altMode false while the notice fields keep their earlier
			// values.
			noticeConfig.altMode = primeMsg == null || primeMsg.length() <= 0;
			noticeConfig.secondaryTitle = noticeMessage;
		}
		// Each scalar setting below follows one pattern: a non-empty stored string is parsed,
		// otherwise the field is reset to its default, so removing a key restores the default on
		// the next reload.
		tmp = PrefStore.getString("batchdowncharptercount");
		if (tmp != null && tmp.length() > 0) {
			batchDownCharpterCount = Integer.parseInt(tmp);
		} else {
			batchDownCharpterCount = 2;
		}

		tmp = PrefStore.getString("batchdowncharptercount_tmp");
		if (tmp != null && tmp.length() > 0) {
			batchDownCharpterCountTmp = Integer.parseInt(tmp);
		} else {
			batchDownCharpterCountTmp = 20;
		}

		tmp = PrefStore.getString("batchdowntipcount");
		if (tmp != null && tmp.length() > 0) {
			batchDownTipCount = Integer.parseInt(tmp);
		} else {
			batchDownTipCount = 10;
		}

		tmp = PrefStore.getString("limit_freepage_count");
		if (tmp != null && tmp.length() > 0) {
			limitFreePageCount = Integer.parseInt(tmp);
		} else {
			limitFreePageCount = 10000;
		}

		tmp = PrefStore.getString("qq");
		if (tmp != null && tmp.length() > 0) {
			qqNumber = tmp;
		} else {
			qqNumber = "10000000";
		}

		tmp = PrefStore.getString("onlineqq");
		if (tmp != null && tmp.length() > 0) {
			onlineQqNumber = tmp;
		} else {
			onlineQqNumber = "20000000";
		}

		tmp = PrefStore.getString("onlinetel");
		if (tmp != null && tmp.length() > 0) {
			onlineTelNumber = tmp;
		} else {
			onlineTelNumber = "000-00000000";
		}

		tmp = PrefStore.getString("readrecjsonstr_sdk");
		if (tmp == null || tmp.length() <= 0) {
			tmp = "[" + "{\"type\":2, \"name\":\"为我推荐\", \"desc\":\"下应用，赚积分，看书不求人\", \"url\":\"com.ixlara.book.activityComm.RecommendForMe\"},"
					+ "{\"type\":2, \"name\":\"今日限免\", \"desc\":\"下应用，赚积分，看书不求人\", \"url\":\"com.ixlara.book.activityComm.Cmcc_BsDiscount\"}" + "]";
		}

		try {
			JSONArray tmpArr = new JSONArray(tmp);
			int count = tmpArr.length();
			// An empty array leaves recommendList as it was before this call, which is null on
			// first load.
			if (count > 0) {
				recommendList = new ArrayList(count);
				for (int i = 0; i < count; i++) {
					jsonObj = tmpArr.getJSONObject(i);

					// type, name and url are required: a missing one raises JSONException, and the
					// catch below discards the whole list, not just that entry.
					int type = jsonObj.getInt("type");
					// Type 3 entries are dropped unless includeType3 is set before this call, so
					// positions in recommendList need not match those in the stored array.
					if (type == 3 && !includeType3) {

						continue;
					}

					Map map = new HashMap();

					map.put("type", type);

					map.put("name", jsonObj.getString("name"));
					map.put("desc", jsonObj.optString("desc"));

					map.put("url", jsonObj.getString("url"));
					// An absent stick becomes 0 and an absent desc becomes an empty string.
					map.put("stick", jsonObj.optInt("stick"));

					recommendList.add(map);
				}
			}
		} catch (JSONException e) {

			recommendList = null;
		}

		// 读取服务器渠道信息
		tmp = PrefStore.getString("channelinfo");
		// Each reload with channel info that parses replaces the list kept from an earlier call.
		if (tmp != null && tmp.length() > 0) {
			try {
				JSONArray tmpArr = new JSONArray(tmp);
				// The old list is dropped only after the array itself parses; if an element then
				// fails, the entries added so far are kept.
				channelList = null;
				int count = tmpArr.length();
				for (int i = 0; i < count; i++) {
					jsonObj = tmpArr.getJSONObject(i);
					NamedValue namedValue = new NamedValue();
					// A missing channelid or weight falls back to the first default label or a
					// weight of 30.
					namedValue.label = jsonObj.optString("channelid", "M3540015");
					namedValue.id = jsonObj.optInt("weight", 30);

					if (channelList == null) {
						channelList = new ArrayList<NamedValue>(count);
					}

					channelList.add(namedValue);
				}
			} catch (Exception e) {
			}
		}

		// 默认渠道
		if (channelList == null || channelList.size() <= 0) {
			// Used when nothing was stored or every stored array was empty. With weights 100, 0
			// and 0, pickWeightedChannel draws from 0 to 99, the running total reaches 100 at the
			// first entry, and so it always returns M3540015.
			channelList = new ArrayList<NamedValue>();

			NamedValue namedvalue;
			namedvalue = new NamedValue();
			namedvalue.label = "M3540015";
			namedvalue.id = 100;
			channelList.add(namedvalue);

			namedvalue = new NamedValue();
			namedvalue.label = "M3540011";
			namedvalue.id = 0;
			channelList.add(namedvalue);

			namedvalue = new NamedValue();
			namedvalue.label = "M3570022";
			namedvalue.id = 0;
			channelList.add(namedvalue);

		}

		// 书城推荐
		tmp = PrefStore.getString("bookstoretitle");
		// As with channels, each reload with titles that parse replaces the list kept from an
		// earlier call, and a parse error keeps the items added before it.
		if (tmp != null && tmp.length() > 0) {

			try {
				JSONArray tmpArr = new JSONArray(tmp);
				bookstoreTitles = null;
				int count = tmpArr.length();
				for (int i = 0; i < count; i++) {
					tmp = tmpArr.getString(i);

					if (bookstoreTitles == null) {
						bookstoreTitles = new ArrayList<String>();
					}

					bookstoreTitles.add(tmp);
				}
			} catch (Exception e) {
			}
		}
		// Three fixed titles are used when nothing parsed into at least one title.
		if (bookstoreTitles == null || bookstoreTitles.size() <= 0) {
			bookstoreTitles = new ArrayList();

			String namedvalue;

			namedvalue = "书友互助　兴趣阅读";
			bookstoreTitles.add(namedvalue);

			namedvalue = "做任务 赚积分 免费看好书";
			bookstoreTitles.add(namedvalue);

			namedvalue = "写书评 勤分享 做阅读达人";
			bookstoreTitles.add(namedvalue);
		}

		// 书房推荐
		tmp = PrefStore.getString("bookvanetitle");
		// Parsed exactly like bookstoretitle above, with its own three fallback titles.
		if (tmp != null && tmp.length() > 0) {

			try {
				JSONArray tmpArr = new JSONArray(tmp);
				bookvaneTitles = null;
				int count = tmpArr.length();
				for (int i = 0; i < count; i++) {
					tmp = tmpArr.getString(i);

					if (bookvaneTitles == null) {
						bookvaneTitles = new ArrayList<String>();
					}

					bookvaneTitles.add(tmp);
				}
			} catch (Exception e) {
			}
		}
		if (bookvaneTitles == null || bookvaneTitles.size() <= 0) {
			bookvaneTitles = new ArrayList();

			String namedvalue;

			namedvalue = "阅读风向　把握流行";
			bookvaneTitles.add(namedvalue);

			namedvalue = "做任务 赚积分 免费看好书";
			bookvaneTitles.add(namedvalue);

			namedvalue = "全网精品 尽在阅读风向标";
			bookvaneTitles.add(namedvalue);
		}

		tmp = PrefStore.getString("json_recapp");
		if (tmp != null && tmp.length() > 0) {
			try {
				// A parse failure keeps the previous array, which is null until one value parses.
				recAppArray = new JSONArray(tmp);
			} catch (Exception e) {
			}
		}

		tmp = PrefStore.getString("primemsg_internal");
		if (tmp != null && tmp.length() > 0) {
			// This writes the static interval shared by every NoticeConfig instance, not a field
			// of noticeConfig.
			NoticeConfig.primeMsgInternal = Integer.parseInt(tmp);
		} else {
			NoticeConfig.primeMsgInternal = 30;
		}

		tmp = PrefStore.getString("batchdowndelay");
		if (tmp != null && tmp.length() > 0) {
			batchDownDelay = Integer.parseInt(tmp);
		} else {
			batchDownDelay = 500;
		}

		tmp = PrefStore.getString("unicsmsnumber");
		if (tmp != null && tmp.length() > 0) {
			unicomSmsNumber = tmp;
		} else {
			unicomSmsNumber = "106554814018";
		}

		tmp = PrefStore.getString("cmccsmsnumber");
		if (tmp != null && tmp.length() > 0) {
			cmccSmsNumber = tmp;
		} else {
			cmccSmsNumber = "106580808";
		}

		tmp = PrefStore.getString("cnetsmsnumber");
		if (tmp != null && tmp.length() > 0) {
			cnetSmsNumber = tmp;
		} else {
			cnetSmsNumber = "10690195808";
		}

		tmp = PrefStore.getString("bgbatchdownpaytip");
		if (tmp != null && tmp.length() > 0) {
			// Boolean.parseBoolean yields true only for "true" in any letter case, so any other
			// non-empty text turns the flag off.
			bgBatchDownPayTip = Boolean.parseBoolean(tmp);
		} else {
			bgBatchDownPayTip = true;
		}

		tmp = PrefStore.getString("nocmcc_smsreg_enable");
		if (tmp != null && tmp.length() > 0) {
			noCmccSmsRegEnable = Boolean.parseBoolean(tmp);
		} else {
			noCmccSmsRegEnable = false;
		}

		tmp = PrefStore.getString("downsmallcover");
		if (tmp != null && tmp.length() > 0) {
			downSmallCover = Boolean.parseBoolean(tmp);
		} else {
			downSmallCover = true;
		}

		tmp = PrefStore.getString("updatecountpday");
		if (tmp != null && tmp.length() > 0) {
			updateCountPerDay = Integer.parseInt(tmp);
		} else {
			updateCountPerDay = 2;
		}

		tmp = PrefStore.getString("forcebooksnumber");
		if (tmp != null && tmp.length() > 0) {
			forceBooksNumber = Integer.parseInt(tmp);
		} else {
			forceBooksNumber = 8;
		}

		tmp = PrefStore.getString("bannershowindex");
		if (tmp != null && tmp.length() > 0) {
			bannerShowIndex = Integer.parseInt(tmp);
		} else {
			bannerShowIndex = 0; // 默认为 0
		}

		tmp = PrefStore.getString("checkbookupdateinternal");
		if (tmp != null && tmp.length() > 0) {
			checkBookUpdateInterval = Integer.parseInt(tmp);
		} else {
			checkBookUpdateInterval = 60;
		}

		// 开启/关闭 联网搜索
		tmp = PrefStore.getString("enableopensearch");
		if (tmp != null && tmp.length() > 0) {
			enableOpenSearch = Boolean.parseBoolean(tmp);
		} else {
			enableOpenSearch = true;
		}

		tmp = PrefStore.getString("cmccexchange");
		if (tmp == null || tmp.length() <= 0) {
			// The fallback object has keys "5", "2" and "1", each mapping to an object with prestr
			// and smsto.
			tmp = "{\"5\": {" + "    		\"prestr\": \"QDDD\"," + "    		\"smsto\": \"10658080\"},"
				    + "\"2\": { " + "   		\"prestr\": \"QDDC\"," + "    	\"smsto\": \"10658080\"}," + "\"1\": { "
					+ "  		\"prestr\": \"QDDB\"," + "    	\"smsto\": \"10658080\"}}";
		}
		// 初始化 cmccexchange
		try {
			// On a parse failure cmccExchange keeps its previous value, which is null before the
			// first success.
			cmccExchange = new JSONObject(tmp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String registerSuccessText;

	// 权重概率分配渠道
	public static String pickWeightedChannel() {
		// This label is returned when channelList is null or the weights sum to 0 or less, because
		// iterator() or nextInt then throws and the catch falls through.
		String channelid = "M3540015";
		try {
			int sum = 0, tmpInt, i = 0;
			Iterator itr = channelList.iterator();
			NamedValue nv = null;
			while (itr.hasNext()) {
				sum += ((NamedValue) itr.next()).id;
			}

			tmpInt = new Random().nextInt(sum);
			for (itr = channelList.iterator(); itr.hasNext();) {
				nv = (NamedValue) itr.next();
				i += nv.id;
				// Cumulative weights pick the entry. For weights 30 and 70, the sum is 100 and
				// tmpInt falls in 0..99; the first entry wins when tmpInt is 0..30 (31 draws), and
				// the second wins for 31..99.
				if (tmpInt <= i) {
					return nv.label;
				}
			}
		} catch (Exception e) {
		}
		return channelid;
	}

	/**
	 * 读取 本地参数
	 */
	public static void loadCmccParams(Context cxt, int reloadTag) {
		// Holds the version stored in PrefStore under parser_ver; it stays 0 when that text is
		// empty or reads null.
		int cmccparser_ver = 0;

		// reloadTag 1 returns at once if the arrays are already loaded; 2 proceeds only when the
		// PrefStore version is newer than the file's; any other value loads only when nothing is
		// loaded yet.
		if (reloadTag == 1) {
			if (prepareRegisterLines != null) {
				return;
			}
		}

		// 1. 查看 版本记录更新情况
		String tmp = PrefStore.getString("parser_ver");
		if (tmp.length() > 0 && !tmp.equalsIgnoreCase("null")) {
			cmccparser_ver = Integer.parseInt(tmp);
		}

		JSONObject cmccParams;
		int oldver;
		String preParserCore = LocalBookData.readFileText(PluginManager.getInstance().getContext(), "cmcc_params.json");

		// A missing file yields an empty object with version 0, which the reset branch below then
		// handles; an unparsable file returns without loading anything.
		if (preParserCore != null) {
			try {
				cmccParams = new JSONObject(preParserCore);
			} catch (Exception e) {
				return;
			}
		} else {
			cmccParams = new JSONObject();
		}
		oldver = cmccParams.optInt("version", 0);

		if (reloadTag == 2) {
			// 版本更新
			if (cmccparser_ver <= oldver) {
				return;
			}
		} else if (prepareRegisterLines != null) {
			return;
		}

		try {
			// A file version under 20, a missing file included, discards the file content, and the
			// target version 20 guarantees the save step below runs.
			if (20 > oldver) {
				// 1.本地参数版本低于 20 时重置为默认值
				cmccParams = new JSONObject();
				cmccparser_ver = 20; // 更新到指定版本
			} else if (cmccparser_ver > oldver) {
				// 2.一般是更新
				try {
					// If this parse fails, cmccParams keeps the file content, yet the save below
					// still records the newer version number.
					cmccParams = new JSONObject(PrefStore.getString("parser_core"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			String prepareRegisterLines_str, registerinfo, monthpayorder_str, monthpayorderresult_tag;
			boolean useDefault = false;

			// 填充参数
			tmp = cmccParams.optString("prepareregister_key", null);
			if (tmp == null) {
				InputStream is = PluginManager.getInstance().getAssets2().open("prepareregister_tag.json");

				byte[] buffer = new byte[is.available()];
				while (is.read(buffer) != -1);

				is.close();
				tmp = new String(buffer);

				useDefault = true;
			}
			prepareRegisterLines_str = tmp;

			registerinfo = cmccParams.optString("registerinfo_key", null);
			if (registerinfo == null) {
				InputStream is = PluginManager.getInstance().getAssets2().open("registerinfo_tag.json");
				byte[] buffer = new byte[is.available()];
				while (is.read(buffer) != -1);

				is.close();
				registerinfo = new String(buffer);
				useDefault = true;
			}

			monthpayorder_str = cmccParams.optString("monthpayorder_key", null);
			if (monthpayorder_str == null) {
				monthpayorder_str = "orderurl\n" + "b:资费\n" + "b:href=\"\n" + "e:\"\n\n" + "end";
				useDefault = true;
			}

			monthpayorderresult_tag = cmccParams.optString("monthpayorderresult_tag", null);
			if (monthpayorderresult_tag == null) {
				monthpayorderresult_tag = "{" + "\"ordersuccess\": \"您已订购\"," + "\"chargetag\":\"书券充值\","
						+ "\"cancelordersuccess\":\"包月已成功取消\"}";
				useDefault = true;
			}

			// 3.使用了默认值或版本更新时保存参数
			if (useDefault || cmccparser_ver > oldver) {
				cmccParams.put("version", cmccparser_ver);
				cmccParams.put("prepareregister_key", prepareRegisterLines_str);
				cmccParams.put("registerinfo_key", registerinfo);
				cmccParams.put("monthpayorder_key", monthpayorder_str);
				cmccParams.put("monthpayorderresult_tag", monthpayorderresult_tag);
				// Once written, the next call reads these values from the file instead of
				// rebuilding defaults.
				LocalBookData.writeFileAtomically(PluginManager.getInstance().getContext(), "cmcc_params.json", cmccParams.toString());
			}

			// 4.重新载入参数
			prepareRegisterLines = prepareRegisterLines_str.split("\n");

			JSONObject jsonObj;
			JSONArray jsonArr;

			try {

				jsonObj = new JSONObject(registerinfo);
				registerSuccessText = jsonObj.optString("registersuccess_key", "注册成功");

				// register_post_key must hold at least 6 strings and refresh_vcode_post_key at
				// least 2. When one is short or missing, the catch swallows the error, leaving
				// unfilled slots null and any array not yet reached unchanged from before this
				// call.
				int len = 6;
				registerPostKeys = new String[len];

				jsonArr = jsonObj.getJSONArray("register_post_key");
				for (int i = 0; i < len; i++) {
					registerPostKeys[i] = jsonArr.getString(i);
				}

				len = 2;
				refreshVcodePostKeys = new String[len];
				jsonArr = jsonObj.getJSONArray("refresh_vcode_post_key");
				for (int i = 0; i < len; i++) {
					refreshVcodePostKeys[i] = jsonArr.getString(i);
				}

			} catch (Exception e) {

			}

			monthPayOrderLines = monthpayorder_str.split("\n");
			try {
				jsonObj = new JSONObject(monthpayorderresult_tag);
				// Index 0 is the order-success text, 1 the charge tag and 2 the cancel-success
				// text, each with its own fallback.
				monthPayOrderResults = new String[3];
				monthPayOrderResults[0] = jsonObj.optString("ordersuccess", "您已订购");
				monthPayOrderResults[1] = jsonObj.optString("chargetag", "书券充值");
				monthPayOrderResults[2] = jsonObj.optString("cancelordersuccess", "包月已成功取消");
			} catch (Exception e) {

			}

		} catch (Exception e) {

		}

	}

}
