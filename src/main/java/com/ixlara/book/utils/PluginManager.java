/*
 * Process-wide singleton that holds the host application context and, when the plugin flag is set,
 * an AssetManager and Resources built from a "imread.res" package copied out of the host's assets.
 * attach binds the context and builds the plugin resources on its first call. init sets paths, the
 * device-derived id, the mode and the remote config once until the next destroy. getResources2 and
 * getAssets2 choose between plugin and host resources, and destroy saves settings and releases the
 * shared subsystems. getContext needs attach to have run first, because hostContext stays null
 * until then.
 */
package com.ixlara.book.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.ixlara.book.background.PrefStore;
import com.ixlara.book.background.SyncManager;
import com.ixlara.book.config.BookDatabaseHelper;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.layout.ChapterDownloader;
import com.ixlara.book.download.DownloadClient;
import com.ixlara.book.file.FileUtils;
import com.ixlara.book.image.ImageLoader;

import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * 插件管理类
 */
public class PluginManager {

    /**
     * 单例模式，保持唯一
     */
    private static PluginManager instance = null;

    /**
     * 插件AssetManager：加载插件中的资源
     */
    private AssetManager pluginAssets;

    /**
     * 插件Resources：加载插件中的资源
     */
    private Resources pluginResources;
    /**
     * 宿主程序的Context
     */
    private Context hostContext = null;

    /**
     * 传入参数的Context
     */
    private Context appContext = null;

    /**
     * 是否已经加载了插件
     */
    private boolean isPluginLoaded = false;

    /**
     * 初始化标识，确保只被初始化一次
     */
    private boolean initialized = false;

    /**
     * SDK包名
     */
    public String sdkPackage;

    /**
     * 运行模式
     */
    public int sdkMode = 2;

    /**
     * 隐藏的阅读数据目录路径
     */
    public String hiddenReadPath;

    /**
     * 由DeviceId生成的标识
     */
    public String dataPath;

    /**
     * 默认字体大小
     */
    public final int defaultSize = 20;

    /**
     * 是否启用
     */
    public boolean enabled = true;

    /**
     * 定制标识
     */
    public int flagCode = 0;

    /**
     * 
     * 描述：根据插件所在程序的Application和AssetManager加载其Resources
     * 
     */
    private Resources createResources(Context sContext, AssetManager assetManager) {
        // Copies the host application's display metrics and configuration, so that plugin
        // resources resolve for the same screen and locale.
        Context applicationContext = sContext.getApplicationContext();
        Resources oldRes = applicationContext.getResources();
        return new Resources(assetManager, oldRes.getDisplayMetrics(), oldRes.getConfiguration());
    }

    /**
     * 
     * 描述：根据插件所在程序的Application生成其AssetManager
     */
    private AssetManager createAssetManager(Context sContext) {
        AssetManager assetManager = null;
        try {
            // 先把资源包复制到应用私有目录，再通过反射加入AssetManager
            String resPath = sContext.getApplicationContext().getFilesDir().getAbsolutePath() + "/imread.res";
            InputStream ins = sContext.getApplicationContext().getAssets().open("imread.res");
            FileUtils.copyStreamToFile(ins, resPath);
            ins.close();

            // addAssetPath is reached by reflection. Any failure, whether opening or copying the
            // asset or the reflective call, is printed and makes this return null.
            assetManager = AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, resPath);
        } catch (Exception e) {
            e.printStackTrace();
            assetManager = null;
        }

        return assetManager;
    }

    /**
     * 获取实例管理类实例
     */
    public static PluginManager getInstance() {
        // Checks for null before and after taking the class lock, so concurrent first calls create
        // only one instance.
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager();
                }
            }
        }

        return instance;
    }

    /**
     * 关闭插件
     */
    public static void destroy() {
        synchronized (PluginManager.class) {
            if (instance != null) {
                DebugLog.debug(">>>>>>>>>>>>>>>>PluginUtil Destroy--1");
                // Clearing the flag lets the next init run its setup again. The instance itself is
                // kept, so the hostContext and plugin resources from attach survive a destroy.
                instance.initialized = false;
                // 保存设置参数
                LocalBookData.saveReaderSettings();

                SyncManager.shutdown();
                PrefStore.save();
                // 退出SDCard监听
                DeviceEnvironment.getInstance().unregisterMediaReceiver();
                // 释放下载章节线程
                ChapterDownloader.release();
                // 释放图片缓存
                ImageLoader.release();
                // 释放下载相关资源
                DownloadClient.release();
                // 释放数据库连接资源
                BookDatabaseHelper.release();
                // 释放主题资源
                ThemeResources.destroy();
                // 释放日志资源
                DebugLog.debug(">>>>>>>>>>>>>>>>PluginUtil Destroy--2");
                // The stream is released last, after the final debug message, so that message
                // still goes through the instance.
                DebugLog.release();
            }
        }
    }

    /**
     * 
     * 描述：获取Context
     */
    public Context getContext() {
        // Throws a NullPointerException if attach has never been called.
        Context context = this.hostContext.getApplicationContext();
        return context;
    }

    /**
     * 
     * 描述：初始化运行环境，只执行一次
     * 
     */
    public void init(Context context) {
        // appContext is replaced on every call, but the setup below runs only when initialized is
        // false, that is on the first call after startup or after destroy.
        appContext = context;
        if (initialized == false) {
            initialized = true;

            // A package "a.b" gives "/.a.b.read".
            hiddenReadPath = "/." + context.getPackageName() + ".read";
            DeviceEnvironment.init();
            
            dataPath = DeviceId.getUniqueId();
            
            flagCode = 65;

            sdkMode = 2;

            RemoteConfig.appTag = "imreadsdk";
            RemoteConfig.loadRemoteConfig(context.getApplicationContext(), 0);
            RemoteConfig.loadCmccParams(context.getApplicationContext(), 0);

            LocalBookData.loadReadConfig();

            ThemeResources.initialize();
        }
    }

    /**
     * 绑定宿主程序Context，并加载插件
     */
    public void attach(Context hostContext, boolean isPluginLoaded) {

        // On later calls only the context is replaced; the plugin flag, package name and plugin
        // resources from the first call stay.
        if (this.hostContext != null) {
            this.hostContext = hostContext;
        } else {
            this.hostContext = hostContext;
            this.isPluginLoaded = isPluginLoaded;

            sdkPackage = "com.ixlara.book.sdk";

            if (isPluginLoaded) {
                // 检测如果插件已经加载，则创建插件AssetManager和Resources
                pluginAssets = createAssetManager(hostContext);
                pluginResources = createResources(hostContext, pluginAssets);
            }
        }
    }

    public Context getInitContext() {
        return appContext;
    }

    /**
     * 获取资源：调用者需要判断插件是否已经加载
     * 
     * @return 插件加载则返回插件资源，否则返回宿主资源
     */
    public Resources getResources2() {
        // The flag comes from the first attach. Before any attach it is false, and getContext then
        // fails on the null hostContext.
        return isPluginLoaded ? pluginResources : getContext().getResources();
    }

    /**
     * 获取资源：调用者需要判断插件是否已经加载
     * 
     * @return 插件加载则返回插件资源，否则返回宿主资源
     */
    public AssetManager getAssets2() {
        return isPluginLoaded ? pluginAssets : getContext().getAssets();
    }
}
