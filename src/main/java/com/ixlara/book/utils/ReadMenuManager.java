/*
 * Keeps a reader's menu as two lists of PagePosition entries, a main group and a sub group, and
 * persists them as a JSON array in local preferences. Each entry stores an item id in offset, a
 * group id in page and a label in content. getItems fills the lists lazily, building defaults when
 * no cached value exists and parsing the cache otherwise. release writes the lists back and drops
 * the shared instance.
 */
package com.ixlara.book.utils;

import com.ixlara.book.R;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.config.PagePosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadMenuManager {
	public List mainItems;
	public List subItems; 
	
	public static ReadMenuManager instance;
	/**
	 * Preference key under which the JSON array of menu entries is stored.
	 */
	private final String cacheKey = "readmenu";
	/**
	 * Keys are item ids, the offset values of menu entries, mapped to drawable resources.
	 */
	private static Map iconResMap = new HashMap();
	
	static{
		iconResMap.put(0, R.drawable.readbar_full_bg);
		iconResMap.put(1, R.drawable.readbar_bookmark_bg);
		iconResMap.put(2, R.drawable.readbar_book_ui_bg);
		iconResMap.put(3, R.drawable.readbar_book_prefer_bg);
		iconResMap.put(4, R.drawable.readbar_book_link_bg);
		iconResMap.put(5, R.drawable.readbar_book_toc_bg);
		iconResMap.put(6, R.drawable.readbar_book_directory_bg);  
		iconResMap.put(7, R.drawable.readbar_book_auto_scroll_bg);
		iconResMap.put(8, R.drawable.readbar_book_night_bg);
		iconResMap.put(9, R.drawable.readbar_day_shine_bg);
	}
	public static int getIconRes(int iid){
		Integer ii = (Integer)iconResMap.get(iid);
		// Ids without a mapping, such as 10, yield 0 rather than a resource.
		return ii != null ? ii.intValue(): 0;
	}
    public static ReadMenuManager getInstance()
    {
        // Lazy creation with no synchronization.
        if(instance == null){
        	instance = new ReadMenuManager();
        }
        return instance;
    }
    
    public static void release(){
    	if(instance != null){
    		// Saving before clearing means the next getInstance starts with null lists and reloads
    		// from the cache.
    		instance.saveToCache();
    		instance = null;
    	}
    }
    private void saveToCache(){
    	// If getItems was never called, nothing is written, so an unused instance never overwrites
    	// the cache.
    	if(mainItems == null || subItems == null) return;
    	List items = new ArrayList();
    	items.addAll(mainItems);
    	items.addAll(subItems);
		try {
			JSONArray jsobarry = new JSONArray();
			Iterator it = items.iterator();
			while(it.hasNext()){
				PagePosition pos = (PagePosition)it.next();
				JSONObject job = new JSONObject();
				// Serialized keys iId and iGroupId come from offset and page; getItems reads them
				// back the same way.
				job.put("iId", pos.offset);
				job.put("iGroupId", pos.page);
				job.put("iName", pos.content);
				jsobarry.put(job);
			}
			LocalBookData.putPrefString(cacheKey, jsobarry.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public List getItems(int groupid){
    	List items = null;
    	if(mainItems != null){
    		// Any groupid other than 0 returns the sub group.
    		items = groupid == 0 ? mainItems : subItems;
    	}else{
    		String pref = LocalBookData.getPrefString(cacheKey, null);
    		if(pref == null){
    			/*
    			************************* item code table using offset (iid)
    			 *	全屏		0
				 	添加书签 	1
				 	
				 	风格 2
				 	偏好 3
				 	跳转 4
				 	目录书签 5
				 	视角 6 
				 	自动 7
				 	夜间 8
				 	亮度 9
    			 */
    			mainItems = new ArrayList();
    			mainItems.add(new PagePosition(0, 0, "全屏"));
    			mainItems.add(new PagePosition(0, 1, "添加书签"));
    			subItems = new ArrayList();
    			subItems.add(new PagePosition(1, 2, "风格"));
    			subItems.add(new PagePosition(1, 3, "偏好"));
    			
    			subItems.add(new PagePosition(1, 4, "跳转"));
    			subItems.add(new PagePosition(1, 5, "目录书签"));
    			subItems.add(new PagePosition(1, 6, "视角"));
    			subItems.add(new PagePosition(1, 7, "自动"));
    			
    			subItems.add(new PagePosition(1, 8, "夜间"));
    			subItems.add(new PagePosition(1, 9, "亮度"));
    			// Storing the defaults makes later loads take the parsing branch.
    			saveToCache();
    		}else{
    			mainItems = new ArrayList();
    			subItems = new ArrayList();
    			try {
					JSONArray jsobarray = new JSONArray(pref);
					for(int i=0;i<jsobarray.length();i++){
						JSONObject jsob = jsobarray.getJSONObject(i);
						PagePosition pos = new PagePosition();
						pos.offset = jsob.optInt("iId");
						pos.page = jsob.optInt("iGroupId");
						pos.content = jsob.optString("iName");
						// A missing iGroupId reads as 0 through optInt, so that entry joins the
						// main group.
						if(pos.page == 0){
							mainItems.add(pos);
						}else{
							subItems.add(pos);
						}
					}
				} catch (Exception e) {
					// The lists keep any entries parsed before the error and stay non-null, so
					// later calls do not parse again.
					e.printStackTrace();
				}
    		}
    		items = groupid == 0 ? mainItems : subItems;
    	}
    	return items;
    }
    
}
