/*
 * Hosts four bottom tabs in one container. Each fragment is added on first use, and switching
 * hides every visible fragment in mFragmentList before showing the chosen one. The cart and info
 * tabs need a non-empty member id from AppContoroller; otherwise Login is started for a result.
 * When Login returns, the tab opens only if the result carried an Intent; if not, the previously
 * shown tab's button is checked again. A static badge shows the unread cart count.
 */
package com.zentezo.baicaibang;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.fragment.HomeFragment;
import com.zentezo.baicaibang.fragment.MenuFragment;
import com.zentezo.baicaibang.fragment.MyInfoFragment;
import com.zentezo.baicaibang.fragment.ShoppingCarFragment;
import com.zentezo.baicaibang.utils.SetState;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	// Fragment
	private HomeFragment mHomeFragment;
	/**
	 * Each fragment is appended once, when it is added to the container; hideAndShowFragment can
	 * only hide what is listed here.
	 */
	private List<Fragment> mFragmentList;
	private MenuFragment mMenufragment;
	private ShoppingCarFragment mShoppingcarfragment;
	private MyInfoFragment myInfofragment;

	private RadioGroup rgMainRadioGroup;
	/**
	 * Nothing in this class reads it except through GetCatefirst and SetCateFirst.
	 */
	private int currentcate = 0;// 记录当前点击首页分类
	/**
	 * Holds the index of the tab actually on screen, from 0 (home) to 3 (info). onActivityResult
	 * passes it to getChildAt, so it must match the order of the buttons in the group.
	 */
	private int CurrentRadioposition=0;
	
	/**
	 * Request codes for Login, telling onActivityResult which tab to open after a successful
	 * sign-in.
	 */
	private static final int SHOPCAR = 0;// 购物车Caode
	private static final int PERSONCODE = 1;// 我的个人信息Caode
	
	/**
	 * Static so that SetShopCount can be static. It is assigned in InitView, so SetShopCount needs
	 * an instance to have been created first.
	 */
	private static TextView count;// 红点-购物车数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);// 重建时不恢复旧页面，由InitView和选中的标签重新添加
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	/**
	 * 初始化控件
	 */
	private void InitView() {
		count = (TextView) findViewById(R.id.count);
		rgMainRadioGroup = (RadioGroup) findViewById(R.id.rg_main_group);
		rgMainRadioGroup.setOnCheckedChangeListener(this);

		mFragmentList = new ArrayList<Fragment>();

		// Looks for a fragment already in the container first; the list entry is added only for a
		// newly created one.
		mHomeFragment = (HomeFragment) getSupportFragmentManager()
				.findFragmentById(R.id.ll_main_container);
		if (mHomeFragment == null) {
			mHomeFragment = new HomeFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.ll_main_container, mHomeFragment)
					.commit();
			mFragmentList.add(mHomeFragment);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		switch (checkedId) {

		case R.id.rb_main_home:
			CurrentRadioposition=0;
			hideAndShowFragment(fragmentTransaction, mHomeFragment);
			break;
		case R.id.rb_main_menu:
			CurrentRadioposition=1;
			if (mMenufragment==null) {
				mMenufragment=new MenuFragment();
				// The add and the show share one transaction, which is committed in
				// hideAndShowFragment.
				fragmentTransaction.add(R.id.ll_main_container, mMenufragment);
				mFragmentList.add(mMenufragment);
			}
			hideAndShowFragment(fragmentTransaction, mMenufragment);

			break;
		case R.id.rb_main_shopingcar:
		String memberid = AppContoroller.getController().getMemberid();
		if(!TextUtils.isEmpty(memberid)){
			CurrentRadioposition=2;
			JumpShopCar();
		}else{
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, Login.class);
		startActivityForResult(intent, SHOPCAR);
		}
			break;
		case R.id.rb_main_myinfo:
			String memberid2 = AppContoroller.getController().getMemberid();
			if(!TextUtils.isEmpty(memberid2)){
				CurrentRadioposition=3;
				JumPerson();
			}else{
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, Login.class);
				startActivityForResult(intent, PERSONCODE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 我的资料界面
	 */
	private void JumPerson() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (myInfofragment==null) {
			myInfofragment=new MyInfoFragment();
			fragmentTransaction.add(R.id.ll_main_container, myInfofragment);
			mFragmentList.add(myInfofragment);
		}else{
			// An existing info fragment reloads its data each time the tab is opened.
			myInfofragment.InitInfoData();
		}
		hideAndShowFragment(fragmentTransaction, myInfofragment);
	}
	
	/**
	 * 购物车界面
	 */
	private void JumpShopCar() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (mShoppingcarfragment==null) {
			mShoppingcarfragment=new ShoppingCarFragment();
			fragmentTransaction.add(R.id.ll_main_container, mShoppingcarfragment);
			mFragmentList.add(mShoppingcarfragment);
		}else{
			mShoppingcarfragment.GetShoppingListData();
		}
		// Opening the cart clears the unread count, so the following SetShopCount hides the badge.
		AppContoroller.getController().setUnreadcount(0);
		SetShopCount();
		hideAndShowFragment(fragmentTransaction, mShoppingcarfragment);
	}
	
	/**
	 * Fragment切换
	 * @param fragmentTransaction
	 * @param f
	 */
	private void hideAndShowFragment(
			FragmentTransaction fragmentTransaction, Fragment f) {
		// A fragment added earlier in the same transaction is not yet visible, so it is not
		// hidden. If f is already visible, it is hidden and shown in the same transaction and
		// stays visible.
		for (int i = 0; i < mFragmentList.size(); i++) {
			if (mFragmentList.get(i).isVisible()) {
				fragmentTransaction.hide(mFragmentList.get(i));
			}
		}
		fragmentTransaction.show(f).commit();
	}
	
	public void JumpMenufragment(){
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (mMenufragment==null) {
			mMenufragment=new MenuFragment();
			fragmentTransaction.add(R.id.ll_main_container, mMenufragment);
			mFragmentList.add(mMenufragment);
		}else{
		mMenufragment.GetCategory(null);
		}
		hideAndShowFragment(fragmentTransaction, mMenufragment);
		// If the menu button was not already checked, this fires onCheckedChanged, which finds
		// mMenufragment set and shows it again in a second transaction.
		rgMainRadioGroup.check(R.id.rb_main_menu);
	}

	/**
	 * Assumes the cart tab has been opened once, since mShoppingcarfragment is created only in
	 * JumpShopCar; the same holds for SetShoppingPrice.
	 */
	public void SetShoppingFragmentIsEnpty() {
		mShoppingcarfragment.Setll_empty();
	}
	
	public void SetShoppingPrice(){
		mShoppingcarfragment.SetPrice();
	}
	
	/**
	 * 更新徽标
	 */
	public static void SetShopCount() {
		int unreadcount = AppContoroller.getController().getUnreadcount();
		if (unreadcount > 0) {
			count.setText(String.valueOf(unreadcount));
			count.setVisibility(View.VISIBLE);
		} else {
			count.setVisibility(View.INVISIBLE);
		}
	}

	public int GetCatefirst(){
		return currentcate;
	}
	
	public void SetCateFirst(int currentcate) {
         this.currentcate=currentcate;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on return from Login, before or after onActivityResult opens the info tab.
		if (myInfofragment!=null) {
			myInfofragment.InitInfoData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SHOPCAR:
			// Login returns an empty Intent with RESULT_OK on one of its success paths; otherwise
			// data is null. In that case the previous tab's button is checked again, which
			// re-enters onCheckedChanged for that tab.
			if (data!=null) {
				CurrentRadioposition=2;
				JumpShopCar();
			}else{
				((RadioButton)rgMainRadioGroup.getChildAt(CurrentRadioposition)).setChecked(true);
			}
			break;
		case PERSONCODE:
			if (data!=null) {
				CurrentRadioposition=3;
				JumPerson();
			}else{
				((RadioButton)rgMainRadioGroup.getChildAt(CurrentRadioposition)).setChecked(true);
			}
			break;
		default:
			break;
		}
	}
}
