package belmetra.searchtime.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Infinite scroll for a RecyclerView with a LinearLayoutManager. When the user scrolls down to
 * within VISIBLE_THRESHOLD rows of the end, onLoadMore fires once; it fires again only after the
 * item count has grown (a page that adds nothing ends the loading). The first page is not
 * requested here: the caller loads it itself.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
	private static final int VISIBLE_THRESHOLD = 5;

	/** Item count when the last page arrived. */
	private int previousTotal = 0;
	/** True while a page is awaited; the first page counts as awaited. */
	private boolean loading = true;
	private int currentPage = 1;

	public EndlessRecyclerOnScrollListener() {
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (!(layoutManager instanceof LinearLayoutManager)) {
			return;
		}
		LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

		int visibleItemCount = recyclerView.getChildCount();
		int totalItemCount = linearLayoutManager.getItemCount();
		int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

		if (totalItemCount < previousTotal) {
			// The list was emptied or replaced: start over.
			previousTotal = totalItemCount;
			currentPage = 1;
			loading = totalItemCount == 0;
		}

		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
		}

		if (!loading && dy > 0 && firstVisibleItem >= 0
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
			currentPage++;
			loading = true;
			onLoadMore(currentPage);
		}
	}

	/**
	 * Resets the paging state, for a list that was emptied and is loaded again from its first page.
	 */
	public void clear() {
		previousTotal = 0;
		loading = true;
		currentPage = 1;
	}

	public abstract void onLoadMore(int current_page);
}
