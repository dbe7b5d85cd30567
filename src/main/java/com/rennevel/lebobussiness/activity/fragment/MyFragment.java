/*
 * Shows the shop's name, logo and unread message count, and opens one of five screens for the
 * tapped row. The name and logo come from AppApplication. The count is fetched through
 * PersonageApi and refreshed on resume, when the tab shows again and on each NewMessageEvent. The
 * fragment stays registered with EventBus from onCreate to onDestroy, so the handlers guard
 * against a view that doesn't exist yet or any more.
 */
package com.rennevel.lebobussiness.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.FeedBackActivity;
import com.rennevel.lebobussiness.activity.MessageActivity;
import com.rennevel.lebobussiness.activity.PersonalInformationActivity;
import com.rennevel.lebobussiness.activity.RenewActivity;
import com.rennevel.lebobussiness.activity.SettingActivity;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import com.rennevel.sdk.api.PersonageApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.models.MaseegeModel;
import com.rennevel.sdk.datas.results.base.Result;
import com.rennevel.sdk.datas.urls.UrlHelper;
import de.greenrobot.event.EventBus;

/**
 * 个人中心tab：商家名称和logo、新消息数，以及个人信息、消息、续费、设置、意见反馈的入口
 */
public class MyFragment extends Fragment implements View.OnClickListener {
    LEBOTittleBar tittleBar;
    SimpleDraweeView imgHead;//logo
    TextView tvName;//商家名称
    TextView tvCount;//新消息数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts the fragment's life, not the view's; onEventMainThread checks tvCount
        // for that reason.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        tittleBar = (LEBOTittleBar) view.findViewById(R.id.tittleBar);
        imgHead = (SimpleDraweeView) view.findViewById(R.id.fg_my_imgHead);
        tvName = (TextView) view.findViewById(R.id.fg_my_tvName);
        tvCount = (TextView) view.findViewById(R.id.fg_my_tvCount);
        tittleBar.setTittle("个人中心");
        // All five rows share this fragment as their listener, and onClick picks the screen by
        // view id.
        view.findViewById(R.id.fg_my_relaInfo).setOnClickListener(this);
        view.findViewById(R.id.fg_my_relaMessage).setOnClickListener(this);
        view.findViewById(R.id.fg_my_relaRenew).setOnClickListener(this);
        view.findViewById(R.id.fg_my_relaSetting).setOnClickListener(this);
        view.findViewById(R.id.fg_my_relaFeedBack).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.fg_my_relaInfo://个人信息
                intent.setClass(getActivity(), PersonalInformationActivity.class);
                break;
            case R.id.fg_my_relaMessage://我的消息
                intent.setClass(getActivity(), MessageActivity.class);
                break;
            case R.id.fg_my_relaRenew://商家续费
                intent.setClass(getActivity(), RenewActivity.class);
                break;
            case R.id.fg_my_relaSetting://设置
                intent.setClass(getActivity(), SettingActivity.class);
                break;
            case R.id.fg_my_relaFeedBack://意见反馈
                intent.setClass(getActivity(), FeedBackActivity.class);
                break;
            default:
                // An unknown id starts nothing, because the method returns before startActivity.
                return;
        }
        getActivity().startActivity(intent);
    }

    /**
     * Name and logo can change in PersonalInformationActivity, and messages get read in
     * MessageActivity, so both are shown again whenever the tab comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        showShopInfo();
        loadNewCount();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // With tabs shown and hidden, onResume doesn't run when a tab merely comes back, so
        // switching back refreshes here as well.
        if (!hidden) {
            showShopInfo();
            loadNewCount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void showShopInfo() {
        tvName.setText(AppApplication.getShopName());
        // The stored logo value goes through UrlHelper, with the activity as context, to form the
        // image address.
        imgHead.setImageURI(UrlHelper.getDownloadHeadPicFileUrl(AppApplication.getLogoUrl(), getActivity()));
    }

    /**
     * 查询新消息数，0时不显示
     */
    public void loadNewCount() {
        new PersonageApi(getActivity()).getPmessageHaveNew(AppApplication.getShopId(), new ResultCallback<Result<MaseegeModel.NewscountModel>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Result<MaseegeModel.NewscountModel> result) {
                // The answer can come before the view exists or after it is gone; then nothing is
                // shown.
                if (tvCount == null) {
                    return;
                }
                // Only the first data element is read; for example, newscount 3 shows "3", while
                // 0, an empty list or a non-zero retcode hides the badge.
                if (result.getRetcode() == 0 && result.getData() != null && result.getData().size() > 0
                        && result.getData().get(0).newscount > 0) {
                    tvCount.setText(String.valueOf(result.getData().get(0).newscount));
                    tvCount.setVisibility(View.VISIBLE);
                } else {
                    tvCount.setVisibility(View.GONE);
                }
            }

            // A failed request leaves the badge as it was.
            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    /**
     * A push message arrived (LBSJPushReceiver): the count is asked again.
     */
    public void onEventMainThread(NewMessageEvent event) {
        // Before onCreateView there is no badge to update, and onResume will ask anyway.
        if (tvCount != null) {
            loadNewCount();
        }
    }

    /**
     * Carries no data; its arrival alone is the signal.
     */
    public static class NewMessageEvent {

    }
}
