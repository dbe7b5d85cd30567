/*
 * Lets the shop look up cars now parked by plate and send one or several of them to
 * ParkInfoActivity. The plate starts from AppApplication.loadLeboPid and is edited through
 * PlateKeyboard, and each change updates plate. A full plate, or the search button with any
 * non-empty plate, calls loadCars, whose result fills CarAdapter and switches between the list and
 * the no-car view. The fragment stays registered with EventBus for its whole life, so
 * ResetCarEvent and CarRemovedEvent can arrive while its view is absent. The keyboard is dismissed
 * whenever the tab pauses, hides or opens another screen.
 */
package com.rennevel.lebobussiness.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.PlateKeyboard;
import com.a.PlateListener;
import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.ParkInfoActivity;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import com.rennevel.lebobussiness.util.DateUtils;
import com.rennevel.lebobussiness.util.DialogUtils;
import com.rennevel.sdk.api.DiscountApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.models.StatusInfoModel;
import com.rennevel.sdk.datas.results.base.Result;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠劵tab：用车牌键盘输入车牌（从默认车牌前缀开始），查询在场车辆，选择一辆或多辆车进入停车信息。
 * 设置里的开关（loadShowFlag）打开时，每次切到本tab车牌键盘自动弹出。
 */
public class CouponFragment extends Fragment {
    LEBOTittleBar tittleBar;
    TextView plateText;//车牌
    Button search;//查询按钮
    ListView listView;//车辆列表
    RelativeLayout noCar;//未找到车辆
    Button but;//优惠所选车辆
    CarAdapter adapter;
    /**
     * The one keyboard on screen, kept so it can be dismissed before a new one opens or the tab
     * leaves.
     */
    PlateKeyboard plateKeyboard;
    /**
     * The plate as entered, blanks left out, e.g. "湘A123".
     */
    String plate;
    /**
     * The last full plate looked up by itself, so the keyboard's repeated reports of one key ask
     * only once.
     */
    String queriedPlate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy rather than with the view, so events can
        // come before onCreateView or after the view is gone; the handlers check for that.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        tittleBar = (LEBOTittleBar) view.findViewById(R.id.tittleBar);
        plateText = (TextView) view.findViewById(R.id.fg_coupon_plate);
        search = (Button) view.findViewById(R.id.fg_coupon_search);
        listView = (ListView) view.findViewById(R.id.fg_coupon_list);
        noCar = (RelativeLayout) view.findViewById(R.id.fg_coupon_noCar);
        but = (Button) view.findViewById(R.id.fg_coupon_but);

