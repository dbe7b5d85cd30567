/*
 * Shows one category of messages as a paged, pull-to-refresh list and lets the user tick rows and
 * delete them. onCreate sets up the title bar, builds MessageAdapter and calls loadMessages for
 * page 0. The title bar's right text toggles edit mode and its left text toggles select-all.
 * loadMessages fetches a page for the shop and the typecode extra and appends it to the adapter's
 * list, while the list listener resets pageIndex on refresh and advances it on load-more.
 * Selection lives in the adapter's checkedMap, keyed by row position; deleteSelected turns the
 * ticked positions into message ids and, on success, clears the list and reloads from the first
 * page.
 */
package com.rennevel.lebobussiness.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.gc.materialdesign.views.CheckBox;
import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.util.DateUtils;
import com.rennevel.lebobussiness.util.DialogUtils;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import com.rennevel.sdk.api.PersonageApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.models.MaseegeModel;
import com.rennevel.sdk.datas.results.base.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.com.cctest.view.XListView;
import org.json.JSONArray;

public class MessageDetailActivity extends BaseActivity {

    @BindView(R.id.tittleBar)
    LEBOTittleBar tittleBar;
    @BindView(R.id.ac_messagedetail_list)
    XListView listView;
    @BindView(R.id.noDate)
    RelativeLayout noDta;
    @BindView(R.id.relat)
    RelativeLayout relat;
    @BindView(R.id.but)
    Button but;
    /**
     * Created in onCreate before the first load; every method below that touches adapter assumes
     * that has already happened.
     */
    MessageAdapter adapter;
    Handler handler;
    /**
     * Zero-based page number: refresh and a successful delete set it to 0, load-more adds 1, and a
     * failed load takes 1 back off.
     */
    double pageIndex = 0;
    double pageSize = 20;

