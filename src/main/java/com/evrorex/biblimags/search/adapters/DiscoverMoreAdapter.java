/*
 * Lists the matching pages of one issue, each card showing its page number and HTML highlight
 * text. The query, issue id and country given to the constructor are the same for every row. A tap
 * passes them, with the tapped page number, to the listener as strings. The context must be an
 * Activity implementing OnPageClickListener.
 */
package com.evrorex.biblimags.search.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.search.model.discoverpages.Page;
import com.evrorex.biblimags.utils.AppUtils;

import java.util.List;

public class DiscoverMoreAdapter extends RecyclerView.Adapter<DiscoverMoreAdapter.PageViewHolder> {
    private List<Page> pages;
    private Integer query;
    private Integer issueId;
    private String country;
    private DisplayMetrics displayMetrics;
    private OnPageClickListener listener;
    private String screenType;

    public interface OnPageClickListener {
        /**
         * Arguments are positional: the adapter passes the query first, then the country, then the
         * issue id and the page number.
         */
        void onPageClick(String location, String issueCode, String issueId, String pageNo);
    }

    public DiscoverMoreAdapter(List<Page> pages, Integer query, Integer issueId, String country, Context context) {
        this.pages = pages;
        this.query = query;
        this.issueId = issueId;
        this.country = country;
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        readScreenType(context);
        // Throws ClassCastException unless the context implements OnPageClickListener.
        listener = (DiscoverMoreAdapter.OnPageClickListener) context;
    }

    private void readScreenType(Context context) {
        screenType = context.getResources().getString(R.string.screen_type);
        if (screenType.equals("1")) {
            int height = (int) AppUtils.dpToPixels(200f, context);
        } else if (screenType.equals("2")) {
            int height = (int) AppUtils.dpToPixels(200f, context);
        } else {
            int height = (int) AppUtils.dpToPixels(200f, context);
        }
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public void onBindViewHolder(DiscoverMoreAdapter.PageViewHolder holder, int position) {
        final Page page = pages.get(position);

        // For example, page 12 is shown as "Page : 12".
        holder.pageNumberView.setText("Page : " + String.valueOf(page.getPage()));
        // Highlight text is HTML, so its markup is rendered rather than shown raw.
        holder.highlightView.setText(Html.fromHtml(page.getHighLight()));


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // String.valueOf turns a null query or issue id into the text "null" rather
                    // than throwing.
                    listener.onPageClick(String.valueOf(query), country, String.valueOf(issueId), String.valueOf(page.getPage()));
                }
            }
        });
    }

    @Override
    public DiscoverMoreAdapter.PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.discover_more_row, parent, false);
        return new DiscoverMoreAdapter.PageViewHolder(view);
    }

    public class PageViewHolder extends RecyclerView.ViewHolder {
        private TextView pageNumberView;
        private TextView highlightView;
        private CardView cardView;

        public PageViewHolder(View v) {
            super(v);
            pageNumberView = (TextView) v.findViewById(R.id.discover_more_page_number);
            highlightView = (TextView) v.findViewById(R.id.discover_more_highlight);
            cardView = (CardView) v.findViewById(R.id.discover_more_cardview);
        }
    }
}
