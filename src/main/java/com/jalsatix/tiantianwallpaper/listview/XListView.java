/*
 * ListView with a tap-to-load footer: a tap shows the progress bar and calls the listener's
 * onLoadMore once, and further taps are ignored until stopLoadMore brings back the hint. The
 * refresh methods do nothing, so onRefresh is never called from here.
 */
package com.jalsatix.tiantianwallpaper.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsatix.tiantianwallpaper.R;

/**
 * 带“加载更多”底栏的ListView：点击底栏加载下一页，直到stopLoadMore
 */
public class XListView extends ListView {
	private IXListViewListener mListViewListener;
	private View mFooterContent;
	private TextView mHintView;
	private View mProgressBar;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mHintView = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mProgressBar = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Because a footer is added, getAdapter returns a HeaderViewListAdapter that wraps the
		// adapter set by callers.
		addFooterView(footer);
	}

	/**
	 * 本列表没有下拉头，下拉刷新始终关闭
	 */
	public void setPullRefreshEnable(boolean enable) {
	}

	/**
	 * 加载更多开关：关闭时隐藏底栏
	 */
	public void setPullLoadEnable(boolean enable) {
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Turning loading off also clears a pending load, so a later enable starts with the hint
		// rather than the spinner.
		if (!enable) {
			stopLoadMore();
		}
	}

	public void stopRefresh() {
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mProgressBar.setVisibility(View.GONE);
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(R.string.xlistview_footer_hint_normal);
	}

	/**
	 * 上次刷新时间只在下拉头里显示
	 */
	public void setRefreshTime(String time) {
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	private void startLoadMore() {
		// Ignores repeated taps while a page is still loading.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mHintView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		// With no listener, the footer stays in the loading state until stopLoadMore is called.
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
