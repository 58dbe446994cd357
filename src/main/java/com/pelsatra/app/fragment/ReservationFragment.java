/*
 * Shows a grid of reservation services and opens a ReservationServiceFragment for the one tapped.
 * The grid lists only the known names found in the given service list, or all six when there is no
 * list. A tap first checks the stored "phonNum" through islogin; if that fails it opens
 * LoginFragment. Otherwise the service name and pd choose the numbers passed on. The list and pd
 * are also put in the arguments, so a recreated fragment can rebuild the list from names alone.
 */
package com.pelsatra.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.adapter.ResGridAdapter;
import com.pelsatra.app.entity.Service;
import com.pelsatra.app.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint rule for fragments with non-default constructors, since the service list and
 * pd come in through the constructor (and its arguments, for a recreation).
 */
@SuppressLint("ValidFragment")
public class ReservationFragment extends BaseFragment {
	@ViewInject(R.id.resgrid)
	private GridView gridView;
	/**
	 * This is what the adapter shows; onItemClick reads the tapped cell from it by position.
	 */
	private List<Service> gridServices;
	private ResGridAdapter adapter;
	private List<Service> services;
	/**
	 * Only 0 and 1 lead anywhere in onItemClick; any other value makes a tap on a service do
	 * nothing.
	 */
	private int pd;

	/** The system recreates the screen through this constructor; onCreateView reads the arguments. */
	public ReservationFragment() {
		this(null, 0);
	}

	/**
	 * Sets the toolbar and tab icon and color fields the base fragment reads.
	 */
	public ReservationFragment(List<Service> services, int pd) {
		leftVisibility = View.VISIBLE;
		leftImg = R.drawable.back;
		title = "预约到店";
		right1Visibility = View.INVISIBLE;

		right1Img = R.drawable.set;
		right2Visibility = View.INVISIBLE;
		commitVisibility = View.INVISIBLE;
		bottomVisibility = View.GONE;
		uchongivImg = R.drawable.uchongunselect;
		timerImg = R.drawable.timer_unselect;
		hospitalImg = R.drawable.hospital_unselect;
		myImg = R.drawable.myaccount_select;
		uchongtvcolor = R.color.black;
		timertvcolor = R.color.black;
		hospitaltvcolor = R.color.black;
		mytvcolor = R.color.blue;
		this.pd = pd;
		this.services = services;
		// pd and the service names, all that submit reads of the services, outlive a recreation.
		Bundle args = new Bundle();
		args.putInt("pd", pd);
		if (services != null) {
			ArrayList<String> names = new ArrayList<String>();
			for (Service s : services) {
				names.add(s.getService());
			}
			args.putStringArrayList("services", names);
		}
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutId = R.layout.fragment_reservation;
		// After a recreation the constructor's list is null, so the services are rebuilt from the
		// saved names. Each rebuilt Service holds only its name, which is all submit compares.
		pd = getArguments().getInt("pd");
		if (services == null && getArguments().getStringArrayList("services") != null) {
			services = new ArrayList<Service>();
			for (String name : getArguments().getStringArrayList("services")) {
				Service s = new Service();
				s.setService(name);
				services.add(s);
			}
		}
		// The base view must exist and be injected before submit, because submit sets the adapter
		// on gridView.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, rootView);
		submit();
		initView();
		initData();
		return rootView;
	}

