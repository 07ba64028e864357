/*
 * Shows every review of one product. InitView reads the product id from the launching intent and
 * immediately starts one GET request. The asynchronous callback parses the JSON reply with Gson
 * into a CommentEntity and gives it to a CommentAdapter on the list view. The progress dialog
 * exists only inside that callback: it is created in onStart and dismissed on success or failure.
 * A failed request, a result code other than 1 or a zero count all leave the list without an
 * adapter.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.adapter.CommentAdapter;
import com.zentezo.baicaibang.entity.CommentEntity;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

/**
 * 查看所有评价
 */
public class ALLEvaluation extends Activity implements View.OnClickListener
{
	private ListView listview;
	/**
	 * Set once in InitView before the request is built; it is null if the launching intent carries
	 * no "id" extra.
	 */
	private String id;
	// 评论的网址
	private String commenturl = "http://203.0.113.5:8099/json/comment/list.aspx";
	// Gson解析
	private CommentEntity commentEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_allevaluation);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	// 初始化
	private void InitView()
	{
		// 返回键
		findViewById(R.id.goback).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		// 获取商品ID
		id = getIntent().getStringExtra("id");
		GetCommentList();

	}

	// 获取评论列表
	private void GetCommentList()
	{
		RequestParams params = new RequestParams();
		// ps asks for up to 10000 items per page and pn asks for page 1, so the whole review list
		// comes back in one response and no paging is done.
		params.addQueryStringParameter("productid", id);
		// 每页显示多少条
		params.addQueryStringParameter("ps", "10000");
		// 当前多少页
		params.addQueryStringParameter("pn", "1");
		SendRequestComments(params);
	}

	// 请求评论列表
	private void SendRequestComments(RequestParams params)
	{
		new HttpUtils().send(HttpRequest.HttpMethod.GET, commenturl, params,
				new RequestCallBack<String>()
				{
					private progressDialog dialog;

					@Override
					public void onStart()
					{
						dialog = new progressDialog();
						dialog.ShowDialog(ALLEvaluation.this);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1)
					{
						listview.setAdapter(null);
						Toast.makeText(ALLEvaluation.this, "加载失败，请重试！",
								Toast.LENGTH_SHORT).show();
						dialog.DisMiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0)
					{
						dialog.DisMiss();
						Log.e("评论的列表", arg0.result);
                        commentEntity = new Gson().fromJson(arg0.result,
                                CommentEntity.class);
                        // Both checks must pass: res must be 1 and count must be positive.
                        // Otherwise the adapter is removed, so the list shows no rows.
                        if (commentEntity.getRes() == 1 && commentEntity.getCount() > 0)
                        {
                            CommentAdapter commentAdapter = new CommentAdapter(ALLEvaluation.this, commentEntity);
                            listview.setAdapter(commentAdapter);
                        } else {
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

		default:
			break;
		}
	}
}
