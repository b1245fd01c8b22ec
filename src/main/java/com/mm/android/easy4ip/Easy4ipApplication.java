package com.mm.android.easy4ip;

import android.app.Application;
import android.util.Log;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.easy4ip.dhcommonlib.config.Easy4IpConfig;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.playmodule.downloadmanager.process.ProcessDownManager;
import com.mm.android.playmodule.utils.ImageDecryptLoader;
import com.mm.android.logic.buss.login.LoginManager2;
import com.mm.android.logic.buss.setup.LogicSetup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: sets up what the screens expect to be ready (server settings, routes, image
 * loader).
 */
public class Easy4ipApplication extends Application {

    private static final String ROUTE_PACKAGE = "com.alibaba.android.arouter.routes.ARouter$$Root$$";
    private static final String[] ROUTE_ROOTS = {"arouterapi", "app"};
    private static Easy4ipApplication instance;

    public static Easy4ipApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Easy4IpConfig.getInstance().init(this);
        AppEnvironment.init(this);
        ProcessDownManager.createInstance(this);
        LogicSetup.init(this, "Easy4ip");
        ARouter.init(this);
        addRoutes();
        ImageLoader.getInstance().init(ImageDecryptLoader.configuration(this));
        LoginManager2.getInstance().initEasy4IpSdk(this);
    }

    /**
     * Hands ARouter the route groups that arouter-compiler generated from the @Route paths, and
     * those of ARouter's own services, which it finds by scanning the installed APK otherwise; then
     * lets ARouter set up its interceptor service from them, as its init does after a scan.
     */
    private void addRoutes() {
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        try {
            for (String root : ROUTE_ROOTS) {
                ((IRouteRoot) Class.forName(ROUTE_PACKAGE + root).newInstance()).loadInto(groups);
            }
            // By group name: addRouteGroup refuses groups whose paths have capitals (the compiler
            // keeps them lower-cased in the route metas, "/MessageModule/..." -> "messagemodule").
            for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
                LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().newInstance());
            }
            Method afterInit = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit");
            afterInit.setAccessible(true);
            afterInit.invoke(null);
        } catch (Exception e) {
            Log.w("Easy4ipApplication", "no routes: " + e);
        }
    }
}
