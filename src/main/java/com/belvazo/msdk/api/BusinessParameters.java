/*
 * Supplies app, user, device, network and game-role values to a diagnostic component through the
 * IBusinessParameters interface. The constructor fixes one Context, and every getter reads its
 * value when called, from the core singleton's app config, the package manager, or static helpers.
 * Nothing is cached, so each call reflects the current config and login state. Config-backed
 * getters and package lookups return an empty string when the config is absent or the lookup
 * throws. Province and city are always empty, and the SDK and gateway versions are fixed strings.
 */
package com.belvazo.msdk.api;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.sq.diagnostic.assistant.other.IBusinessParameters;
import com.belvazo.data.DeviceUtils;
import com.belvazo.data.NetWorkUtils;
import com.belvazo.data.track.SqTrackUtil;
import com.belvazo.msdk.BelvaZoCore;

public class BusinessParameters implements IBusinessParameters {

    private final Context mContext;

    /**
     * An Application is stored as is. Any other context is swapped for its application context,
     * and the given context is kept only if getApplicationContext returns null. Every later getter
     * uses whichever context was picked here.
     */
    public BusinessParameters(Context context) {
        if (context instanceof Application) {
            mContext = context;
        } else {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                mContext = appContext;
            } else {
                mContext = context;
            }
        }
    }

    @Override
    public String getGid() {
        // With no app config on the core singleton, an empty string is returned instead of null.
        // getPid and getReferer follow the same pattern.
        SQAppConfig appConfig = BelvaZoCore.getInstance().getAppConfig();
        if (appConfig != null) {
            return appConfig.getGameid();
        } else {
            return "";
        }
    }

    @Override
    public String getPid() {
        SQAppConfig appConfig = BelvaZoCore.getInstance().getAppConfig();
        if (appConfig != null) {
            return appConfig.getPartner();
        } else {
            return "";
        }
    }

    @Override
    public String getReferer() {
        SQAppConfig appConfig = BelvaZoCore.getInstance().getAppConfig();
        if (appConfig != null) {
            return appConfig.getRefer();
        } else {
            return "";
        }
    }

    @Override
    public String getDeviceId() {
        return MultiSDKUtils.getDevID(mContext);
    }

    @Override
    public String getUserId() {
        return SqTrackUtil.getUserid(mContext);
    }

    @Override
    public String getUserName() {
        return SqTrackUtil.getUsername(mContext);
    }

    @Override
    public String getGameName() {
        try {
            // Looks up this app's own ApplicationInfo by its package name and returns its label. A
            // NameNotFoundException is printed and turned into an empty string.
            PackageManager pm = mContext.getPackageManager();
            return (String) pm.getApplicationLabel(pm.getApplicationInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getPackageName() {
        return mContext.getPackageName();
    }

    @Override
    public String getVersionName() {
        try {
            // Reads versionName for this app's own package. If the package lookup throws, an empty
            // string is returned.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getVersionCode() {
        try {
            // The int versionCode becomes its decimal text, so 42 gives "42". A failed lookup
            // gives an empty string.
            return String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getSdkVersion() {
        // A constant, not read from package metadata. getGwVersion likewise returns a constant.
        return "3.6.3";
    }

    @Override
    public String getCountry() {
        return DeviceUtils.getCountry();
    }

    @Override
    public String getProvince() {
        // Province and city are not derived from anything, so callers always get an empty string.
        return "";
    }

    @Override
    public String getCity() {
        return "";
    }

    @Override
    public String getNetworkType() {
        return NetWorkUtils.getNetworkType(mContext);
    }

    @Override
    public String getIpAddress() {
        return NetWorkUtils.getIpAddress(mContext);
    }

    @Override
    public String getCarrier() {
        return NetWorkUtils.getCarrier(mContext);
    }

    @Override
    public String getServerId() {
        return MultiSDKUtils.getServerid(mContext);
    }

    @Override
    public String getServerName() {
        return MultiSDKUtils.getServerName(mContext);
    }

    @Override
    public String getRoleId() {
        return MultiSDKUtils.getRoleid(mContext);
    }

    @Override
    public String getRoleName() {
        return MultiSDKUtils.getRolename(mContext);
    }

    @Override
    public String getGwVersion() {
        return "1.6.7";
    }

}
