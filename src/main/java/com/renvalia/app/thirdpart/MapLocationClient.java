package com.renvalia.app.thirdpart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.renvalia.app.base.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device location for the web pages. Each fix is posted as {@code MessageEvent(type_location, json)}
 * with json {@code {latitude, longitude, accuracy, time}} (time in ms since the epoch). The
 * one-shot client reports one fix per {@link #startLocation()}; the periodic client reports every
 * {@code interval} milliseconds from its creation until {@link #stopLocation()}. Without a
 * location permission or provider no fix is reported.
 */
public class MapLocationClient implements LocationListener {
    private final LocationManager manager;
    private final boolean once;
    private final long interval;

    public MapLocationClient(Context context) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.once = true;
        this.interval = 0;
    }

    public MapLocationClient(Context context, int interval) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.once = false;
        this.interval = interval;
        startLocation();
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        if (manager == null) {
            return;
        }
        stopLocation();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!manager.isProviderEnabled(provider)) {
                    continue;
                }
                if (once) {
                    manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                } else {
                    manager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
                }
                return;
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: no fix
            }
        }
    }

    public void stopLocation() {
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("accuracy", location.getAccuracy());
            json.put("time", location.getTime());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (once) {
            stopLocation();
        }
        EventBus.getDefault().post(new MessageEvent(MessageEvent.TYPE_LOCATION, json.toString()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
