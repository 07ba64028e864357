/*
 * Lets the user pick a province, then a city, then a district, and returns the three chosen names
 * to the calling activity. GetArea loads one level of the area list, using the parent element's id
 * as fatherid. On success it parses the reply, stores it in the field for that level, shows it and
 * only then updates listlevel. onItemClick records the tapped name and requests the next level, or
 * at the district level finishes with the names as extras. SetBack, reached from both the goback
 * button and the system back key, shows the stored parent list again without a new request.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zentezo.baicaibang.adapter.AreaAdapter;
import com.zentezo.baicaibang.entity.AreaEntity;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

public class ProvincesCity extends Activity implements OnClickListener,
		OnItemClickListener {
	private String url = "http://203.0.113.10:8099/json/area/list.aspx";
	/**
	 * Parsed lists for each level, kept so SetBack can show a parent level again without fetching
	 * it.
	 */
	private AreaEntity area_province;
	private AreaEntity area_city;
	private AreaEntity area_district;
	/**
	 * Names picked so far; they become the province, city and district extras of the result.
	 */
	private String province;
	private String city;
	private String district;
	private ListView listview;
	/**
	 * Level of the list currently on screen: 0 provinces, 1 cities, 2 districts.
	 */
	private int listlevel = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_provincescity);
		SetState.setTranslucentStatus(this);
		InitView();

	}

	private void InitView() {
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		// The top level is requested with fatherid "0".
		GetArea("0", listlevel);
	}

	/**
	 * Sends an asynchronous GET; level tells onSuccess which field to fill. Because listlevel only
	 * changes on success, a failed request leaves the old list and level in place, so tapping the
	 * item again retries.
	 */
	private void GetArea(final String fatherid, final int level) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fatherid", fatherid);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(ProvincesCity.this);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.DisMiss();
						Toast.makeText(ProvincesCity.this, "加载失败，请重试！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						listlevel = level;// 列表到了才换级
					  // A level other than 0, 1 or 2 parses nothing and leaves the list unchanged.
					  if(level==0){
						  area_province = new Gson().fromJson(
								  responseInfo.result, AreaEntity.class);
						  SetListData(area_province);
					  }else if(level==1){
						  area_city = new Gson().fromJson(
								  responseInfo.result, AreaEntity.class);
						  SetListData(area_city);
					  }else if(level==2){
						  area_district = new Gson().fromJson(
								  responseInfo.result, AreaEntity.class);
						  SetListData(area_district);
					  }
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			SetBack();
			break;

		default:
			break;
		}
	}

	private void SetListData(AreaEntity area) {
		AreaAdapter areaadapter = new AreaAdapter(this, area);
		listview.setAdapter(areaadapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's items are AreaEntity.Elements, which give the name and the id used as the
		// next fatherid.
		AreaEntity.Elements element = (AreaEntity.Elements) parent
				.getItemAtPosition(position);
		// At the district level the tap completes the choice: RESULT_OK plus all three names go
		// back to the caller.
		if (listlevel == 2) {
			district = element.getName();
			Intent intent = new Intent();
			intent.putExtra("province", province);
			intent.putExtra("city", city);
			intent.putExtra("district", district);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			if (listlevel == 0) {
				province = element.getName();
			} else {
				city = element.getName();
			}
			// Example: at level 0, tapping a province stores its name and asks for level 1 with
			// that province's id; listlevel becomes 1 only when the cities arrive.
			GetArea(element.getId(), listlevel + 1);
		}
	}
	@Override
	public void onBackPressed() {
		SetBack();
	}

	/**
	 * Steps back one level. From 1 it shows the stored provinces; from 2 it shows the stored
	 * cities; from 0 it closes the activity. Names picked earlier are kept but get overwritten by
	 * the next tap.
	 */
	private void SetBack() {
		if (listlevel == 0) {
			finish();
		} else if (listlevel == 1) {
			SetListData(area_province);
			listlevel = 0;
		} else {
			SetListData(area_city);
			listlevel = 1;
		}
	}
}