	public void submit() {
		// Keeps only the six known service names, in the order they appear in services; duplicates
		// add duplicate cells and unknown names are dropped. A null list shows all six.
		if (services != null) {
			gridServices = new ArrayList<Service>();
			for (Service s : services) {
				if ("门诊".equals(s.getService())) {
					gridServices.add(new Service(R.drawable.reservation_clinic, "门诊"));
				}
				if ("疫苗".equals(s.getService())) {
					gridServices.add(new Service(R.drawable.reservation_vaccine, "疫苗"));
				}
				if ("驱虫".equals(s.getService())) {
					gridServices.add(new Service(R.drawable.reservation_desinsectization, "驱虫"));
				}
				if ("美容".equals(s.getService())) {
					gridServices.add(new Service(R.drawable.reservation_hairdressing, "美容"));
				}
				if ("洗澡".equals(s.getService())) {
					gridServices.add(new Service(R.drawable.reservation_bath, "洗澡"));
				}
				if ("寄养".equals(s.getService())) {
					gridServices.add(new Service(R.drawable.reservation_fosterage, "寄养"));
				}
			}
		} else {
			gridServices = new ArrayList<Service>();
			gridServices.add(new Service(R.drawable.reservation_clinic, "门诊"));
			gridServices.add(new Service(R.drawable.reservation_vaccine, "疫苗"));
			gridServices.add(new Service(R.drawable.reservation_desinsectization, "驱虫"));
			gridServices.add(new Service(R.drawable.reservation_hairdressing, "美容"));
			gridServices.add(new Service(R.drawable.reservation_bath, "洗澡"));
			gridServices.add(new Service(R.drawable.reservation_fosterage, "寄养"));
		}
		adapter = new ResGridAdapter(gridServices, getActivity());
		gridView.setAdapter(adapter);
	}

	@Override
	@OnItemClick(R.id.resgrid)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (islogin()) {
			// 门诊
			if (gridServices.get(position).getServicedesc().equals("门诊")) {
				if (pd == 0) {
					((MainActivity) getActivity())
							.replaceFragment(new ReservationServiceFragment("预约门诊", 0, 1, pd));
				} else if (pd == 1) {
					((MainActivity) getActivity())
							.replaceFragment(new ReservationServiceFragment("预约门诊", 6, 1, pd));
				}
			}
			if (gridServices.get(position).getServicedesc().equals("疫苗")) {// 疫苗
				if (pd == 0) {
					((MainActivity) getActivity())
							.replaceFragment(new ReservationServiceFragment("预约疫苗", 1, 13, pd));
				} else if (pd == 1) {
					((MainActivity) getActivity())
							.replaceFragment(new ReservationServiceFragment("预约疫苗", 6, 13, pd));
				}
			}
			if (gridServices.get(position).getServicedesc().equals("驱虫")) {// 驱虫
				if (pd == 0) {
					((MainActivity) getActivity())
							.replaceFragment(new ReservationServiceFragment("预约驱虫", 2, 14, pd));
				} else if (pd == 1) {
					((MainActivity) getActivity())
							.replaceFragment(new ReservationServiceFragment("预约驱虫", 6, 14, pd));
				}
			}
			if (gridServices.get(position).getServicedesc().equals("美容")) {// 美容
				if (pd == 0) {
					((MainActivity) getActivity())
							.replaceFragment(new ReservationServiceFragment("预约美容", 3, 2, pd));
				} else if (pd == 1) {
					((MainActivity) getActivity())
							.replaceFragment(new ReservationServiceFragment("预约美容", 6, 2, pd));
				}
			}
			if (gridServices.get(position).getServicedesc().equals("洗澡")) {// 洗澡
				if (pd == 0) {
					((MainActivity) getActivity())
							.replaceFragment(new ReservationServiceFragment("预约洗澡", 4, 15, pd));
				} else if (pd == 1) {
					((MainActivity) getActivity())
							.replaceFragment(new ReservationServiceFragment("预约洗澡", 6, 15, pd));
				}
			}
			if (gridServices.get(position).getServicedesc().equals("寄养")) {// 寄养
				if (pd == 0) {
					((MainActivity) getActivity())
							.replaceFragment(new ReservationServiceFragment("预约寄养", 5, 3, pd));
				} else if (pd == 1) {
					((MainActivity) getActivity())
							.replaceFragment(new ReservationServiceFragment("预约寄养", 7, 3, pd));
				}
			}
		} else {
			((MainActivity) getActivity()).replaceFragment(new LoginFragment());
		}
	}

	/**
	 * Counts as logged in only when the stored "phonNum" is exactly 11 characters. With the
	 * default of "", the length is 0, so the method returns false.
	 */
	public boolean islogin() {
		if (SharedPreferencesUtil.getData(getActivity(), "phonNum", "") == null
				|| ((String) SharedPreferencesUtil.getData(getActivity(), "phonNum", "")).length() != 11) {
			return false;
		}
		return true;
	}

}
