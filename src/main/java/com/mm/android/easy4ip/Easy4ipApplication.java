package com.mm.android.easy4ip;

import android.app.Application;
import android.util.Log;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.easy4ip.dhcommonlib.config.Easy4IpConfig;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.buss.login.LoginManager2;
import com.mm.android.logic.buss.setup.LogicSetup;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: sets up what the screens expect to be ready (server settings, routes, image
 * loader).
 */
public class Easy4ipApplication extends Application {

    private static final String ROUTE_ROOT = "com.alibaba.android.arouter.routes.ARouter$$Root$$app";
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
        LogicSetup.init(this, "Easy4ip");
        ARouter.init(this);
        addRoutes();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        LoginManager2.getInstance().initEasy4IpSdk(this);
    }

    /** Hands ARouter the route groups that arouter-compiler generated from the @Route paths. */
    private void addRoutes() {
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        try {
            ((IRouteRoot) Class.forName(ROUTE_ROOT).newInstance()).loadInto(groups);
            for (Class<? extends IRouteGroup> group : groups.values()) {
                ARouter.getInstance().addRouteGroup(group.newInstance());
            }
        } catch (Exception e) {
            Log.w("Easy4ipApplication", "no routes: " + e);
        }
    }
}
