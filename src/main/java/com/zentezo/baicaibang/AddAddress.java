/*
 * Creates a new delivery address or edits an existing one. When the launching intent carries an
 * address object under "SER_KEY", its fields fill the form and its id is later sent with the save
 * request. Without that object the same POST goes out with no id. The region text comes either
 * from that object or from the province, city and district returned by ProvincesCity, which is
 * started for result with request code AREA. Saving needs a member id and then non-empty fields
 * before the form is posted. On a success reply the activity returns RESULT_OK and closes.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.OnlyEntity;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

/**
 * 该类主要用于添加、编辑地址
 */
public class AddAddress extends Activity implements View.OnClickListener {

    private EditText ed_name;
    private EditText ed_phone;
    private EditText ed_detailedaddress;
    private TextView tx_city;
    private CheckBox cbox;
    /**
     * The address being edited, or null when a new one is added; only its presence decides whether
     * the id parameter is sent.
     */
    private AddressEntity.Elements elements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_addaddress);
        SetState.setTranslucentStatus(this);
        InitView();
    }

    /**
     * The region parts are kept apart from the displayed text because the request sends them as
     * three separate parameters. They are set either from the edited address or from the area
     * picker result.
     */
    private String province;
    private String city;
    private String district;
    /**
     * Request code for the area picker; onActivityResult matches it to recognise that result.
     */
    private static final int AREA = 0;
    // 添加地址
    private String url = "http://203.0.113.5:8099/json/user/receiver/update.aspx";

    // 初始化
    private void InitView() {
        findViewById(R.id.goback).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_detailedaddress = (EditText) findViewById(R.id.ed_detailedaddress);
        tx_city = (TextView) findViewById(R.id.tx_city);
        tx_city.setOnClickListener(this);
        cbox = (CheckBox) findViewById(R.id.cbox);
        // 判断是不是从地址管理过来的地址
        elements = (AddressEntity.Elements) getIntent().getSerializableExtra(
                "SER_KEY");
        if (elements != null) {
            SetEditorData();
        }
    }

    // 地址管理过来的则把数据显示在编辑框中
    private void SetEditorData() {
        ed_name.setText(elements.getName());
        ed_phone.setText(elements.getMobile());
        ed_detailedaddress.setText(elements.getAddress());
        province = elements.getProvince();
        city = elements.getCity();
        district = elements.getDistrict();
        // Joins the three parts with no separator, so "A", "B", "C" become "ABC". String.format
        // writes a null part as "null".
        tx_city.setText(String.format("%s%s%s", province, city, district));
        if (elements.isIsdefault()) {
            cbox.setChecked(true);
        } else {
            cbox.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.tx_city:
                JumpChooseArea();
                break;
            case R.id.save:
                HttpSave();
                break;
        }
    }

    // 跳转到地区选择
    private void JumpChooseArea() {
        Intent intent = new Intent();
        intent.setClass(this, ProvincesCity.class);
        startActivityForResult(intent, AREA);
    }

    // 将数据保存到服务器
    private void HttpSave() {
        // With no logged-in member id the login screen opens and nothing is saved, so the user has
        // to press save again afterwards.
        String memberid = AppContoroller.getController().getMemberid();
        if (TextUtils.isEmpty(memberid)) {
            Intent intent = new Intent();
            intent.setClass(this, Login.class);
            startActivity(intent);
        } else {
            if (IsParams()) {
                RequestParams params = new RequestParams();
                // Adding and editing use the same URL; the id parameter is the only difference
                // between the two requests.
                if (elements != null) {
                    params.addQueryStringParameter("id",
                            String.valueOf(elements.getId()));
                }
                params.addQueryStringParameter("memberid", AppContoroller
                        .getController().getMemberid());
                params.addQueryStringParameter("name", GetEdValue(ed_name));
                params.addQueryStringParameter("mobile", GetEdValue(ed_phone));
                params.addQueryStringParameter("address",
                        GetEdValue(ed_detailedaddress));
                // The checkbox maps to "1" when ticked and "0" otherwise.
                params.addQueryStringParameter("isdefault", cbox.isChecked() ? "1"
                        : "0");
                params.addQueryStringParameter("province", province);
                params.addQueryStringParameter("city", city);
                params.addQueryStringParameter("district", district);
                SendRequest(params);
            }
        }
    }

    // 发送到服务器
    private void SendRequest(RequestParams params) {
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    private progressDialog dialog;

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.DisMiss();
                        Toast.makeText(AddAddress.this, "操作失败，请重试！",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {
                        dialog = new progressDialog();
                        dialog.ShowDialog(AddAddress.this);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        dialog.DisMiss();
                        OnlyEntity onlyEntity = new Gson().fromJson(arg0.result,
                                OnlyEntity.class);
                        // A res of 0 shows the server's message and keeps the form open. Any other
                        // value counts as success and returns RESULT_OK with an empty intent to
                        // the caller.
                        if (onlyEntity.getRes() == 0) {
                            Toast.makeText(AddAddress.this, onlyEntity.getMsg(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }
                    }
                });
    }

    // 获取数据
    private String GetEdValue(EditText editText) {
        // Trims surrounding whitespace, so the value sent can be shorter than the text IsParams
        // checked.
        return editText.getText().toString().trim();
    }

    // 判断填的信息是不是为空
    private boolean IsParams() {
        // Checks the fields in form order and reports only the first empty one. For example, with
        // both name and phone empty only the name prompt appears.
        boolean isValid = false;
        if (TextUtils.isEmpty(ed_name.getText())) {
            SetToast("填写联系人姓名");
        } else if (TextUtils.isEmpty(ed_phone.getText())) {
            SetToast("填写联系人方式");
        } else if (TextUtils.isEmpty(ed_detailedaddress.getText())) {
            SetToast("填写详情地址");
        } else if (TextUtils.isEmpty(tx_city.getText())) {
            // The region is checked through the displayed text, not through the province, city and
            // district fields.
            SetToast("请选择区域");
        } else {
            isValid = true;
        }

        return isValid;
    }

    // 提示
    private void SetToast(String value) {
        Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 接收地址选择返回
            case AREA:
                // data is null when the picker finishes without setting a result, and the previous
                // region is then kept. resultCode is not checked.
                if (data != null) {
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    district = data.getStringExtra("district");
                    tx_city.setText(String.format("%s%s%s", province, city,
                            district));
                }
                break;
        }
    }

}