    /**
     * Only what 0 does anything: it redraws the list, and it is the code the adapter's checkbox
     * and row listeners send through handler after changing a selection.
     */
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 0:
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }


    /**
     * Collects the ids of ticked rows in position order, reading checkedMap with
     * Boolean.TRUE.equals so positions never ticked count as unticked. With nothing ticked it only
     * shows a toast and makes no request; otherwise the ids go to the server as one JSON array
     * string.
     */
    public void deleteSelected() {
        PersonageApi personageApi = new PersonageApi(this);
        JSONArray array = new JSONArray();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (Boolean.TRUE.equals(adapter.getCheckedMap().get(i))) {
                array.put(adapter.getMessages().get(i).id);
            }
        }
        if (array.length() == 0) {
            DialogUtils.showToast(this, "请选择您需要删除的记录后操作");
        } else {
            personageApi.deletePmessageByIds(array.toString(), new ResultCallback<Result>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Result result) {
                    // uncheckAll runs before clear() because it loops over the current list size.
                    // After the list is cleared, it is loaded again from the first page.
                    if (result.getRetcode() == 0) {
                        adapter.uncheckAll();
                        adapter.getMessages().clear();
                        pageIndex = 0;
                        loadMessages();
                    } else {
                        DialogUtils.showToast(MessageDetailActivity.this, result.getMessage());
                    }
                }

                // A failed request leaves the list and the ticks as they were.
                @Override
                public void onFailure(Throwable e) {
                    Toast.makeText(getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public EditText[] getEditTexts() {
        return new EditText[0];
    }

    /**
     * Requests page pageIndex of pageSize rows for the current shop and the typecode passed in the
     * intent, using 0 when that extra is missing. Results are appended, so callers that want a
     * fresh list clear the adapter's messages first, as onRefresh and deleteSelected do.
     */
    public void loadMessages() {
        PersonageApi personageApi = new PersonageApi(this);
        personageApi.getPmessageByTypecode(AppApplication.getShopId(), getIntent().getIntExtra("typecode", 0), pageIndex, pageSize, new ResultCallback<Result<MaseegeModel>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Result<MaseegeModel> result) {
                //结束刷新
                listView.stopRefresh();
                listView.stopLoadMore();
                if (result.getRetcode() == 0) {
                    if (result.getData().size() > 0) {
                        relat.setVisibility(View.VISIBLE);
                        noDta.setVisibility(View.GONE);
                        // Load-more stays enabled only while more than a page remains from the
                        // start of this page. With totals 45: pageIndex 0 gives 45 > 20 and
                        // pageIndex 1 gives 25 > 20, both enabled; pageIndex 2 gives 5, so
                        // load-more is turned off.
                        if (result.getTotals() - pageIndex * pageSize > pageSize)// 是否翻到最后一页
                        {
                            listView.setPullLoadEnable(true);
                        } else {
                            listView.setPullLoadEnable(false);
                        }


                        // On the first successful load messages is still null and the adapter
                        // takes the returned list as its own; later pages are added into that same
                        // list, which refresh only clears and never nulls. Newly added positions
                        // get no checkedMap entry, which reads as unticked.
                        if (adapter.getMessages() == null) {
                            adapter.setMessages(result.getData());
                        } else {
                            adapter.getMessages().addAll(result.getData());

                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page or a non-zero retcode swaps in the no-data view. It also
                        // leaves edit mode and blanks the right title text, which removes the edit
                        // toggle.
                        relat.setVisibility(View.GONE);
                        noDta.setVisibility(View.VISIBLE);
                        if (adapter.editMode) {
                            findViewById(R.id.lebo_tittle_rightText).performClick();
                        }
                        tittleBar.setRightText("");
                    }


                } else {

                    relat.setVisibility(View.GONE);
                    noDta.setVisibility(View.VISIBLE);
                    if (adapter.editMode) {
                        findViewById(R.id.lebo_tittle_rightText).performClick();
                    }
                    tittleBar.setRightText("");
                }

            }

            @Override
            public void onFailure(Throwable e) {
                // The page that failed was not loaded, so the next load-more asks for it again.
                listView.stopRefresh();
                listView.stopLoadMore();
                // Only load-more increments pageIndex, so the guard keeps a failed first load or
                // refresh at 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                Toast.makeText(getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagedetail);
        // The title comes from the typename extra; loadMessages reads the matching typecode extra.
        tittleBar.setTittle(getIntent().getStringExtra("typename"));
        handler = getMessageHandler();
        tittleBar.setLeftBtnImgResource(R.mipmap.back_);
        tittleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right-text label doubles as the edit-mode state: its listener compares it with 编辑 to
        // decide which way to switch.
        tittleBar.setRightText("编辑");
        tittleBar.setRightTextListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering edit mode swaps the back arrow for a 全选 select-all text, shows the
                // delete button and makes the adapter show checkboxes; the else branch restores
                // the back arrow and hides them. Ticks in checkedMap are kept across the switch.
                if (tittleBar.getRightText().equals("编辑")) {
                    tittleBar.setRightText("取消");
                    tittleBar.setLeftText("全选");
                    but.setVisibility(View.VISIBLE);
                    adapter.editMode = true;
                    tittleBar.setLeftBtnImgResource(0);
                    tittleBar.setLeftBtnClick(false);
                    tittleBar.setLeftTextClick(true);
                } else {
                    tittleBar.setRightText("编辑");
                    tittleBar.setLeftText(null);
                    but.setVisibility(View.GONE);
                    adapter.editMode = false;
                    tittleBar.setLeftBtnImgResource(R.mipmap.back_);
                    tittleBar.setLeftBtnClick(true);
                    tittleBar.setLeftTextClick(false);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Chooses between ticking and unticking every loaded row from the adapter's allChecked
        // flag, not from a scan of checkedMap.
        tittleBar.setLeftTextListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapter.isAllChecked()) {
                    adapter.uncheckAll();
                } else {
                    adapter.checkAll();
                }
                adapter.notifyDataSetChanged();
            }
        });

        but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        // The listeners above read adapter only when clicked, so creating it here still comes
        // before any use; it must exist before loadMessages runs.
        adapter = new MessageAdapter(this, handler);
        listView.setAdapter(adapter);
        loadMessages();
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The null check covers a refresh before any page has loaded. uncheckAll runs
                // before clear so that it resets one entry per row still in the list.
                pageIndex = 0;
                if (adapter.getMessages() != null) {
                    adapter.uncheckAll();
                    adapter.getMessages().clear();
                }

                loadMessages();
            }

            @Override
            public void onLoadMore() {
                // The next page number is committed before the request; onFailure in loadMessages
                // takes it back.
                pageIndex++;
                loadMessages();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds MaseegeModel rows to item_list_messages views and keeps the tick state used by edit
     * mode and deleteSelected.
     */
    public class MessageAdapter extends BaseAdapter {
        List<MaseegeModel> messages;
        /**
         * Tick state by list position, not by message id, so it only stays meaningful while the
         * list order is unchanged; deletion therefore clears and reloads the list.
         */
        Map<Integer, Boolean> checkedMap = new HashMap<>();
        /**
         * Cached answer for the select-all text; checkAll and uncheckAll set it, and the click
         * listeners in getView recompute it.
         */
        boolean allChecked = false;
        /**
         * Set by the activity's right-text listener; getView shows checkboxes only while it is
         * true.
         */
        boolean editMode = false;
        Context context;
        Handler handler;

        public MessageAdapter(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        public List<MaseegeModel> getMessages() {
            return messages;
        }

        /**
         * Replacing the list also resets the ticks for its size.
         */
        public void setMessages(List<MaseegeModel> messages) {
            this.messages = messages;
            uncheckAll();
        }

        /**
         * Writes false for positions 0 to getCount()-1 only; entries for positions beyond the
         * current size stay as they were.
         */
        public void uncheckAll() {
            allChecked = false;
            for (int i = 0; i < getCount(); i++) {
                checkedMap.put(i, false);
            }
        }

        public void checkAll() {
            allChecked = true;
            for (int i = 0; i < getCount(); i++) {
                checkedMap.put(i, true);
            }
        }

        public Map<Integer, Boolean> getCheckedMap() {
            return checkedMap;
        }

        public boolean isAllChecked() {
            return allChecked;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter can be attached before the first page
            // arrives.
            return messages == null ? 0 : messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages == null ? null : messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row and caches its views in a ViewHolder the first time, then reuses the
         * holder from the tag for recycled rows. Each property below is therefore set in both
         * branches of its test, overwriting what the recycled row showed before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_messages, null);
                holder = new ViewHolder();
                holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.rl);
                holder.typeText = (TextView) convertView.findViewById(R.id.TvType);
                holder.moneyText = (TextView) convertView.findViewById(R.id.TvMoney);
                holder.timeText = (TextView) convertView.findViewById(R.id.TvTime);
                holder.deleteCheck = (CheckBox) convertView.findViewById(R.id.checkDelete);
                holder.divider = convertView.findViewById(R.id.view);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.linear);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (editMode) {
                holder.deleteCheck.setVisibility(View.VISIBLE);
            } else {
                holder.deleteCheck.setVisibility(View.GONE);
            }

            // Rows of typecode 120305 show the title at size 26 and centred; all other rows show
            // it at 16, left-aligned.
            if (messages.get(position).typecode == 120305) {
                holder.moneyText.setGravity(Gravity.CENTER);
                holder.moneyText.setTextSize(26);
                holder.moneyText.setText("" + messages.get(position).title);
            } else {
                holder.moneyText.setGravity(Gravity.LEFT);
                holder.moneyText.setTextSize(16);
                holder.moneyText.setText("" + messages.get(position).title);
            }

            // Rows of typecode 120309 hide the title and the divider view.
            if (messages.get(position).typecode == 120309) {
                holder.moneyText.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.moneyText.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.timeText.setText(DateUtils.formatRelativeTime(messages.get(position).senddate));
            holder.typeText.setText(messages.get(position).subtitle);
            TextView textView;
            // The content pairs are rebuilt on every bind; removeAllViews first stops a recycled
            // row from keeping another message's lines. Each pair becomes one size-16 TextView
            // reading key:value, with 10-pixel top and bottom margins.
            holder.contentLayout.removeAllViews();
            for (int i = 0; i < messages.get(position).content.size(); i++) {
                textView = new TextView(context);
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                para.setMargins(0, 10, 0, 10);
                textView.setLayoutParams(para);
                textView.setTextSize(16);
                textView.setText(messages.get(position).content.get(i).key + ":" + messages.get(position).content.get(i).value);
                holder.contentLayout.addView(textView);
            }
            // Positions with no entry in checkedMap show as unticked.
            holder.deleteCheck.setChecked(Boolean.TRUE.equals(checkedMap.get(position)));

            // position is the final parameter captured for this bind, so the listener toggles the
            // row the view was last bound to.
            holder.deleteCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Boolean.TRUE.equals(checkedMap.get(position))) {
                        checkedMap.put(position, false);
                    } else {
                        checkedMap.put(position, true);
                    }
                    // The scan stops at the first unticked position, so allChecked is true only if
                    // it reached the end. With three rows where 0 and 1 are ticked, it stops at i
                    // = 2 and allChecked becomes false.
                    int i;
                    for (i = 0; i < messages.size(); i++) {
                        if (!Boolean.TRUE.equals(checkedMap.get(i))) {
                            break;
                        }
                    }
                    allChecked = i == messages.size();
                    // Asks the activity to redraw through handler instead of calling
                    // notifyDataSetChanged directly; handleMessage2 does that for what 0.
                    handler.sendEmptyMessage(0);
                }
            });

            final ViewHolder clickHolder = holder;
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row body toggles the tick only while the checkbox is on screen,
                    // which is edit mode; outside it the tap just recomputes allChecked and
                    // redraws.
                    if (clickHolder.deleteCheck.isShown()) {
                        if (Boolean.TRUE.equals(checkedMap.get(position))) {
                            checkedMap.put(position, false);
                        } else {
                            checkedMap.put(position, true);
                        }
                    }
                    int i;
                    for (i = 0; i < messages.size(); i++) {
                        if (!Boolean.TRUE.equals(checkedMap.get(i))) {
                            break;
                        }
                    }
                    allChecked = i == messages.size();
                    handler.sendEmptyMessage(0);
                }
            });


            return convertView;
        }


        /**
         * Holds the seven views of one inflated row, stored as the row's tag so recycled rows skip
         * the findViewById calls.
         */
        public class ViewHolder {
            private RelativeLayout rowLayout;
            private TextView typeText;
            private TextView moneyText;
            private TextView timeText;
            private CheckBox deleteCheck;
            private View divider;
            private LinearLayout contentLayout;
        }

    }
}
