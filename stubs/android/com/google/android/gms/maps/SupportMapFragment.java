// Plain stand-in for Google Maps (play-services-maps): SupportMapFragment (a support-library Fragment).
// The real one hands the map to Google Play services on the device; this one shows an empty
// FrameLayout and answers getMapAsync itself with an in-memory GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
	final GoogleMap map = new GoogleMap();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnMapReadyCallback> pending = new ArrayList<>();
	private boolean viewCreated;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		viewCreated = true;
		for (OnMapReadyCallback callback : pending) {
			post(callback);
		}
		pending.clear();
		return view;
	}

	@Override
	public void onDestroyView() {
		viewCreated = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		pending.clear();
		super.onDestroy();
	}

	/** Calls back on the main looper once this fragment's view exists. */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (callback == null) {
			return;
		}
		if (viewCreated) {
			post(callback);
		} else {
			pending.add(callback);
		}
	}

	private void post(final OnMapReadyCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
