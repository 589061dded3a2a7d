/*
 * Shows full-text discover hits, one card per issue, with the magazine and issue names, a cover
 * image, the matched text of one page highlighted against the query, and up to three page buttons.
 * Each Hit keeps a clickedPage, set to its first page on bind and changed when a page button is
 * tapped. Tapping the card or the read-more link reports that page, with the magazine and issue
 * ids, to the listener. setQuery must be called before rows bind, because highlighting quotes the
 * query and the more-pages screen receives it. The context must be an Activity implementing
 * OnHitClickListener.
 */
package com.evrorex.biblimags.search.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.search.DiscoverMoreActivity;
import com.evrorex.biblimags.search.model.discoverpages.Hit;
import com.evrorex.biblimags.search.model.discoverpages.Page;
import com.evrorex.biblimags.utils.AppUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiscoverAdapter extends RecyclerView.Adapter<DiscoverAdapter.DiscoverViewHolder> {
    private List<Hit> hits;
    private String query;
    private String country;
    private Context context;
    private DisplayMetrics displayMetrics;
    private OnHitClickListener listener;
    private String screenType;

    public interface OnHitClickListener {
        /**
         * Every id and the page number arrive as strings, converted with String.valueOf.
         */
        void onHitClicked(String magCode, String magName, String issueCode, String pageNo);
    }

    public DiscoverAdapter(String country, List<Hit> hits, Context context) {
        this.hits = hits;
        this.context = context;
        this.country = country;
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        readScreenType(context);
        // Throws ClassCastException unless the context implements OnHitClickListener.
        listener = (DiscoverAdapter.OnHitClickListener) context;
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

    // Marks every case-insensitive occurrence of the search query with a yellow background
    private SpannableStringBuilder highlightMatches(String str) {
        // Text containing a "+" is rendered without any highlights.
        if (!str.contains("+")){
            SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(str));
            // Pattern.quote makes the query match literally, so characters like "." or "(" are not
            // treated as regex syntax. Matching runs on the rendered text, so match offsets line
            // up with the builder, which holds the same rendered text; for example, query "art" in
            // "Art and smart" marks 0–3 and 10–13.
            Pattern word = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
            Matcher match = word.matcher(Html.fromHtml(str));

            while (match.find()) {
                // A new span is made for each match because setting the same span object again
                // would move it rather than add a second highlight.
                BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.rgb(255, 255, 0));
                builder.setSpan(backgroundColorSpan, match.start(), match.end(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return builder;
        }
        return new SpannableStringBuilder(Html.fromHtml(str));
    }

    /**
     * Reports the page last chosen on this hit, set on bind and by the page buttons, together with
     * the magazine id, magazine name and issue id.
     */
    private void notifyHitClicked(List<Page> pages, Hit hit) {
        String pageNo = String.valueOf(hit.getClickedPage());
        String magCode = String.valueOf(hit.getMagDetails().getMagId());
        String issueCode = String.valueOf(hit.getIssue().getIssId());
        String magName = hit.getMagDetails().getMagName();
        if (listener != null) {
            listener.onHitClicked(magCode, magName, issueCode, pageNo);
        }
    }

    @Override
    public int getItemCount() {
        return hits.size();
    }

    @Override
    public void onBindViewHolder(final DiscoverAdapter.DiscoverViewHolder holder, int position) {
        final Hit hit = hits.get(position);
        // pages must hold at least one entry, since the first page is read unconditionally. fIn 2
        // needs two entries, and fIn 3 or any other value needs three.
        final List<Page> pages = hit.getPages();
        pages.get(0).getPage();

        Log.v("Discover Adapter", "Current Object : " + new Gson().toJson(hit));
        holder.magNameView.setText(Html.fromHtml(hit.getMagDetails().getMagName()));
        // The leading " , " joins the issue name onto the magazine name shown before it.
        holder.issueNameView.setText(" , " + Html.fromHtml(hit.getIssue().getIssName()));

        // The issue's image path is appended to the base string returned by ApiServiceFactory.url.
        String path = ApiServiceFactory.url("https://thumbs.example/300x400") + hit.getIssue().getImg().replaceAll("\\/", "/");
        Log.v("Discover Adapter", "Discover Image Path" + path);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions
                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.thumb_horizontal_image);

        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(path);
        requestBuilder.apply(requestOptions);
        requestBuilder.into(holder.imageView);

        // Each bind resets the hit to its first page, so a page picked earlier is forgotten when
        // the row is rebound.
        holder.highlightView.setText(highlightMatches(pages.get(0).getHighLight()));
        hit.setClickedPage(pages.get(0).getPage());

        // Everything is hidden first, because a recycled holder keeps the visibility set for its
        // previous hit.
        holder.page1Button.setVisibility(View.GONE);
        holder.page2Button.setVisibility(View.GONE);
        holder.page3Button.setVisibility(View.GONE);

        holder.pageMoreView.setVisibility(View.GONE);

        // View.setBackground exists only from API 16, so older versions use setBackgroundResource.
        // Page 1 starts as the selected button, matching the clickedPage set above.
        if (Build.VERSION.SDK_INT < 16) {
            holder.page1Button.setBackgroundResource(R.drawable.round_button_select);
            holder.page2Button.setBackgroundResource(R.drawable.round_button_unselect);
            holder.page3Button.setBackgroundResource(R.drawable.round_button_unselect);
        } else {
            holder.page1Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_select));
            holder.page2Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
            holder.page3Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
        }

        // fIn picks how many page buttons show. Values 1, 2 and 3 show that many buttons, and any
        // other value shows three plus the more link; for example, fIn 5 shows pages 0 to 2 and
        // the more link.
        if (hit.getFIn() == 1) {
            holder.page1Button.setVisibility(View.VISIBLE);

            holder.page1Button.setText(String.valueOf(pages.get(0).getPage()));
        } else if (hit.getFIn() == 2) {
            holder.page1Button.setVisibility(View.VISIBLE);
            holder.page2Button.setVisibility(View.VISIBLE);

            holder.page1Button.setText(String.valueOf(pages.get(0).getPage()));
            holder.page2Button.setText(String.valueOf(pages.get(1).getPage()));
        } else if (hit.getFIn() == 3) {
            holder.page1Button.setVisibility(View.VISIBLE);
            holder.page2Button.setVisibility(View.VISIBLE);
            holder.page3Button.setVisibility(View.VISIBLE);

            holder.page1Button.setText(String.valueOf(pages.get(0).getPage()));
            holder.page2Button.setText(String.valueOf(pages.get(1).getPage()));
            holder.page3Button.setText(String.valueOf(pages.get(2).getPage()));
        } else {
            holder.page1Button.setVisibility(View.VISIBLE);
            holder.page2Button.setVisibility(View.VISIBLE);
            holder.page3Button.setVisibility(View.VISIBLE);

            holder.page1Button.setText(String.valueOf(pages.get(0).getPage()));
            holder.page2Button.setText(String.valueOf(pages.get(1).getPage()));
            holder.page3Button.setText(String.valueOf(pages.get(2).getPage()));
            holder.pageMoreView.setVisibility(View.VISIBLE);
        }

        // Each page button records its page on the hit, marks itself selected and swaps in that
        // page's highlight, so a later card tap opens that page.
        holder.page1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hit.setClickedPage(pages.get(0).getPage());
                if (Build.VERSION.SDK_INT < 16) {
                    holder.page1Button.setBackgroundResource(R.drawable.round_button_select);
                    holder.page2Button.setBackgroundResource(R.drawable.round_button_unselect);
                    holder.page3Button.setBackgroundResource(R.drawable.round_button_unselect);
                } else {
                    holder.page1Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_select));
                    holder.page2Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                    holder.page3Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                }

                holder.highlightView.setText(highlightMatches(pages.get(0).getHighLight()));
            }
        });

        holder.page2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hit.setClickedPage(pages.get(1).getPage());
                if (Build.VERSION.SDK_INT < 16) {
                    holder.page1Button.setBackgroundResource(R.drawable.round_button_unselect);
                    holder.page2Button.setBackgroundResource(R.drawable.round_button_select);
                    holder.page3Button.setBackgroundResource(R.drawable.round_button_unselect);
                } else {
                    holder.page1Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                    holder.page2Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_select));
                    holder.page3Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                }

                holder.highlightView.setText(highlightMatches(pages.get(1).getHighLight()));
            }
        });

        holder.page3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hit.setClickedPage(pages.get(2).getPage());
                if (Build.VERSION.SDK_INT < 16) {
                    holder.page1Button.setBackgroundResource(R.drawable.round_button_unselect);
                    holder.page2Button.setBackgroundResource(R.drawable.round_button_unselect);
                    holder.page3Button.setBackgroundResource(R.drawable.round_button_select);
                } else {
                    holder.page1Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                    holder.page2Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                    holder.page3Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_select));
                }

                holder.highlightView.setText(highlightMatches(pages.get(2).getHighLight()));
            }
        });

        holder.pageMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full page list for this issue, passing the query, issue id and country
                // as the extras "q", "issueid" and "country".
                Intent intent = new Intent(context, DiscoverMoreActivity.class).putExtra("q", query).putExtra("issueid", hit.getIssue().getIssId()).putExtra("country", country);
                context.startActivity(intent);
            }
        });

        Log.v("Search", "Discover - Fin" + hit.getFIn());
        // The card and the read-more link both report the same clicked page.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyHitClicked(pages, hit);
            }
        });

        holder.readMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyHitClicked(pages, hit);
            }
        });
    }

    @Override
    public DiscoverAdapter.DiscoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.discover_row, parent, false);
        return new DiscoverAdapter.DiscoverViewHolder(view);
    }

    /**
     * Used by highlightMatches and by the more-pages intent; set it before rows are bound.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    public class DiscoverViewHolder extends RecyclerView.ViewHolder {
        private TextView magNameView;
        private TextView issueNameView;
        private TextView highlightView;

        private ImageView imageView;

        private TextView readMoreView;
        private CardView cardView;
        private Button page1Button;
        private Button page2Button;
        private Button page3Button;
        private TextView pageMoreView;

        public DiscoverViewHolder(View v) {
            super(v);
            magNameView = (TextView) v.findViewById(R.id.discover_mag_name);
            issueNameView = (TextView) v.findViewById(R.id.discover_issue_name);

            highlightView = (TextView) v.findViewById(R.id.discover_highlight);

            imageView = (ImageView) v.findViewById(R.id.discover_image);
            readMoreView = (TextView) v.findViewById(R.id.discover_read_more);
            cardView = (CardView) v.findViewById(R.id.discover_cardview);

            page1Button = (Button) v.findViewById(R.id.btn_page_1);
            page2Button = (Button) v.findViewById(R.id.btn_page_2);
            page3Button = (Button) v.findViewById(R.id.btn_page_3);
            pageMoreView = (TextView) v.findViewById(R.id.btn_page_more);

            // Hidden at creation; onBindViewHolder shows only the buttons the hit needs.
            page1Button.setVisibility(View.GONE);
            page2Button.setVisibility(View.GONE);
            page3Button.setVisibility(View.GONE);

            pageMoreView.setVisibility(View.GONE);

            int height = displayMetrics.heightPixels / 3;
        }
    }
}
