/*
 * Shows one product's detail screen. On creation it reads the product id from the launching
 * Intent, sizes the picture area, then sends two independent HTTP requests: a POST for the product
 * data and a GET for its comments. When the product response returns res 1, SetData fills the
 * image pager and its dot indicators, hands the image and attribute lists to the two embedded
 * fragments, and renders name, price, sales, stock and the collected state. The parsed
 * productDetails is shared state read by later clicks: collecting chooses the add or delete
 * endpoint from its iscollect flag and flips that flag on success, and buy-now copies its fields
 * into a one-item order list. Cart, buy and collect actions first require a non-empty member id,
 * otherwise Login is opened.
 */
package com.zentezo.baicaibang;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.adapter.CommentAdapter;
import com.zentezo.baicaibang.adapter.MyViewPager;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.CommentEntity;
import com.zentezo.baicaibang.entity.OnlyEntity;
import com.zentezo.baicaibang.entity.ProductDetailsEntity;
import com.zentezo.baicaibang.entity.ShoppingCarListEntity;
import com.zentezo.baicaibang.fragment.GraphicFragment;
import com.zentezo.baicaibang.fragment.ParametersFragment;
import com.zentezo.baicaibang.utils.ScreenSize;
import com.zentezo.baicaibang.utils.SetShare;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;
import com.zentezo.baicaibang.view.HintDialogView;
import com.zentezo.baicaibang.view.MyListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces so one onClick serves the buttons in the main layout and in
 * the share popup, and onDismiss can undo the window dimming that ShowShare applies.
 */
