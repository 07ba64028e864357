/*
 * Profile tab. It shows the user's avatar and nickname from the info cached in AppContoroller, and
 * fetches and caches that info when only a member id is known. Every tap, on the order-status
 * shortcuts, the avatar or the menu list, first checks for a member id and opens Login if it is
 * empty. Otherwise the tap opens the matching screen, or for the service entry fetches a phone
 * number and opens the dialer. Screens started with INFO or LOGIN return through onActivityResult,
 * which re-renders or refetches the profile.
 */
package com.zentezo.baicaibang.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.Login;
import com.zentezo.baicaibang.MyCollection;
import com.zentezo.baicaibang.MyCoupons;
import com.zentezo.baicaibang.MyIntegral;
import com.zentezo.baicaibang.MyOrderList;
import com.zentezo.baicaibang.MyPersonal;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.ReceiveCoupons;
import com.zentezo.baicaibang.SetUp;
import com.zentezo.baicaibang.ShoppingAddress;
import com.zentezo.baicaibang.adapter.MyInfoAdapter;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.CallupEntity;
import com.zentezo.baicaibang.entity.MyUserInfoEntity;
import com.zentezo.baicaibang.utils.progressDialog;
import com.zentezo.baicaibang.view.XCRoundImageViewByXfermode;

public class MyInfoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult: INFO for the personal
     * screen and LOGIN for the login screen opened from the list.
     */
    private static final int INFO = 0;
    private static final int LOGIN = 1;
    private ListView listview;
    private TextView tx_pay;
    private TextView tx_delivery;
    private TextView tx_receive;
    private TextView tx_evaluation;
    private XCRoundImageViewByXfermode jump_personal;
    /**
     * Holds the last customer-service reply; it is only read inside GetCallup's success callback.
     */
    private CallupEntity callupEntity;
    private TextView tx_nickname;
    private String infourl = "http://203.0.113.10:8099/json/user/info.aspx";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.layout_myinfofragment, container, false);
        return viewFragment;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        //待付款
        tx_pay = (TextView) view.findViewById(R.id.tx_pay);
        tx_pay.setOnClickListener(this);
        //待发货
        tx_delivery = (TextView) view.findViewById(R.id.tx_delivery);
        tx_delivery.setOnClickListener(this);
        //待收货
        tx_receive = (TextView) view.findViewById(R.id.tx_receive);
        tx_receive.setOnClickListener(this);
        //待评价
        tx_evaluation = (TextView) view.findViewById(R.id.tx_evaluation);
        tx_evaluation.setOnClickListener(this);

        // The adapter's items are read back as Strings in onItemClick and dispatched on their
        // text.
        MyInfoAdapter adapter = new MyInfoAdapter(getActivity());
        listview = (ListView) view.findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        jump_personal = (XCRoundImageViewByXfermode) view.findViewById(R.id.jump_personal);
        jump_personal.setOnClickListener(this);
        tx_nickname = (TextView) view.findViewById(R.id.tx_nickname);
        // Renders the profile as soon as the views are bound. It relies on jump_personal and
        // tx_nickname being assigned above.
        InitInfoData();
    }

    @Override
    public void onClick(View v) {
        // One intent is reused by whichever branch below fills it in.
        Intent intent = new Intent();
        String memberid = AppContoroller.getController().getMemberid();
        //判断登录
        if (TextUtils.isEmpty(memberid)) {
            // Login is started without a request code here, so onActivityResult is not called for
            // this path; only list taps request a LOGIN result.
            intent.setClass(getActivity(), Login.class);
            startActivity(intent);
        } else {
            //已登陆

            switch (v.getId()) {
                case R.id.jump_personal:
                    //个人信息
                    JumpPersonal();
                    break;
                case R.id.tx_pay:
                    //待付款
                    intent.setClass(getActivity(), MyOrderList.class);
                    // Status values "1" to "4" select the order filters named by the comment above
                    // each case. The menu list's order entry passes an empty status instead.
                    intent.putExtra("status", "1");
                    startActivity(intent);
                    break;
                case R.id.tx_delivery:
                    //待发货
                    intent.setClass(getActivity(), MyOrderList.class);
                    intent.putExtra("status", "2");
                    startActivity(intent);
                    break;
                case R.id.tx_receive:
                    //待收货
                    intent.setClass(getActivity(), MyOrderList.class);
                    intent.putExtra("status", "3");
                    startActivity(intent);
                    break;
                case R.id.tx_evaluation:
                    //待评价
                    intent.setClass(getActivity(), MyOrderList.class);
                    intent.putExtra("status", "4");
                    startActivity(intent);
                    break;
            }
        }
    }

    private void JumpPersonal() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MyPersonal.class);
        // The INFO code makes onActivityResult re-render the avatar and nickname on return.
        startActivityForResult(intent, INFO);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String memberid = AppContoroller.getController().getMemberid();
        Intent intent = new Intent();
        //判断登录
        if (TextUtils.isEmpty(memberid)) {
            intent.setClass(getActivity(), Login.class);
            startActivityForResult(intent, LOGIN);
        } else {
            // The cast assumes MyInfoAdapter items are Strings. Labels are tested in order and the
            // first match wins. The collection entry matches any label containing its substring,
            // and a label matching nothing does nothing.
            String itemvalue = (String) parent.getItemAtPosition(position);
            if ("设置".equals(itemvalue)) {
                intent.setClass(getActivity(), SetUp.class);
                startActivity(intent);
            } else if ("我的订单".equals(itemvalue)) {
                intent.setClass(getActivity(), MyOrderList.class);
                intent.putExtra("status", "");
                startActivity(intent);
            } else if (itemvalue.contains("收藏")) {
                intent.setClass(getActivity(), MyCollection.class);
                startActivity(intent);
            } else if ("我的收货地址".equals(itemvalue)) {
                intent.setClass(getActivity(), ShoppingAddress.class);
                startActivity(intent);
            } else if ("客服".equals(itemvalue)) {
                // The service entry opens no screen directly; it first fetches the phone number.
                GetCallup();
            } else if (TextUtils.equals("我的优惠券", itemvalue)) {
                intent.setClass(getActivity(), MyCoupons.class);
                startActivity(intent);
            } else if (TextUtils.equals("我的积分", itemvalue)) {
                intent.setClass(getActivity(), MyIntegral.class);
                startActivity(intent);
            } else if (TextUtils.equals("领取优惠券", itemvalue)) {
                intent.setClass(getActivity(), ReceiveCoupons.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 获取客服电话
     */
    private void GetCallup() {
        String url = "http://203.0.113.10:8099/json/user/callup.aspx";
        // A GET request with no parameters.
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            private progressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                // The dialog is created in onStart, so it already exists when onFailure or
                // onSuccess dismisses it.
                dialog = new progressDialog();
                dialog.ShowDialog(getActivity());
            }

            @Override
            public void onFailure(HttpException error, String message) {
                // The dialog is dismissed before the isAdded check, so it closes even after the
                // fragment has been detached.
                dialog.DisMiss();
                if (!isAdded()) {
                    return;// 已离开本页面
                }
                Toast.makeText(getActivity(), getActivity().getString(R.string.connect_failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.DisMiss();
                if (!isAdded()) {
                    return;
                }
                callupEntity = new Gson().fromJson(responseInfo.result, CallupEntity.class);
                if (callupEntity.getRes() == 1) {
                    // ACTION_DIAL opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intents = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callupEntity.getTelephone()));
                    intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intents);
                } else {
                    // On a non-1 result, the server's own message is shown.
                    Toast.makeText(getActivity(), callupEntity.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void InitInfoData() {
        MyUserInfoEntity myUserInfoEntity = AppContoroller.getController().getMemberidinfo();
        // There are three cases. Cached info is rendered; no cache but a member id triggers
        // GetUserInfo; with neither, the views keep their layout defaults.
        if (myUserInfoEntity != null) {
            // A new BitmapUtils is made per call, and the default face image is shown while
            // loading and when loading fails.
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
            bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_face);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_face);
            bitmapUtils.display(jump_personal, myUserInfoEntity.getFace());
            tx_nickname.setText(myUserInfoEntity.getNickname());
        } else if (!TextUtils.isEmpty(AppContoroller.getController().getMemberid())) {
            //获取用户信息
            GetUserInfo();
        }
    }

    /**获取登录用户信息
     *
     */
    private void GetUserInfo() {
        RequestParams params = new RequestParams();
        // The member id is sent as a query-string parameter even though the method is POST.
        params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, infourl, params, new RequestCallBack<String>() {

                    private progressDialog dialog;

                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog = new progressDialog();
                        dialog.ShowDialog(getActivity());
                    }

                    @Override
                    public void onFailure(HttpException error, String message) {
                        dialog.DisMiss();
                        if (!isAdded()) {
                            return;// 已离开本页面
                        }
                        Toast.makeText(getActivity(), getString(R.string.connect_failure), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.DisMiss();
                        if (!isAdded()) {
                            return;
                        }
                        MyUserInfoEntity infoEntity = new Gson().fromJson(responseInfo.result, MyUserInfoEntity.class);
                        if (infoEntity.getRes() == 1) {
                            // The entity is stored before InitInfoData runs again, so the second
                            // pass renders from the cache instead of taking the fetch branch.
                            AppContoroller.getController().setMemberidinfo(infoEntity);
                            //刷新
                            InitInfoData();
                        } else {
                            Toast.makeText(getActivity(), "数据加载失败!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is never checked, so INFO re-renders on any return, including a cancelled
        // one.
        switch (requestCode) {
            case INFO:
                InitInfoData();
                break;
            case LOGIN:
                // The profile is fetched only when login returned data and nothing is cached yet.
                // When a cached profile already exists, this branch does nothing and the views are
                // not refreshed.
                if (data != null) {
                    MyUserInfoEntity myUserInfoEntity = AppContoroller.getController().getMemberidinfo();
                    if (myUserInfoEntity == null) {
                        GetUserInfo();
                    }
                }
                break;
        }
    }
}
