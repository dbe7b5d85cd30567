/*
 * A header row and an optional footer row frame the list. ACTION_DOWN and ACTION_MOVE accumulate
 * pulled, which never drops below zero and adds half its value to the header's top padding.
 * ACTION_UP or ACTION_CANCEL reset it, and only an ACTION_UP past the 50 dp threshold, with a
 * listener set, starts a refresh. The refreshing and loadingMore flags block further refresh and
 * load-more calls until stopRefresh or stopLoadMore clears them.
 */
package org.com.cctest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the XListView pull-to-refresh list: a ListView with one header (so item positions
 * start at 1). Dragging down past a threshold while at the top and letting go calls onRefresh;
 * with load-more enabled a footer shows, and a click on it, or scrolling to the end, calls
 * onLoadMore. stopRefresh/stopLoadMore end each.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private TextView header;
    private TextView footer;
    private IXListViewListener listener;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY = -1;
    private float pulled;
    private int padding;
    private float threshold;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        padding = (int) (10 * density);
        threshold = 50 * density;
        header = newRow(context, "下拉刷新");
        addHeaderView(header, null, false);
        footer = newRow(context, "查看更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setOnScrollListener(this);
    }

    private TextView newRow(Context context, String text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, padding, 0, padding);
        return row;
    }

    public void setPullLoadEnable(boolean enable) {
        if (enable && !pullLoadEnable)
            addFooterView(footer, null, false);
        else if (!enable && pullLoadEnable)
            removeFooterView(footer);
        pullLoadEnable = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        header.setText("下拉刷新");
    }

    public void stopLoadMore() {
        loadingMore = false;
        footer.setText("查看更多");
    }

    private void startLoadMore() {
        if (pullLoadEnable && !loadingMore && listener != null) {
            loadingMore = true;
            footer.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1)
                    lastY = ev.getRawY();
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (!refreshing && getFirstVisiblePosition() == 0 && header.getTop() >= 0 && (pulled > 0 || dy > 0)) {
                    pulled = Math.max(0, pulled + dy);
                    header.setPadding(0, padding + (int) (pulled / 2), 0, padding);
                    header.setText(pulled > threshold ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean refresh = ev.getActionMasked() == MotionEvent.ACTION_UP && pulled > threshold && listener != null;
                lastY = -1;
                pulled = 0;
                header.setPadding(0, padding, 0, padding);
                if (refresh) {
                    refreshing = true;
                    header.setText("正在刷新...");
                    listener.onRefresh();
                } else if (!refreshing) {
                    header.setText("下拉刷新");
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1)
            startLoadMore();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