public class ProductDetails extends FragmentActivity implements View.OnClickListener,PopupWindow.OnDismissListener {
    private MyListView mylistview;
    private ParametersFragment id_fragment_attr;
    private GraphicFragment id_fragment_graphic;
    private RadioButton rb_graphic,rb_parameter;
    /**
     * id is the product id string taken from the Intent extra "id". It is sent with every request
     * and parsed to an int in Buynow. memberid is re-read from the app controller before each
     * member action rather than cached once.
     */
    private String id,detalisurl="http://203.0.113.10:8099/json/product/detail.aspx",memberid;
    /**
     * Stays null until a product response is parsed, which is why SetColletion and Buynow check it
     * before use.
     */
    private ProductDetailsEntity productDetails;
    private TextView productname,productprice,productvolume,productstock,pay_number,tv_unit,tv_collect;
    private HintDialogView hintDialogView;
    private ViewPager viewpager;
    /**
     * Parallel lists: index i of picviews is the pager page for image i, and index i of roundview
     * is its indicator dot. Both are rebuilt together in initviewpage.
     */
    private ArrayList<View> picviews,roundview;
    private ImageView img_colletion;
    /**
     * Null until a comment response succeeds; the "more evaluation" click checks it before opening
     * the full comment list.
     */
    private CommentEntity commentEntity;
    private LinearLayout ll_tagcontainer;
    private RelativeLayout ll_containerpicture;
    private SetShare setShare;
    /**
     * The collection add and delete URLs double as a flag: the shared collection callback compares
     * its url against addurl to decide which state to apply.
     */
    private String commenturl="http://203.0.113.10:8099/json/comment/list.aspx", cancelurl="http://203.0.113.10:8099/json/collection/delete.aspx",addurl="http://203.0.113.10:8099/json/collection/add.aspx",addcarurl="http://203.0.113.10:8099/json/user/shoppingcar/add.aspx";
    private  View contentView;//分享弹窗布局
    /**
     * Window attributes whose alpha is lowered to 0.5 while the share popup is showing and set
     * back to 1.0 when it is dismissed.
     */
    private android.view.WindowManager.LayoutParams lp;
    /**
     * Created lazily on the first share click. The popup-only click cases dereference it, and
     * their buttons exist only inside the popup's layout.
     */
    private PopupWindow popwindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; the platform throws if a window
        // feature is requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_productdetails);
        SetState.setTranslucentStatus(this);
        InitView();
    }

    /**
     * Order matters here. The fragments are looked up before one is hidden, the picture container
     * is sized before images arrive, and the product id is read before the two requests that send
     * it.
     */
    private void InitView() {
        hintDialogView=new HintDialogView(this);
        lp = getWindow().getAttributes();
        id_fragment_graphic= (GraphicFragment) getSupportFragmentManager().findFragmentById(R.id.id_fragment_graphic);
        id_fragment_attr= (ParametersFragment) getSupportFragmentManager().findFragmentById(R.id.id_fragment_attr);
        // Hides the attributes fragment so the graphic-detail fragment is the tab shown first,
        // matching the rb_graphic branch in onClick.
        getSupportFragmentManager().beginTransaction().hide(id_fragment_attr).commit();
        findViewById(R.id.goback).setOnClickListener(this);
        findViewById(R.id.bt_buy).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.reduce_paynumber).setOnClickListener(this);
        findViewById(R.id.add_paynunber).setOnClickListener(this);
        findViewById(R.id.tx_moreevaluation).setOnClickListener(this);
        findViewById(R.id.addcar).setOnClickListener(this);
        productname=(TextView)findViewById(R.id.productname);
        productprice=(TextView)findViewById(R.id.productprice);
        productvolume=(TextView)findViewById(R.id.productvolume);
        productstock=(TextView)findViewById(R.id.productstock);
        pay_number=(TextView)findViewById(R.id.pay_number);
        tv_unit=(TextView)findViewById(R.id.tv_unit);
        tv_collect=(TextView)findViewById(R.id.tv_collect);
        tv_collect.setOnClickListener(this);
        img_colletion=(ImageView)findViewById(R.id.img_colletion);
        img_colletion.setOnClickListener(this);
        ll_containerpicture=(RelativeLayout)findViewById(R.id.ll_containerpicture);
        viewpager=(ViewPager)findViewById(R.id.viewpager);
        ll_tagcontainer=(LinearLayout)findViewById(R.id.ll_tagcontainer);
        rb_graphic=(RadioButton)findViewById(R.id.rb_graphic);
        rb_graphic.setOnClickListener(this);
        rb_parameter=(RadioButton)findViewById(R.id.rb_parameter);
        rb_parameter.setOnClickListener(this);
        SetPicContainer();
        mylistview=(MyListView)findViewById(R.id.mylistview);
        id=getIntent().getStringExtra("id");
        GetProductData();
        GetCommentList();
    }

    /**
     * Asks for comments of this product with fixed values ps=2 and pn=1, so only a short preview
     * list is shown on this screen.
     */
    private void GetCommentList() {
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("productid",id);
        params.addQueryStringParameter("ps","2");
        params.addQueryStringParameter("pn","1");
        SendRequestComments( params);
    }

    /**
     * The list ends up with no adapter in three cases: a network failure, a res other than 1, or a
     * count of zero.
     */
    private void SendRequestComments(RequestParams params) {
          HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, commenturl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException e, String s) {
                mylistview.setAdapter(null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("评论的列表",responseInfo.result);
                commentEntity = new Gson().fromJson(responseInfo.result, CommentEntity.class);
                // Both checks are needed. A response with res 1 but a count of 0 still clears the
                // adapter instead of building an empty CommentAdapter.
                if (commentEntity.getRes() == 1 && commentEntity.getCount()>0) {
                    CommentAdapter commentAdapter=new CommentAdapter(ProductDetails.this,commentEntity);
                    mylistview.setAdapter(commentAdapter);
                }else {
                    mylistview.setAdapter(null);
                }
            }
        });
    }

    /**
     * Sends the product id together with the default city and member id held by the app
     * controller.
     */
    private void GetProductData() {
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("id",id);
        params.addQueryStringParameter("city",AppContoroller.getController().getDefaultcity());
        params.addQueryStringParameter("memberid",AppContoroller.getController().getMemberid());
        SendRequest(params);
    }

    /**
     * The progress dialog is stored in a field of this callback, so each request owns its own
     * dialog. onStart creates it, and both onFailure and onSuccess dismiss it.
     */
    private void SendRequest(RequestParams params) {
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, detalisurl, params, new RequestCallBack<String>() {
            private progressDialog dialog;
            @Override
            public void onStart() {
                dialog=new progressDialog();
                dialog.ShowDialog(ProductDetails.this);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                hintDialogView.ShowDialog("加载失败,请重试!");
                dialog.DisMiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.DisMiss();
                Log.e("商品详情数据",responseInfo.result);
                productDetails = new Gson().fromJson(responseInfo.result, ProductDetailsEntity.class);
                // Only res 1 fills the screen. Any other value shows the server's msg and leaves
                // productDetails non-null, which Buynow then rejects through its own res check.
                if (productDetails.getRes() == 1) {
                    SetData();
                }else {
                    hintDialogView.ShowDialog(productDetails.getMsg());
                }
            }
        });
    }

    /**
     * Builds the pager first, then passes the image list to the graphic fragment and the attribute
     * list to the parameter fragment, then sets the text fields.
     */
    private void SetData() {
        initviewpage();
        //加载图片列表详情
        id_fragment_graphic.SetListImg(productDetails.getImglist());
        id_fragment_attr.SetAttrList(productDetails.getAttr());
        productname.setText(productDetails.getName());
        // Prefixes the price with the yuan sign, so a currentprice of 12.5 shows as "￥12.5".
        productprice.setText(String.format("￥%s",productDetails.getCurrentprice()));
        tv_unit.setText(productDetails.getUnit());
        productvolume.setText(String.format("销量：%s",String.valueOf(productDetails.getVolume())));
        productstock.setText(String.format("库存：%s",String.valueOf(productDetails.getStock())));
        if (productDetails.isIscollect()) {
            SetIsCollect(true);
        }else {
            SetIsCollect(false);
        }
    }

    /**
     * setCompoundDrawables uses the drawable's existing bounds, so each icon is given a 20dp
     * square before it is placed above the text. The text switches between the collected and
     * uncollected labels.
     */
    private void SetIsCollect(boolean isCollect){
        int dp_20=ScreenSize.dip2px(this,20);
        if (isCollect) {
            Drawable selectdw=getResources().getDrawable(R.drawable.ic_details_collection_select);
            selectdw.setBounds(0,0,dp_20,dp_20);
            tv_collect.setText("已收藏");
            tv_collect.setCompoundDrawables(null,selectdw,null,null);
        }else {
            Drawable unselectdw=getResources().getDrawable(R.drawable.ic_details_collection_unselect);
            unselectdw.setBounds(0,0,dp_20,dp_20);
            tv_collect.setText("收藏");
            tv_collect.setCompoundDrawables(null,unselectdw,null,null);
        }
    }
    /**
     * Makes one full-size, center-cropped ImageView page and one 8dp dot with 3dp side margins per
     * image. Dot 0 starts in the selected shape. With 3 images this gives 3 pages and 3 dots, with
     * the first dot highlighted.
     */
    private void initviewpage() {
        picviews=new ArrayList<>();
        roundview=new ArrayList<>();
        LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        int roundsize= ScreenSize.dip2px(this,8);
        int roundspacing= ScreenSize.dip2px(this,3);
        // Both containers are cleared first, so a repeated call does not stack extra dots next to
        // the old ones.
        ll_tagcontainer.removeAllViews();
        viewpager.removeAllViews();
        for (int i=0;i<productDetails.getImglist().size();i++) {
            ImageView iv=new ImageView(this);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            iv.setLayoutParams(mParams);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A separate BitmapUtils is created for each image and loads that image's iconimgurl
            // into its page.
            BitmapUtils bitmapUtils=new BitmapUtils(this);
            bitmapUtils.display(iv,productDetails.getImglist().get(i).getIconimgurl());
            picviews.add(iv);
            //圆环
            View iv_round=new View(this);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(roundsize,roundsize);
            layoutParams.setMargins(roundspacing,0,roundspacing,0);
            iv_round.setLayoutParams(layoutParams);
            if (i==0) {
                iv_round.setBackgroundResource(R.drawable.shape_roundview_select_color);
            }else {
                iv_round.setBackgroundResource(R.drawable.shape_roundview_notmal_color);
            }
            ll_tagcontainer.addView(iv_round);
            roundview.add(iv_round);
        }
        // The adapter wraps picviews, and MyPageChangeListener keeps the dots in step with the
        // visible page.
        MyViewPager myviewpager=new MyViewPager(picviews);
        viewpager.setAdapter(myviewpager);
        viewpager.setOnPageChangeListener(new MyPageChangeListener());
        viewpager.setCurrentItem(0);
    }

    /**
     * Recolors every dot on each page change instead of tracking only the previous one. It loops
     * over the image list size, so it relies on roundview having one dot per image.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int currentiem;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentiem=position;
            // Swiping to page 1 of 3 sets dot 1 to the select shape and dots 0 and 2 to the normal
            // shape.
            for (int i=0;i<productDetails.getImglist().size();i++) {
                if (currentiem==i) {
                    roundview.get(i).setBackgroundResource(R.drawable.shape_roundview_select_color);
                }else {
                    roundview.get(i).setBackgroundResource(R.drawable.shape_roundview_notmal_color);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * Makes the picture area as wide as the screen and 0.618 of that width tall. intValue
     * truncates, so a 1080 px wide screen gives 1080 × 0.618 = 667.44, which becomes 667.
     */
    private void SetPicContainer() {
        BigDecimal bigDecimal=new BigDecimal(ScreenSize.getwidthsize(this));
        BigDecimal multiply= bigDecimal.multiply(new BigDecimal(0.618));
        ViewGroup.LayoutParams piclayoutParams=ll_containerpicture.getLayoutParams();
        piclayoutParams.width=ScreenSize.getwidthsize(this);
        piclayoutParams.height= multiply.intValue();
        ll_containerpicture.setLayoutParams(piclayoutParams);
    }

    @Override
    public void onClick(View v) {
        // This local id is the clicked view's id and shadows the product-id field inside this
        // method.
        int id=v.getId();
        switch (id) {
            // Each share case dismisses the popup after starting the share, which also triggers
            // onDismiss and restores window opacity.
            case R.id.ll_qq: //分享到qq
                setShare=new SetShare();
                setShare.Shareqq(this);
                popwindow.dismiss();
                break;
            case  R.id.ll_wx://微信朋友圈
                setShare=new SetShare();
                setShare.ShareWxMoments(this);
                popwindow.dismiss();
                break;
            case R.id.ll_wb://微博
                setShare=new SetShare();
                setShare.ShareSinaWeibo(this);
                popwindow.dismiss();
                break;
            case R.id.goback:
                finish();
                break;

            case R.id.bt_cancel://取消分享
                popwindow.dismiss();
                break;
            case R.id.share://分享
               ShowShare();
                break;
            // The icon and the label both toggle collection. Without a member id, Login is opened
            // and no request is sent.
            case R.id.img_colletion:
            case R.id.tv_collect:
                memberid=AppContoroller.getController().getMemberid();
                if (TextUtils.isEmpty(memberid)) {
                    Intent intent=new Intent();
                    intent.setClass(this,Login.class);
                    startActivity(intent);
                }else {
                    SetColletion();
                }
                break;
            case R.id.tx_moreevaluation:
                // Opens the full comment list only after a comment response with res 1 has
                // arrived. this.id is used to pass the product id rather than the shadowing view
                // id.
                if (commentEntity!=null && commentEntity.getRes()==1) {
                    Intent intent=new Intent();
                    intent.setClass(this,ALLEvaluation.class);
                    intent.putExtra("id",this.id);
                    startActivity(intent);
                }
                break;
            // Each tab hides the other fragment and shows its own, using two separate
            // transactions.
            case R.id.rb_graphic:
                getSupportFragmentManager().beginTransaction().hide(id_fragment_attr).commit();
                getSupportFragmentManager().beginTransaction().show(id_fragment_graphic).commit();
                break;
            case R.id.rb_parameter:
                getSupportFragmentManager().beginTransaction().hide(id_fragment_graphic).commit();
                getSupportFragmentManager().beginTransaction().show(id_fragment_attr).commit();
                break;
            case R.id.reduce_paynumber:
                ReduceNumber();
                break;
            case R.id.add_paynunber:
                memberid=AppContoroller.getController().getMemberid();
                AddNumber();
                break;
            case R.id.addcar:
                memberid=AppContoroller.getController().getMemberid();
                if (TextUtils.isEmpty(memberid)) {
                    Intent intent=new Intent();
                    intent.setClass(this,Login.class);
                    startActivity(intent);
                }else {
                    AddShippingCar();
                }
                break;
            case R.id.bt_buy:
                memberid=AppContoroller.getController().getMemberid();
                if (TextUtils.isEmpty(memberid)) {
                    Intent intent=new Intent();
                    intent.setClass(this,Login.class);
                    startActivity(intent);
                }else {
                    Buynow();
                }
                break;

        }

    }

    /**
     * Runs only once a product response with res 1 is loaded. It builds a single cart element from
     * the current quantity text, price, product id, name and first image, and passes it to
     * MakeSureOrder as a Serializable list under "SER_KEY".
     */
    private void Buynow() {
        if (productDetails!=null) {
            if (productDetails.getRes()==1) {
                //插入一条数据
                List<ShoppingCarListEntity.Elements> selectorshopping=new ArrayList<>();
                ShoppingCarListEntity.Elements elements=new ShoppingCarListEntity.Elements();
                elements.setBuycount(pay_number.getText().toString().trim());
                elements.setCurrentprice(productDetails.getCurrentprice());
                // Integer.parseInt turns the Intent's string id into the numeric productid that
                // the element stores.
                elements.setProductid(Integer.parseInt(id));
                elements.setName(productDetails.getName());
                List<ProductDetailsEntity.Imglist> imglist=productDetails.getImglist();
                // When the product has no images, the element's icon url is simply left unset.
                if (imglist.size()>0){
                    elements.setIconimgurl(imglist.get(0).getIconimgurl());
                }
                selectorshopping.add(elements);
                Intent intent=new Intent();
                intent.setClass(this, MakeSureOrder.class);
                Bundle mBundle=new Bundle();
                // The cast to Serializable compiles and works because ArrayList implements
                // Serializable.
                mBundle.putSerializable("SER_KEY",(Serializable)selectorshopping);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds the popup once: full width, 160dp tall and focusable, with its four buttons routed to
     * this activity's onClick. A second share click while it is showing closes it; otherwise it
     * opens at the bottom and dims the window.
     */
    private void ShowShare() {
        if (popwindow == null) {
            contentView = getLayoutInflater().inflate(R.layout.layout_popupwindow, null);
            popwindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ScreenSize.dip2px(this,160), true);
            popwindow.setTouchable(true);
            popwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popwindow.setAnimationStyle(R.style.main_menu_animstyle);
            popwindow.setOnDismissListener(this);
            contentView.findViewById(R.id.bt_cancel).setOnClickListener(this);
            contentView.findViewById(R.id.ll_qq).setOnClickListener(this);
            contentView.findViewById(R.id.ll_wb).setOnClickListener(this);
            contentView.findViewById(R.id.ll_wx).setOnClickListener(this);
        }
        if (popwindow.isShowing()) {
            popwindow.dismiss();
        } else {
            popwindow.showAtLocation(contentView,
                    Gravity.BOTTOM, 0, 0);
            SetActivityBackground(0.5f);
        }
    }

    /**
     * Changes the whole activity window's alpha. 0.5 dims it behind the popup and 1.0 restores it.
     * lp is fetched again if it is null.
     */
    private void SetActivityBackground(float v) {
        if (lp==null) {
            lp=getWindow().getAttributes();
        }
        lp.alpha=v;
        getWindow().setAttributes(lp);
    }

    /**
     * Sends the member id, product id and the trimmed quantity text as buycount.
     */
    private void AddShippingCar() {
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("memberid",AppContoroller.getController().getMemberid());
        params.addQueryStringParameter("productid",id);
        params.addQueryStringParameter("buycount",pay_number.getText().toString().trim());
        SendAddRequest(params);
    }

    /**
     * res 0 only shows the server message. Any other res shows the message and also raises the
     * unread count through SetUnread.
     */
    private void SendAddRequest(RequestParams params) {
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, addcarurl, params, new RequestCallBack<String>() {
            private progressDialog dialog;
            @Override
            public void onStart() {
                dialog=new progressDialog();
                dialog.ShowDialog(ProductDetails.this);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                hintDialogView.ShowDialog("操作失败,请重试");
                dialog.DisMiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.DisMiss();
             OnlyEntity onlyEntity= new Gson().fromJson(responseInfo.result, OnlyEntity.class);
                if (onlyEntity.getRes()==0) {
                    hintDialogView.ShowDialog(onlyEntity.getMsg());
                }else {
                  hintDialogView.ShowDialog(onlyEntity.getMsg());
                    SetUnread();
                }
            }
        });
    }

    /**
     * Caps the quantity at 99. From 98 a tap gives 99; at 99 the value stays and a limit hint is
     * shown.
     */
    private void AddNumber() {
        int number=Integer.parseInt(pay_number.getText().toString());
        if (number<99) {
            number++;
            pay_number.setText(String.valueOf(number));
        }else {
            hintDialogView.ShowDialog("已达到上限数量");
        }
    }

    /**
     * Keeps the quantity at least 1. A tap at 1 is silently ignored and no hint is shown.
     */
    private void ReduceNumber() {
        int number=Integer.parseInt(pay_number.getText().toString());
        if (number>1) {
            number--;
            pay_number.setText(String.valueOf(number));
        }
    }

    /**
     * Picks the delete endpoint if the product is already collected and the add endpoint
     * otherwise. It does nothing before product data has loaded.
     */
    private void SetColletion(){
        if (productDetails!=null) {
            if (productDetails.isIscollect()) { //已经收藏过了
                OperationColletion(cancelurl);
            }else {  //没有收藏    收藏操作
                OperationColletion(addurl);
            }
        }
    }

    private void OperationColletion(String url) {
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("productid",id);
        params.addQueryStringParameter("memberid",AppContoroller.getController().getMemberid());
        SendRequest(params,url);
    }

    /**
     * url is final so the callback can compare it with addurl. On res 1 both the icon and
     * productDetails.iscollect are updated, so the next click chooses the opposite endpoint. Any
     * url other than addurl is treated as a cancel.
     */
    private void SendRequest(RequestParams params,final String url) {
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {
            private progressDialog dialog;
            @Override
            public void onStart() {
                dialog=new progressDialog();
                dialog.ShowDialog(ProductDetails.this);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                hintDialogView.ShowDialog("操作失败,请重试!");
                dialog.DisMiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.DisMiss();
                Log.e("收藏操作",responseInfo.result);
                OnlyEntity onlyEntity=new Gson().fromJson(responseInfo.result,OnlyEntity.class);
                if (onlyEntity.getRes()==1) {
                    if (url.equals(addurl)) {
                        SetIsCollect(true);
                        productDetails.setIscollect(true);
                        hintDialogView.ShowDialog("收藏成功!");
                    }else {
                        SetIsCollect(false);
                        productDetails.setIscollect(false);
                        hintDialogView.ShowDialog("取消收藏");
                    }
                }else {
                    hintDialogView.ShowDialog(onlyEntity.getMsg());
                }
            }
        });
    }

    /**
     * Adds one to the app controller's unread count, then calls MainActivity.SetShopCount
     * statically so the main screen refreshes its badge.
     */
    private void SetUnread(){
        int unreadcount=AppContoroller.getController().getUnreadcount();
        unreadcount++;
        AppContoroller.getController().setUnreadcount(unreadcount);
        MainActivity.SetShopCount();
    }
    /**
     * Called by the popup for every dismissal, whether from a button or an outside touch, so the
     * window always returns to full opacity.
     */
    @Override
    public void onDismiss() {
        SetActivityBackground(1.0f);
    }
}
