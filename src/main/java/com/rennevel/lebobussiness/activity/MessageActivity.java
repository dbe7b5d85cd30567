/*
 * Lists the shop's message categories and opens a category's details when one is tapped. onCreate
 * sets up the title bar, the pull-to-refresh list and item clicks, then calls loadMessages.
 * loadMessages fetches categories for the current shop id and replaces the adapter's list. The
 * adapter draws each entry with its image, unread marker, type name, latest content and send time.
 * When the screen is opened with a msg extra during a payment renewal, it first clears the expired
 * flag if the current user was among the renewed shops, then posts a refresh event.
 */
package com.rennevel.lebobussiness.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import com.rennevel.lebobussiness.util.DateUtils;
import com.rennevel.lebobussiness.wxapi.WXPayEntryActivity;
import com.rennevel.sdk.api.PersonageApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.models.MaseegeModel;
import com.rennevel.sdk.datas.results.base.Result;
import de.greenrobot.event.EventBus;

import java.util.List;

import org.com.cctest.view.XListView;

public class MessageActivity extends BaseActivity {

    MessageAdapter messageAdapter;

    @BindView(R.id.ac_message_list)
    XListView listView;

    @BindView(R.id.noDate)
    RelativeLayout noData;

    @BindView(R.id.tittleBar)
    LEBOTittleBar tittleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Applies only when a msg extra is present and WXPayEntryActivity.renewing is true. The
        // loop compares the current username with every selected shop username, so a match
        // anywhere marks the account as not expired. RefreshEvent is posted whether or not a match
        // was found.
        if (getIntent().getStringExtra("msg") != null && WXPayEntryActivity.renewing == true) {
            for (int i = 0; i < RenewActivity.selectedShopUserNames.size(); i++) {
                if (AppApplication.getUserName().equals(RenewActivity.selectedShopUserNames.get(i))) {
                    AppApplication.setIsExpdate(0);
                }
            }
            EventBus.getDefault().post(new RenewActivity.RefreshEvent());
        }
        tittleBar.setTittle("我的消息");
        tittleBar.setLeftBtnImgResource(R.mipmap.back_);
        tittleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        messageAdapter = new MessageAdapter(this);
        listView.setAdapter(messageAdapter);
        // Load-more is turned off, so only pull-to-refresh calls loadMessages.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadMessages();
            }

            @Override
            public void onLoadMore() {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(MessageActivity.this, MessageDetailActivity.class);
                // The clicked position is one past the data index, so position 1 reads element 0.
                intent.putExtra("typecode", messageAdapter.getData().get(position - 1).typecode);
                intent.putExtra("typename", messageAdapter.getData().get(position - 1).typename);
                startActivity(intent);

                // Clears the unread flag locally; after notifyDataSetChanged the marker disappears
                // at once.
                messageAdapter.getData().get(position - 1).havenew = 0;

                messageAdapter.notifyDataSetChanged();
            }
        });
        loadMessages();
    }

    /**
     * Requests categories for AppApplication's shop id, and every response first stops the refresh
     * animation. retcode 0 with data shows the list and replaces its contents. retcode 0 with no
     * data, or any other retcode, hides the list and shows the empty view. A failed request only
     * shows a toast and keeps the current list.
     */
    public void loadMessages() {
        new PersonageApi(this).getPmessageEnter(AppApplication.getShopId(), new ResultCallback<Result<MaseegeModel.PmessageEnter>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Result<MaseegeModel.PmessageEnter> response) {
                listView.stopRefresh();
                if (response.getRetcode() == 0) {
                    if (response.getData().size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        noData.setVisibility(View.GONE);
                        // Empties the old list before the response list replaces it; data stays
                        // null until the first successful load.
                        if (messageAdapter.getData() != null) {
                            messageAdapter.getData().clear();
                        }
                        messageAdapter.setData(response.getData());
                        messageAdapter.notifyDataSetChanged();
                    } else {
                        listView.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                } else {
                    listView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                listView.stopRefresh();
                Toast.makeText(MessageActivity.this.getApplicationContext(), com.rennevel.lebobussiness.R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Adapter over the category list; before the first load data may be null, and getCount and
     * getItem treat that as empty.
     */
    public class MessageAdapter extends BaseAdapter {
        Context context;
        List<MaseegeModel.PmessageEnter> data;

        public MessageAdapter(Context context) {
            this.context = context;
        }

        public List<MaseegeModel.PmessageEnter> getData() {
            return data;
        }

        public void setData(List<MaseegeModel.PmessageEnter> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are always 0.
            return 0;
        }

        /**
         * Inflates a new row on every call and ignores convertView. The head image is the first
         * entry of the item's images. The unread marker shows only when havenew is 1. The time is
         * newscontent.senddate formatted by DateUtils.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;

            view = LayoutInflater.from(context).inflate(R.layout.adapter_message, null);

            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.imgHead);
            ImageView imgUnread = (ImageView) view.findViewById(R.id.image);
            TextView type = (TextView) view.findViewById(R.id.typename);
            TextView time = (TextView) view.findViewById(R.id.time);
            TextView contents = (TextView) view.findViewById(R.id.state);

            imageView.setImageURI(Uri.parse(data.get(position).images.get(0).url));

            if (data.get(position).havenew != 1) {
                imgUnread.setVisibility(android.view.View.GONE);
            } else {
                imgUnread.setVisibility(android.view.View.VISIBLE);
            }
            type.setText(data.get(position).typename);
            contents.setText(data.get(position).newscontent.desc);
            time.setText(DateUtils.normalizeUtcToDateTime(data.get(position).newscontent.senddate));
            return view;
        }
    }


    @Override
    public EditText[] getEditTexts() {
        return new EditText[0];
    }

    @Override
    public void handleMessage2(Message msg) {

    }
}
