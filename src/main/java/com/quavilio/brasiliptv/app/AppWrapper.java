/*
 * Application class that orders app startup. onCreate runs ModuleManager's start, registers a
 * version resolver, a component handler and a buffer version resolver, pre-initialises, runs the
 * base onCreate, then calls ModuleManager's finish and initialises PanelBridge. initEventBus
 * installs the default EventBus with two local subscriber indexes plus those of whichever of three
 * modules ServiceManager supplies. initMainProcess sets RxJava's io thread priority, initialises
 * the app and a config value, runs the base main-process setup and then starts AppLauncher.
 */
package com.quavilio.brasiliptv.app;

import android.content.Context;

import base.BaseApplication;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

import buffer.BufferConfig;

import com.tordemex.adamantium.ui.PanelBridge;
import com.tordemex.adamantium.ui.ScopedStorage;

import config.AppSettings;
import config.DeviceInfo;

import event.AppEventIndex;
import event.ModuleEventIndex;

import handler.AppComponentHandler;

import init.AppInitializer;

import launcher.AppLauncher;

import modules.CommonModule;
import modules.ExtraModule;
import modules.MainModule;

import process.ProcessUtils;

import registry.ComponentRegistry;

import resolver.BufferVersionResolver;

import service.ServiceManager;

import startup.ModuleManager;

import time.TimeUtils;

import version.AppVersionResolver;

public final class AppWrapper extends BaseApplication {
    public static String getBuildInfo() {
        return makeBuildInfo();
    }

    private static final String makeBuildInfo() {
        // Joins a millisecond timestamp, device id, user id and process name with underscores; the
        // format string already ends in the first underscore.
        return TimeUtils.formatNow("yyyy-MM-dd HH:mm:ss:SSS_")
                + DeviceInfo.INSTANCE.getDeviceId()
                + "_"
                + AppSettings.INSTANCE.getUserId()
                + "_"
                + ProcessUtils.getProcessName();
    }

    @Override
    public String getApplicationId() {
        return "com.quavilio.brasiliptv";
    }

    @Override
    public void initEventBus() {
        MainModule mainModule = ServiceManager.getService(MainModule.class);
        // A module that ServiceManager does not supply adds no index.
        SubscriberInfoIndex mainIndex = mainModule != null ? mainModule.getEventIndex() : null;
        ExtraModule extraModule = ServiceManager.getService(ExtraModule.class);
        SubscriberInfoIndex extraIndex = extraModule != null ? extraModule.getEventIndex() : null;
        CommonModule commonModule = ServiceManager.getService(CommonModule.class);
        SubscriberInfoIndex commonIndex = commonModule != null ? commonModule.getEventIndex() : null;
        EventBusBuilder builder = EventBus.builder();
        AppEventIndex appIndex = new AppEventIndex();
        ModuleEventIndex moduleIndex = new ModuleEventIndex();
        builder.addIndex(appIndex);
        builder.addIndex(moduleIndex);
        if (mainIndex != null) {
            builder.addIndex(mainIndex);
        }
        if (extraIndex != null) {
            builder.addIndex(extraIndex);
        }
        if (commonIndex != null) {
            builder.addIndex(commonIndex);
        }
        // Must run before anything calls EventBus.getDefault(), since EventBus throws when a
        // default bus already exists.
        builder.installDefaultEventBus();
    }

    @Override
    public void onCreate() {
        ModuleManager moduleManager = ModuleManager.INSTANCE;

        // Mask 1 makes the first parameter take its default value.
        ModuleManager.start$default(moduleManager, null, 1, null);

        ComponentRegistry registry = ComponentRegistry.INSTANCE;
        registry.registerVersionResolver(new AppVersionResolver());
        registry.registerHandler(new AppComponentHandler());
        BufferConfig.setVersionResolver(new BufferVersionResolver());
        // The resolvers and handler above are registered before pre-initialisation and before the
        // base onCreate runs.
        AppInitializer.preInit(this);
        super.onCreate();

        ModuleManager.finish$default(moduleManager, null, 1, null);

        PanelBridge.init(this);
    }

    @Override
    protected void initMainProcess() {
        // RxJava reads this property when its io scheduler is first created, so it only takes
        // effect if set before any use of Schedulers.io; 1 is Thread.MIN_PRIORITY.
        System.setProperty("rx2.io-priority", "1");
        AppInitializer.init(this);
        putConfig("mgs", "00");
        super.initMainProcess();
        AppLauncher.INSTANCE.start(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after the base context is attached, so ScopedStorage gets an application with a
        // usable context.
        ScopedStorage.init(this);
    }

    @Override
    protected void initExtras() {
    }
}