        tittleBar.setTittle("优惠劵");
        // The field starts from the stored prefix, the same value that ResetCarEvent restores.
        plate = AppApplication.loadLeboPid(getActivity());
        plateText.setText(plate);
        plateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });
        //查询车辆，车牌不全时列出所有包含它的车辆
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-empty plate is searched, so a partial one such as "湘A1" is sent as it
                // is.
                if (plate.length() == 0) {
                    DialogUtils.showToast(getActivity(), "请输入车牌号");
                } else {
                    loadCars(plate);
                }
            }
        });
        adapter = new CarAdapter(getActivity());
        listView.setAdapter(adapter);
        //点击一辆车
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens just that car, wrapped in a one-item list so openParkInfo takes the
                // same shape from both paths; ticks are ignored here.
                ArrayList<StatusInfoModel> cars = new ArrayList<>();
                cars.add(adapter.getCars().get(position));
                openParkInfo(cars);
            }
        });
        //所选的多辆车一起优惠
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getChecked().size() == 0) {
                    DialogUtils.showToast(getActivity(), "请选择车辆");
                    return;
                }
                // CouponPalyActivity serves every car at the first car's park.
                for (StatusInfoModel car : adapter.getChecked()) {
                    // Each pid is compared with the first ticked car's pid; for example, ticks at
                    // parks 3, 3 and 5 stop at the third car, and nothing opens.
                    if (!car.pid.equals(adapter.getChecked().get(0).pid)) {
                        DialogUtils.showToast(getActivity(), "请选择同一停车场的车辆");
                        return;
                    }
                }
                // A copy, so later changes to the ticks don't alter the list that is handed on.
                openParkInfo(new ArrayList<StatusInfoModel>(adapter.getChecked()));
            }
        });
        return view;
    }

    /**
     * 车牌键盘，从当前车牌继续输入；输入满7位时自动查询
     */
    public void showKeyboard() {
        // Only one keyboard at a time: the old one is closed before a new one is made.
        if (plateKeyboard != null) {
            plateKeyboard.dismiss();
        }
        plateKeyboard = new PlateKeyboard(getActivity(), false);
        // The keyboard gets the current plate, so editing continues from it rather than from
        // blank.
        plateKeyboard.show(getActivity(), plate, new PlateListener() {
            @Override
            public void onPlateChanged(String text) {
                // The keyboard reports blank slots as spaces.
                plate = text.replace(" ", "");
                plateText.setText(plate);
                // Trace: after "湘A1234" (7 characters) a query runs and queriedPlate becomes that
                // plate; the keyboard reporting the same text again asks nothing; an eighth
                // character changes the plate and asks again.
                if (plate.length() >= 7 && !plate.equals(queriedPlate)) {
                    queriedPlate = plate;
                    loadCars(plate);
                }
            }
        });
    }

    /**
     * Pops the keyboard up once the tab shows, when the switch in SettingActivity is on.
     */
    private void showKeyboardIfSet() {
        if (AppApplication.loadShowFlag(getActivity())) {
            // Posted: the popup needs the window, which is attached after the first resume.
            plateText.post(new Runnable() {
                @Override
                public void run() {
                    // By the time the posted task runs, the tab may have paused or been hidden, so
                    // the keyboard opens only if the tab is still showing.
                    if (isResumed() && !isHidden()) {
                        showKeyboard();
                    }
                }
            });
        }
    }

    /**
     * 查询在场车辆
     */
    public void loadCars(String vno) {
        // An empty pid looks in every park of the shop.
        new DiscountApi(getActivity()).getVehicleStatusInfo(vno, "", new ResultCallback<Result<StatusInfoModel>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Result<StatusInfoModel> result) {
                // The answer can come after the fragment has left its activity; then the views are
                // not touched.
                if (getActivity() == null) {
                    return;
                }
                if (result.getRetcode() == 0) {
                    // The data is copied into a new list, which CarRemovedEvent later removes
                    // from; null data counts as no cars. setCars also clears every tick.
                    adapter.setCars(result.getData() == null ? new ArrayList<StatusInfoModel>() : new ArrayList<StatusInfoModel>(result.getData()));
                    adapter.notifyDataSetChanged();
                    if (adapter.getCars().size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        but.setVisibility(View.VISIBLE);
                        noCar.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        but.setVisibility(View.GONE);
                        noCar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On a non-zero retcode the old list and its visibility stay as they were.
                    DialogUtils.showToast(getActivity(), result.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 停车信息，它把同样的车辆交给优惠劵使用界面
     */
    public void openParkInfo(ArrayList<StatusInfoModel> cars) {
        // Closed first so the keyboard doesn't stay over the next screen.
        if (plateKeyboard != null) {
            plateKeyboard.dismiss();
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), ParkInfoActivity.class);
        Bundle b = new Bundle();
        // Both the tap path and the multi-select path send their list under "data".
        b.putSerializable("data", cars);
        intent.putExtras(b);
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab still gets onResume when its activity resumes; only the showing tab may pop
        // the keyboard.
        if (!isHidden()) {
            showKeyboardIfSet();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (plateKeyboard != null) {
            plateKeyboard.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding closes the keyboard; showing the tab again follows the settings switch.
        if (hidden) {
            if (plateKeyboard != null) {
                plateKeyboard.dismiss();
            }
        } else {
            showKeyboardIfSet();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The default plate prefix changed (SettingActivity): the plate starts again from it.
     */
    public void onEventMainThread(ResetCarEvent event) {
        if (plateKeyboard != null) {
            plateKeyboard.dismiss();
        }
        plate = AppApplication.loadLeboPid(getActivity());
        // Cleared so that typing the same full plate again queries again.
        queriedPlate = null;
        // plateText is null until onCreateView, and then only the fields are reset; once the view
        // exists, the list, button and no-car view are all hidden, as before any search.
        if (plateText != null) {
            plateText.setText(plate);
            adapter.setCars(new ArrayList<StatusInfoModel>());
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.GONE);
            but.setVisibility(View.GONE);
            noCar.setVisibility(View.GONE);
        }
    }

    /**
     * A coupon was used on the car with this plate (CouponPalyActivity): it leaves the list.
     */
    public void onEventMainThread(CarRemovedEvent event) {
        // adapter is made in onCreateView, so an event that comes before that is dropped.
        if (adapter == null) {
            return;
        }
        // Walks backward so that removing an element doesn't shift one not yet visited; for
        // example, with matches at 0 and 2, index 2 goes first and index 0 is still in place.
        for (int i = adapter.getCars().size() - 1; i >= 0; i--) {
            if (adapter.getCars().get(i).vno.equals(event.vno)) {
                // List.remove(int) returns the removed car, which is also taken out of the ticks
                // so the multi-select button can't send it.
                adapter.getChecked().remove(adapter.getCars().remove(i));
            }
        }
        adapter.notifyDataSetChanged();
        // With the list empty there is nothing to select, so the button goes.
        if (adapter.getCars().size() == 0) {
            but.setVisibility(View.GONE);
        }
    }

    public static class CarRemovedEvent {
        /**
         * Matched with equals against each listed car's vno; every car with that plate is removed.
         */
        public String vno;

        public CarRemovedEvent(String vno) {
            this.vno = vno;
        }
    }

    /**
     * Carries no data: its arrival alone means reset.
     */
    public static class ResetCarEvent {

    }

    /**
     * 车辆列表：勾选框、车牌、停车场、进场时间
     */
    public class CarAdapter extends BaseAdapter {
        Context context;
        List<StatusInfoModel> cars = new ArrayList<>();
        /**
         * The ticked cars, kept in tick order; setCars and CarRemovedEvent keep this list in step
         * with cars.
         */
        List<StatusInfoModel> checked = new ArrayList<>();

        public CarAdapter(Context context) {
            this.context = context;
        }

        public List<StatusInfoModel> getCars() {
            return cars;
        }

        /**
         * A new list clears the ticks.
         */
        public void setCars(List<StatusInfoModel> cars) {
            // The list is held, not copied, so removals through getCars change what the list
            // shows.
            this.cars = cars;
            checked.clear();
        }

        public List<StatusInfoModel> getChecked() {
            return checked;
        }

        @Override
        public int getCount() {
            return cars.size();
        }

        @Override
        public Object getItem(int position) {
            return cars.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused, so everything below is set on every call, including the tick
                // state.
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_coupon_car, null);
            }
            final StatusInfoModel car = cars.get(position);
            final CheckBox check = (CheckBox) convertView.findViewById(R.id.ad_car_check);
            TextView vno = (TextView) convertView.findViewById(R.id.ad_car_vno);
            TextView pname = (TextView) convertView.findViewById(R.id.ad_car_pname);
            TextView time = (TextView) convertView.findViewById(R.id.ad_car_time);
            // The tick is rebuilt from checked because a reused row may still carry another car's
            // tick.
            check.setChecked(checked.contains(car));
            // A fresh listener on each bind ties the box to this row's current car; the box has
            // already toggled when onClick runs, so its new state decides between add and remove.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (check.isChecked()) {
                        checked.add(car);
                    } else {
                        checked.remove(car);
                    }
                }
            });
            vno.setText(car.vno);
            pname.setText(car.pname);
            time.setText(DateUtils.utcToLocalDateTime(car.entertime));
            return convertView;
        }
    }
}
