/*
 * Lets the user pick a city and returns its name to the caller in the "name" extra with RESULT_OK.
 * Two sources feed the choice. A one-shot AMap location request writes the located city into the
 * current-city label, and a GET request returns JSON that Gson turns into a CityEntity shown
 * through a CityAdapter. Tapping a list row returns that row's name. Tapping the label returns its
 * text, unless it still reads "正在获取城市". The location client is released in onDestroy.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.adapter.CityAdapter;
import com.zentezo.baicaibang.entity.CityEntity;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

/**
 * 该类是选择城市
 * 
 */
public class CitySelection extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener
{
	// 用网址请求城市列表给ListView
	private String cityurl = "http://203.0.113.5:8099/json/area/citylist.aspx";
	// 当前的城市
	private TextView currentcity;
	// 城市列表
	private ListView listview;
	// 地图定位
	private AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	public AMapLocationListener mLocationListener = new AMapLocationListener()
	{

		@Override
		public void onLocationChanged(final AMapLocation amapLocation)
		{
			// Only a successful fix changes the label. A null or failed result leaves the earlier
			// text, so the click handler still sees the waiting text.
			if (amapLocation != null
					&& amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS)
			{
				currentcity.setText(amapLocation.getCity());
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_cityselection);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	// 初始化
	private void InitView()
	{
		// Location starts before the list request; both run asynchronously and can finish in
		// either order.
		InitLocation();
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		currentcity = (TextView) findViewById(R.id.currentcity);
		currentcity.setOnClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		GetCityList();
	}

	// 获取城市列表
	private void GetCityList()
	{
		new HttpUtils().send(HttpRequest.HttpMethod.GET, cityurl,
				new RequestCallBack<String>()
				{
					private progressDialog dialog;

					@Override
					public void onStart()
					{
						dialog = new progressDialog();
						dialog.ShowDialog(CitySelection.this);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1)
					{
						listview.setAdapter(null);
						dialog.DisMiss();
						Toast.makeText(CitySelection.this, "请求失败，请重试！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0)
					{
						dialog.DisMiss();
						CityEntity cityEntity = new Gson().fromJson(arg0.result,
								CityEntity.class);
                        if (cityEntity.getRes() == 1 && cityEntity.getCount() > 0)
                        {
                            CityAdapter cityAdapter = new CityAdapter(CitySelection.this, cityEntity);
                            listview.setAdapter(cityAdapter);
                        }else{
                            listview.setAdapter(null);
                        }

					}

				});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 返回键
		case R.id.goback:
			finish();
			break;
		// 当前定位的城市
		case R.id.currentcity:
            // The text is trimmed before comparing, so surrounding spaces do not stop it matching
            // the waiting text.
            if("正在获取城市".equals(currentcity.getText().toString().trim())){
                Toast.makeText(this, "城市定位失败",Toast.LENGTH_SHORT).show();
            }else
            {
                Intent intent = new Intent();
                intent.putExtra("name", currentcity.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }

			break;

		}
	}

	// 初始化地图
	private void InitLocation()
	{
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(mLocationListener);
		mLocationOption = new AMapLocationClientOption();
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		// With once-location set, the client reports a single fix and then stops, so the interval
		// below matters only in continuous mode.
		mLocationOption.setOnceLocation(true);
		mLocationOption.setWifiActiveScan(true);
		// Mock locations are not accepted.
		mLocationOption.setMockEnable(false);
		mLocationOption.setInterval(2000);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the location client created in InitLocation, after the superclass has handled
		// its own destroy.
		mLocationClient.onDestroy();
	}

	// 选择城市
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// getItemAtPosition returns the adapter's item. The cast holds only if CityAdapter
		// supplies a CityEntity.Elements for each row.
		CityEntity.Elements elements = (CityEntity.Elements) parent
				.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("name", elements.getName());
		setResult(RESULT_OK, intent);
		finish();
	}
}
